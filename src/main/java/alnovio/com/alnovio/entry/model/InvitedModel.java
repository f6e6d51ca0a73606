/*
 * Pairs an optional invited user with an optional invited group. The two setters are independent,
 * so keeping at most one of them set is up to the caller.
 */
package alnovio.com.alnovio.entry.model;

/**
 * 被邀请的一项：一个好友或一个群组。两者都为空时是“加人”按钮。
 */
public class InvitedModel {

    private UserModel checkedUserModel;
    private GroupModel checkedGroupModel;

    public UserModel getCheckedUserModel() {
        return checkedUserModel;
    }

    public void setCheckedUserModel(UserModel checkedUserModel) {
        this.checkedUserModel = checkedUserModel;
    }

    public GroupModel getCheckedGroupModel() {
        return checkedGroupModel;
    }

    public void setCheckedGroupModel(GroupModel checkedGroupModel) {
        this.checkedGroupModel = checkedGroupModel;
    }
}
