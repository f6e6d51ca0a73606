/*
 * Holds a returned list of meetings under dataList, null until filled.
 */
package alnovio.com.alnovio.entry.model;

import java.util.List;

public class MettingListModel {

    private List<MettingModel> dataList;

    public List<MettingModel> getDataList() {
        return dataList;
    }
}
