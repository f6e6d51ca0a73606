/*
 * Shows a phone-and-password login form plus QQ, WeChat and Sina third-party login, and closes
 * itself once a user is logged in. Each click that needs the server calls IUserRequest, and its
 * callbacks only post a message to uiHandler, so every reply is handled in uiHandler by message
 * code. Password login answers with 36865 or 36866. Third-party login sends a 36903 message
 * carrying a ThirdUserModel; that triggers thirdQuery, whose reply comes back as 36904 or 36905.
 * The ThirdLoginListener objects are handed uiHandler and mShareAPI in initListener, so mShareAPI
 * must be set first.
 */
package alnovio.com.alnovio.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import alnovio.com.alnovio.R;
import alnovio.com.alnovio.app.EApplication;
import alnovio.com.alnovio.entry.model.ThirdUserModel;
import alnovio.com.alnovio.entry.model.UserModel;
import alnovio.com.alnovio.fragment.MainFragment;
import alnovio.com.alnovio.interfaces.IResponseListener;
import alnovio.com.alnovio.interfaces.IUserRequest;
import alnovio.com.alnovio.listener.ThirdLoginListener;
import alnovio.com.alnovio.tool.UserManager;
import alnovio.com.alnovio.tool.web.HttpResp;
import alnovio.com.alnovio.tool.web.RequestUtils;

public class LoginActivity extends BaseActivity implements View.OnClickListener{

    private Button btn_close,btn_login,btn_register,btn_forgetPw;
    private ImageView btn_login_qq,btn_login_sina,btn_login_wx;
    private EditText et_phone,et_pw;
    /**
     * Created in onCreate before any click can reach it, and shared by the password and
     * third-party paths.
     */
    private IUserRequest iUserRequest = null;
    /**
     * Holds the password from the last submit that passed validation; it is read back when the
     * 36865 reply arrives.
     */
    private String password = null;

    /**
     * Set from each 36903 message and read later, when 36904 opens the bind screen.
     */
    ThirdUserModel thirdUser = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        iUserRequest = new RequestUtils();
        // Must come before initListener(), which gives mShareAPI to authListener; called the other
        // way round, the listener would get null.
        mShareAPI = UMShareAPI.get(this);
        initListener();

        et_phone = (EditText) findViewById(R.id.login_name);
        et_pw = (EditText) findViewById(R.id.login_pwd);

        btn_register = (Button) findViewById(R.id.login_register);
        btn_register.setOnClickListener(this);

        btn_login = (Button) findViewById(R.id.login_submit);
        btn_login.setOnClickListener(this);

        btn_close = (Button) findViewById(R.id.login_close);
        btn_close.setOnClickListener(this);

        btn_forgetPw = (Button) findViewById(R.id.login_forgotpw);
        btn_forgetPw.setOnClickListener(this);

        btn_login_qq = (ImageView) findViewById(R.id.login_qq);
        btn_login_qq.setOnClickListener(this);

        btn_login_wx = (ImageView) findViewById(R.id.login_wx);
        btn_login_wx.setOnClickListener(this);

        btn_login_sina = (ImageView) findViewById(R.id.login_sina);
        btn_login_sina.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so a login finished elsewhere (for example on the
        // register or bind screens) also closes it.
        if (UserManager.getInstance().isLogin(this)) {
            this.finish();
        }
    }

    protected void intentToRegister() {
        Intent i = new Intent(LoginActivity.this,RegisterActivity.class);
        startActivity(i);
    }

    //主页面
    protected void intentToMain() {
        Intent i = new Intent(this, MainFragment.class);
        startActivity(i);
    }

