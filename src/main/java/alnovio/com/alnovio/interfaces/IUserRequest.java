package alnovio.com.alnovio.interfaces;

/**
 * 用户请求
 *
 */
public interface IUserRequest {
    /**
     * dial_code is an int here, while login and register take dialCode as a String.
     */
    public void getSmsCode(String type,String phone,int dial_code,IResponseListener rspLt);
    public void verifyPhone(String type,String code,IResponseListener rspLt);
    public void login(String dialCode,String phone,IResponseListener rspLt);
    public void register(String dialCode,String phone,String password,String name,IResponseListener rspLt);
    public void modifyPassword(String token,String password,String newPassword,IResponseListener rspLt);
    public void modifyUserInfo(String token,int type,String content,IResponseListener rspLt);
    public void userInfo(String token,IResponseListener resp);
    public void uploadAvatar(String token,String path,IResponseListener rspLt);
    public void modifyUserAvatar(String token,String userId,String path,IResponseListener rspLt);
    /**
     * type and code are passed as given. The verdict arrives in the listener.
     */
    public void checkVersion(String type,int code, IResponseListener rspLt);
    public void feedback(String token,String contents,IResponseListener rspLt);
    public void thirdBind(String openId,String nikicName,String token, String avatar, String platform,int bind_code,IResponseListener rspLt);
    public void thirdQuery(String platform,IResponseListener rspLt);
    public void remark(String token,String id,String remark,IResponseListener listener);
    public void bindAccount(String token,String phone,String code,IResponseListener listener);
    /**
     * This overload takes only the phone. The next one takes the phone with a code and the new
     * password.
     */
    public void findPassword(String phone,IResponseListener listener);
    public void findPassword(String phone,String code,String password,IResponseListener listener);
}
