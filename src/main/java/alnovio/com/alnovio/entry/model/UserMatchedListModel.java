/*
 * Holds the server's match result as pairs of phone and apStatus, the same pair that
 * DbService.updateContactApStatusByPhone uses to update cached rows by phone.
 */
package alnovio.com.alnovio.entry.model;

import java.util.List;

/**
 * 手机联系人与服务器的匹配结果。
 */
public class UserMatchedListModel {

    private List<MatchedUser> dataList;

    public List<MatchedUser> getDataList() {
        return dataList;
    }

    /**
     * apStatus: 0 未注册, 1 已注册, 2 已是好友
     */
    public static class MatchedUser {

        private String phone;
        private int apStatus;

        public String getPhone() {
            return phone;
        }

        public int getApStatus() {
            return apStatus;
        }
    }
}