    @Override
    protected void uiHandler(Message msg) {
        super.uiHandler(msg);
        // Network failure from login(); the loading dialog opened in onClick is closed here as
        // well.
        if(msg.what == 36866){
            showToast(getString(R.string.err_login));
            dismissLoading();
        }else if(msg.what == 36865){

            HttpResp httpResp = (HttpResp) msg.obj;
            // A null reply, errcode other than 1, and an unparseable user each end in a toast, and
            // all paths reach dismissLoading() below.
            if(httpResp != null){
                if(httpResp.getErrcode() == 1){
                    UserModel user = httpResp.parseData(UserModel.class);
                    if(user == null){
                        showToast(getString(R.string.err_login));
                    }else{
                        // The response does not supply the password, so the one captured at submit
                        // time is put back on the in-memory user (the stored user keeps none).
                        user.setPassword(password);
                        UserManager.getInstance().setUser(user);

                        UserManager.getInstance().loginRongyun(this);
                        //保存本地用户信息
                        UserManager.getInstance().saveLocalUserInfo(this,user);
                        //设置极光推送别名和标签
                        if(!TextUtils.isEmpty(user.getToken()))
                            JPushInterface.setAliasAndTags(this, user.getToken(), null);
                        //更新通迅录为默认
                        EApplication.getDbService().updateContactApStatusToDefault();
                        finish();
                    }
                }else{
                    showToast(httpResp.getData());
                }
            }else{
                showToast(getString(R.string.err_login));
            }
            dismissLoading();
        }else if (msg.what == 36903) {
            this.thirdUser = (ThirdUserModel) msg.obj;
            // A missing user or empty openId fails at once, before loading() is shown, so no
            // dialog is left open.
            if (this.thirdUser!=null && !TextUtils.isEmpty(this.thirdUser.getOpenId())){
                loading();
                iUserRequest.thirdQuery(this.thirdUser.getOpenId(), new IResponseListener() {
                    @Override
                    public void doSuccefulResult(String tag, HttpResp httpResp) {
                        Message message = Message.obtain();
                        message.obj = httpResp;
                        message.what = 36904;
                        // Both callbacks only hand the result to uiHandler, so handling happens in
                        // the 36904 and 36905 branches.
                        uiHandler.sendMessage(message);
                    }

                    @Override
                    public void doFailedResult(String tag, Exception e) {
                        uiHandler.sendEmptyMessage(36905);
                    }
                });
            }else {
                showToast("登录失败");
            }
        }else if (msg.what == 36904) {
            HttpResp httpResp = (HttpResp) msg.obj;
            if (httpResp!=null){
                // For this query errcode 0 means the third-party account has no linked user yet,
                // so the bind screen is opened. Errcode 1 carries the linked user, who is logged
                // in; any other code, or a user that does not parse, fails the login.
                if (httpResp.getErrcode() == 0){
                    Intent intent = new Intent(LoginActivity.this, BindThirdAccountActivity.class);
                    // putExtra accepts this object only because ThirdUserModel is Serializable or
                    // Parcelable; the bind screen gets the whole third-party profile.
                    intent.putExtra("thirdUser",thirdUser);
                    startActivity(intent);
                    dismissLoading();
                }else {
                    UserModel userModel = httpResp.getErrcode() == 1 ? httpResp.parseData(UserModel.class) : null;
                    if (userModel == null) {
                        showToast("登录失败");
                        dismissLoading();
                        return;
                    }
                    // Unlike the password path, this branch sets no password, no push alias and no
                    // contact status.
                    UserManager.getInstance().setUser(userModel);
                    UserManager.getInstance().loginRongyun(LoginActivity.this);
                    UserManager.getInstance().saveLocalUserInfo(LoginActivity.this,userModel);
                    dismissLoading();
                    finish();
                }
            }else {
                showToast("失败");
                dismissLoading();
            }
        }else if (msg.what == 36905) {
            showToast("登录失败");
            dismissLoading();
        }
    }


