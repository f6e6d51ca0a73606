/*
 * Holds a returned list of groups under dataList, null until filled.
 */
package alnovio.com.alnovio.entry.model;

import java.util.List;

public class GroupListModel {

    private List<GroupModel> dataList;

    public List<GroupModel> getDataList() {
        return dataList;
    }
}
