/*
 * Holds a list of users under dataList; AddressBookFragment treats a null list as empty.
 */
package alnovio.com.alnovio.entry.model;

import java.util.List;

public class UserListModel {

    private List<UserModel> dataList;

    public List<UserModel> getDataList() {
        return dataList;
    }

    public void setDataList(List<UserModel> dataList) {
        this.dataList = dataList;
    }
}
