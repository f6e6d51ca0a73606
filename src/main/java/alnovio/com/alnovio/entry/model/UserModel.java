/*
 * One user's profile and tokens, with a getter and a setter for each field. It is Serializable,
 * which lets AddressBookFragment put a friend into a Bundle for UserInfoActivity.
 */
package alnovio.com.alnovio.entry.model;

import java.io.Serializable;

/**
 * 用户信息。字段名即服务器 JSON 的字段名。
 */
public class UserModel implements Serializable {

    /**
     * AddressBookFragment sends this id as the token of its friendList request.
     */
    private String userId;
    private String phone;
    private String password;
    private String name;
    private String nick_name;
    private String avatar;
    private String e_mail;
    // 融云 token
    private String ry_token;
    // 推送别名
    private String token;
    // 会员剩余天数
    private int deadline;
    // 1 = 标星好友
    private int star;
    private String contactRemarks;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getE_mail() {
        return e_mail;
    }

    public void setE_mail(String e_mail) {
        this.e_mail = e_mail;
    }

    public String getRy_token() {
        return ry_token;
    }

    public void setRy_token(String ry_token) {
        this.ry_token = ry_token;
    }

    public String getToken() {
        return token;
    }

    /**
     * Separate from the token that RequestUtils sends, which callers take from userId.
     */
    public void setToken(String token) {
        this.token = token;
    }

    /**
     * An int, so a value that was never set reads as 0 days.
     */
    public int getDeadline() {
        return deadline;
    }

    public void setDeadline(int deadline) {
        this.deadline = deadline;
    }

    /**
     * AddressBookFragment puts users whose star is exactly 1 first; every other value, including
     * the default 0, counts as not starred.
     */
    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public String getContactRemarks() {
        return contactRemarks;
    }

    public void setContactRemarks(String contactRemarks) {
        this.contactRemarks = contactRemarks;
    }
}
