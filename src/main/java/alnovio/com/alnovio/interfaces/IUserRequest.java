/*
 * Declares the account requests: SMS codes and phone checks, login, registration, password change
 * and recovery, profile and avatar updates, version check, feedback, third-party binding, remarks
 * and account binding. Each ends with an IResponseListener for the result. Calls for a signed-in
 * user pass a token, while getSmsCode, verifyPhone, login, register, checkVersion, thirdQuery and
 * findPassword take none.
 */
package alnovio.com.alnovio.interfaces;

/**
 * 用户请求
 *
 */
public interface IUserRequest {
    public void getSmsCode(String type,String phone,int dial_code,IResponseListener rspLt);
    public void verifyPhone(String type,String code,IResponseListener rspLt);
    public void login(String phone,String password,IResponseListener rspLt);
    public void register(String openId,String phone,String password,String smsCode,IResponseListener rspLt);
    public void modifyPassword(String token,String password,String newPassword,IResponseListener rspLt);
    public void modifyUserInfo(String token,int type,String content,IResponseListener rspLt);
    public void userInfo(String token,IResponseListener resp);
    /**
     * uploadAvatar sends a local path, while modifyUserAvatar sets an avatar string along with its
     * format.
     */
    public void uploadAvatar(String token,String path,IResponseListener rspLt);
    public void modifyUserAvatar(String token,String avatar,String format,IResponseListener rspLt);
    public void checkVersion(String type,int code, IResponseListener rspLt);
    public void feedback(String token,String contents,IResponseListener rspLt);
    /**
     * Carries a third-party account's open id, nick name, avatar and platform along with the token
     * and bind_code.
     */
    public void thirdBind(String openId,String nickName,String token, String avatar, String platform,int bind_code,IResponseListener rspLt);
    public void thirdQuery(String openId,IResponseListener rspLt);
    public void remark(String token,String id,String remark,IResponseListener listener);
    public void bindAccount(String token,String phone,String code,IResponseListener listener);
    /**
     * This overload takes only the phone. The next one takes the phone with the new password and
     * the SMS code.
     */
    public void findPassword(String phone,IResponseListener listener);
    public void findPassword(String phone,String password,String smsCode,IResponseListener listener);
}
