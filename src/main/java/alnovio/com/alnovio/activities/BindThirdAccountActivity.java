/*
 * Links a third-party login to a phone account. The user requests an SMS code, then submits phone,
 * code and a password typed twice, and the register request carries the open id from the
 * "thirdUser" extra. Both requests answer through listener callbacks that post messages, and
 * uiHandler shows the outcome. A successful registration stores the returned user, with the
 * entered phone and password, as the signed-in user and saves it locally before closing. A
 * successful code request disables the code button for a 60-second countdown.
 */
package alnovio.com.alnovio.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import alnovio.com.alnovio.R;
import alnovio.com.alnovio.entry.model.ThirdUserModel;
import alnovio.com.alnovio.entry.model.UserModel;
import alnovio.com.alnovio.interfaces.IResponseListener;
import alnovio.com.alnovio.interfaces.IUserRequest;
import alnovio.com.alnovio.tool.UserManager;
import alnovio.com.alnovio.tool.web.HttpResp;
import alnovio.com.alnovio.tool.web.RequestUtils;

/**
 * 绑定第三方账号界面
 */
public class BindThirdAccountActivity extends BaseActivity implements View.OnClickListener {
    private EditText et_phone, et_code, et_pw, et_confirmPw;
    private TextView tv_getCode;
    private Button btn_submit;
    private ThirdUserModel thirdUserModel;
    private IUserRequest iUserRequest;
    private String newPw = null;
    /**
     * Kept from the last bind() call so uiHandler can set them on the registered user once the
     * reply arrives.
     */
    String pw = null;
    String phone = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bindthirdaccount);
        iUserRequest = new RequestUtils();
        initTopPanel();
        updateTitle("绑定信息");
        thirdUserModel=(ThirdUserModel)getIntent().getSerializableExtra("thirdUser");
        et_phone = (EditText) findViewById(R.id.bind_account_phone);
        et_code = (EditText) findViewById(R.id.bind_account_code);
        tv_getCode = (TextView) findViewById(R.id.bind_account_getcode);
        tv_getCode.setOnClickListener(this);
        et_pw = (EditText) findViewById(R.id.bind_account_pw);
        et_confirmPw = (EditText) findViewById(R.id.bind_account_pw_confirm);
        btn_submit= (Button) findViewById(R.id.bind_account_submit);
        btn_submit.setOnClickListener(this);
    }

    @Override
    protected void onTopLeftBtnClickHandler() {
        finish();
    }

    @Override
    protected void onTopRightBtnClickHandler() {

    }

    private  void bind(){
        phone= et_phone.getText().toString();
        String code=et_code.getText().toString();
        pw = et_pw.getText().toString();
        String confirmPw=et_confirmPw.getText().toString();

        // Checks run in order and stop at the first failure: a phone of exactly 11 characters
        // starting with 1, a non-empty code, a password of 6 to 16 characters, a confirmation in
        // the same range, and finally an exact match between the two.
        if(TextUtils.isEmpty(phone)||phone.length()!=11||!phone.startsWith("1")){
            showToast("请输入正确的手机号码");
            return;
        }else if(TextUtils.isEmpty(code)){
            showToast("请输入验证码");
            return;
        }else if(TextUtils.isEmpty(pw)||pw.length()<6||pw.length()>16){
            showToast(getString(R.string.err_pwd_length));
            return;
        }else if(TextUtils.isEmpty(confirmPw) || confirmPw.length() < 6||confirmPw.length()>16){
            showToast(getString(R.string.err_pwd_length));
            return;
        }else {
            if(!pw.equals(confirmPw)){
                showToast(getString(R.string.err_pwd_different));
                return;
            }
        }
        // The progress dialog stays up until one of the register branches in uiHandler dismisses
        // it.
        loading();
        iUserRequest.register(thirdUserModel.getOpenId(), phone, pw, code,new IResponseListener() {
            @Override
            public void doSuccefulResult(String tag, HttpResp httpResp) {
                Message message = Message.obtain();
                message.obj = httpResp;
                // register succeeded
                message.what = 36869;
                uiHandler.sendMessage(message);
            }

            @Override
            public void doFailedResult(String tag, Exception e) {
                // register failed
                uiHandler.sendEmptyMessage(36870);
            }
        });
    }

    @Override
    protected void uiHandler(Message msg) {
        super.uiHandler(msg);
        if (msg.what == 36869){
            HttpResp httpResp = (HttpResp)msg.obj;
            if (httpResp==null){
                showToast(getString(R.string.err_register));
                dismissLoading();
            }else{
                // Only errcode 1 counts as success; any other value shows the server's data text
                // as the error.
                if (httpResp.getErrcode()==1){
                    UserModel userModel = httpResp.parseData(UserModel.class);
                    if(userModel==null){
                        showToast(getString(R.string.err_register));
                        dismissLoading();
                    }else{
                        // The entered phone and password are put on the returned model before it
                        // becomes the current user and is saved locally.
                        userModel.setPhone(phone);
                        userModel.setPassword(pw);
                        UserManager.getInstance().setUser(userModel);
                        UserManager.getInstance().saveLocalUserInfo(this, userModel);
                        dismissLoading();
                        finish();
                    }
                }else{
                    showToast(httpResp.getData());
                    dismissLoading();
                }
            }
        }
        if (msg.what == 36870){
            showToast(getString(R.string.err_register));
            dismissLoading();
        }
        if (msg.what == 589861){
            HttpResp httpResp = (HttpResp) msg.obj;
            // Only a successful reply starts the countdown; otherwise the server's text is shown.
            if (httpResp != null && httpResp.getErrcode() == 1) {
                showToast("请查收验证短信");
                tv_getCode.setEnabled(false);
                tv_getCode.setBackgroundResource(R.drawable.squarerect_gray);
                timer.start();
                tv_getCode.setTextColor(Color.WHITE);
            } else if (httpResp != null) {
                showToast(httpResp.getData());
            }
            dismissLoading();
        }

        if (msg.what == 36902){
            showToast("获取验证码失败");
            dismissLoading();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btn_submit){
            bind();
        }else if(v==tv_getCode){
            getCode();
        }
    }
    private void getCode() {
        String phone = et_phone.getText().toString();
        // The same phone check as in bind() runs before any code is requested.
        if(TextUtils.isEmpty(phone)||phone.length()!=11||!phone.startsWith("1")){
            showToast("请输入正确的手机号码");
            return;
        }
        // The dialog shown here is dismissed by both message branches for the code request.
        loading();
        iUserRequest.getSmsCode("", phone, 0, new IResponseListener() {
            @Override
            public void doSuccefulResult(String tag, HttpResp httpResp) {
                // sms code request answered
                Message message = Message.obtain();
                message.obj = httpResp;
                message.what = 589861;
                uiHandler.sendMessage(message);
            }

            @Override
            public void doFailedResult(String tag, Exception e) {
                // sms code request failed
                uiHandler.sendEmptyMessage(36902);
            }
        });
    }

    /**
     * Counts down 60 seconds in 1-second ticks; onTick shows whole seconds left, e.g. 42300 ms
     * gives "(42s)", and onFinish re-enables the button with its original label and blue
     * background.
     */
    private CountDownTimer timer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            tv_getCode.setText("("+millisUntilFinished / 1000 + "s)重新获取");
        }
        @Override
        public void onFinish() {
            tv_getCode.setEnabled(true);
            tv_getCode.setText("获取验证码");
            tv_getCode.setBackgroundResource(R.drawable.btn_blue_bg2);
            tv_getCode.setTextColor(Color.WHITE);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops ticks that would otherwise keep updating this activity's view after it
        // is destroyed.
        timer.cancel();
    }
}
