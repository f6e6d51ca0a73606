/*
 * A group together with its creator and member users. It is Serializable, and its UserModel
 * entries are Serializable too, so a whole group can go into an Intent or Bundle.
 */
package alnovio.com.alnovio.entry.model;

import java.io.Serializable;
import java.util.List;

/**
 * 群组。userId 是群主的 id。
 */
public class GroupModel implements Serializable {

    private String groupId;
    private String groupTitle;
    private String userId;
    private UserModel createUser;
    private List<UserModel> contactUserList;

    public String getGroupId() {
        return groupId;
    }

    public String getGroupTitle() {
        return groupTitle;
    }

    public String getUserId() {
        return userId;
    }

    public UserModel getCreateUser() {
        return createUser;
    }

    public List<UserModel> getContactUserList() {
        return contactUserList;
    }
}
