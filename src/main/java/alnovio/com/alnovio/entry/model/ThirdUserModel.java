/*
 * Collects a third-party sign-in profile through setters; openId is the only field read back here,
 * and it is what RequestUtils.thirdQuery takes.
 */
package alnovio.com.alnovio.entry.model;

import java.io.Serializable;

/**
 * 第三方登录得到的用户信息。type: 1 QQ, 2 微信, 3 新浪。
 */
public class ThirdUserModel implements Serializable {

    private String avatar;
    private String nickName;
    private String openId;
    private int type;

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setType(int type) {
        this.type = type;
    }
}