    @Override
    public void onClick(View v) {
        if(v == btn_close){
            finish();
        }else if(v == btn_login){
            String phone = et_phone.getText().toString();
            String pwd = et_pw.getText().toString();

            // Checks only the length and first character: "13800000000" passes, while
            // "23800000000" or a 10-character entry is rejected.
            if(TextUtils.isEmpty(phone) || phone.length() !=11 || !phone.startsWith("1")){
                showToast("请输入正确的手机号码");
                return;
            }

            // Length must be 6 to 16 inclusive: "12345" fails and "123456" passes.
            if(TextUtils.isEmpty(pwd) || pwd.length() < 6 || pwd.length() > 16){
                showToast(getString(R.string.err_pwd_length));
                return;
            }

            loading();
            // Stored only after both checks pass, so the 36865 branch puts the password that was
            // actually sent onto the user.
            password = pwd;

            iUserRequest.login(phone, pwd, new IResponseListener() {
                @Override
                public void doSuccefulResult(String tag, HttpResp httpResp) {
                    Message msg = Message.obtain();
                    msg.obj = httpResp;
                    msg.what = 36865;
                    uiHandler.sendMessage(msg);
                }

                @Override
                public void doFailedResult(String tag, Exception e) {
                    uiHandler.sendEmptyMessage(36866);
                }
            });

        }else if(v == btn_forgetPw){
            Intent intent = new Intent();
            intent.setClass(this, FindPwActivity.class);
            startActivity(intent);
        }else if(v == btn_register){
            intentToRegister();
        }else if(v==btn_login_qq){
            loginQQ();
        }else if(v==btn_login_wx){
            loginWx();
        }else if(v==btn_login_sina){
            loginSina();
        }
    }

    //----------------------------------------------- umeng third login ---------------------------------------
    private UMShareAPI mShareAPI;
    private ThirdLoginListener authListener;
    private ThirdLoginListener getInfoListener;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to UMShareAPI, which needs it to finish an authorization started by
        // doOauthVerify once the other app returns.
        mShareAPI.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * authListener gets the share API and is chained to getInfoListener; the two are built with
     * the flags 0 and 1. Both post to the same uiHandler.
     */
    private void initListener() {
        authListener = new ThirdLoginListener(LoginActivity.this,uiHandler, 0);
        authListener.setShareApi(mShareAPI);
        getInfoListener = new ThirdLoginListener(LoginActivity.this,uiHandler,1);
        authListener.setGetInfoListener(getInfoListener);
    }

    private void loginQQ() {
        // Without the client installed, no authorization starts and only a toast is shown.
        if (!mShareAPI.isInstall(LoginActivity.this, SHARE_MEDIA.QQ)) {
            showToast("没有安装此应用");
        }else {
            // Both listeners are told the platform before authorization starts, so later steps
            // know which account type is in use.
            authListener.setShareMedia(SHARE_MEDIA.QQ);
            getInfoListener.setShareMedia(SHARE_MEDIA.QQ);
            mShareAPI.doOauthVerify(LoginActivity.this, SHARE_MEDIA.QQ, authListener);
        }
    }


    private void loginWx() {
        if (!mShareAPI.isInstall(LoginActivity.this, SHARE_MEDIA.WEIXIN)) {
            showToast("没有安装此应用");
        }else {
            // Same flow as loginQQ with SHARE_MEDIA.WEIXIN.
            authListener.setShareMedia(SHARE_MEDIA.WEIXIN);
            getInfoListener.setShareMedia(SHARE_MEDIA.WEIXIN);
            mShareAPI.doOauthVerify(LoginActivity.this, SHARE_MEDIA.WEIXIN, authListener);
        }
    }

    private void loginSina() {
        if (!mShareAPI.isInstall(LoginActivity.this, SHARE_MEDIA.SINA)) {
            showToast("没有安装此应用");
        }else {
            // Same flow as loginQQ with SHARE_MEDIA.SINA.
            authListener.setShareMedia(SHARE_MEDIA.SINA);
            getInfoListener.setShareMedia(SHARE_MEDIA.SINA);
            mShareAPI.doOauthVerify(LoginActivity.this, SHARE_MEDIA.SINA, authListener);
        }
    }
}
