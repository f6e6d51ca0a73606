/*
 * Runs phone-number sign-up: the user first requests an SMS code, then submits phone, code and a
 * password typed twice. onClick checks the fields and starts requests through IUserRequest. The
 * response listeners only post Messages to uiHandler, so every UI change happens in uiHandler. A
 * successful registration stores the user through UserManager, sets a push alias when a token came
 * back, and shows a dialog that is given uiHandler. The screen then closes only when message 4098
 * arrives. phoneStr and pwStr are captured at click time and read again when the reply is handled.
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

import cn.jpush.android.api.JPushInterface;

import alnovio.com.alnovio.R;
import alnovio.com.alnovio.entry.model.UserModel;
import alnovio.com.alnovio.interfaces.IResponseListener;
import alnovio.com.alnovio.interfaces.IUserRequest;
import alnovio.com.alnovio.tool.UserManager;
import alnovio.com.alnovio.tool.web.HttpResp;
import alnovio.com.alnovio.tool.web.RequestUtils;
import alnovio.com.alnovio.views.DialogView;

/**
 * 注册界面
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_phone = null, et_smsCode = null, et_pw = null, et_confirmPw = null;
    private Button btn_register = null, btn_close = null, btn_back = null, btn_smsCode = null;

    private IUserRequest iUserRequest = null;
    /**
     * Set in onClick and read back in uiHandler when the register reply arrives, so a second click
     * before the reply overwrites what gets stored.
     */
    private String phoneStr = null, pwStr = null;

    /**
     * Counts the SMS button down for 60 s in 1 s ticks. It is started only after a successful code
     * request, and onFinish restores the button's enabled state, text, blue background and colour.
     */
    private CountDownTimer timer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 59400 ms left displays as 59s.
            btn_smsCode.setText("(" + millisUntilFinished / 1000 + "s)重新获取");
        }

        @Override
        public void onFinish() {
            btn_smsCode.setEnabled(true);
            btn_smsCode.setText("获取验证码");
            btn_smsCode.setBackgroundResource(R.drawable.btn_blue_bg2);
            btn_smsCode.setTextColor(Color.WHITE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register);

        iUserRequest = new RequestUtils();

        et_phone = (EditText) findViewById(R.id.register_input_name);
        et_pw = (EditText) findViewById(R.id.register_input_pwd);
        et_confirmPw = (EditText) findViewById(R.id.register_input_pwd_confirm);
        btn_back = (Button) findViewById(R.id.register_back);
        btn_back.setOnClickListener(this);
        btn_close = (Button) findViewById(R.id.register_close);
        btn_close.setOnClickListener(this);
        btn_register = (Button) findViewById(R.id.register_submit);
        btn_register.setOnClickListener(this);
        et_smsCode = (EditText) findViewById(R.id.register_input_smscode);
        btn_smsCode = (Button) findViewById(R.id.register_input_codebtn);
        btn_smsCode.setOnClickListener(this);
    }

    @Override
    protected void uiHandler(Message msg) {
        super.uiHandler(msg);

        // Codes 36869 and 36870 are posted by the register callbacks and 589861 and 36902 by the
        // SMS-code callbacks in onClick. 4098 only finishes the screen.
        if (msg.what == 4098) {
            finish();
        } else if (msg.what == 36869) {
            HttpResp httpResp = (HttpResp) msg.obj;
            // A null response is treated like a failed request: generic error toast and loading
            // dismissed.
            if (httpResp == null) {
                showToast(getString(R.string.err_register));
                dismissLoading();
            } else {
                // errcode 1 is the success case. Any other code shows the response's data text as
                // the message.
                if (httpResp.getErrcode() == 1) {
                    UserModel userModel = httpResp.parseData(UserModel.class);
                    if (userModel == null) {
                        showToast(getString(R.string.err_register));
                        dismissLoading();
                    } else {
                        // The typed phone and password are put on the model before it is kept in
                        // memory and saved locally, so the stored user holds exactly what was
                        // entered, whatever the reply contained.
                        userModel.setPhone(phoneStr);
                        userModel.setPassword(pwStr);
                        UserManager.getInstance().setUser(userModel);
                        UserManager.getInstance().saveLocalUserInfo(this, userModel);

                        // The token becomes the push alias. With an empty or null token no alias
                        // is set.
                        if (!TextUtils.isEmpty(userModel.getToken())) {
                            JPushInterface.setAliasAndTags(RegisterActivity.this, userModel.getToken(), null);
                        }

                        dismissLoading();

                        // The screen is not closed here; only a later message 4098 finishes it.
                        DialogView.initFreetipDialog(this, uiHandler, getScreenWidth(), userModel.getDeadline());


                    }
                } else {
                    showToast(httpResp.getData());
                    dismissLoading();
                }
            }
        } else if (msg.what == 36870) {
            showToast(getString(R.string.err_register));
            dismissLoading();
        } else if (msg.what == 589861) {
            HttpResp httpResp = (HttpResp) msg.obj;
            // On success the button is disabled and greyed and the countdown starts. Loading is
            // dismissed after every branch.
            if (httpResp != null && httpResp.getErrcode() == 1) {
                showToast("请查收验证短信");
                btn_smsCode.setEnabled(false);
                btn_smsCode.setBackgroundResource(R.drawable.squarerect_gray);
                timer.start();
                btn_smsCode.setTextColor(Color.WHITE);
            } else if (httpResp != null) {
                showToast(httpResp.getData());
            } else {
                showToast("获取验证码失败");
            }
            dismissLoading();
        } else if (msg.what == 36902) {
            showToast("获取验证码失败");
            dismissLoading();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == btn_close) {
            finish();
        } else if (view == btn_back) {
            finish();
        } else if (view == btn_register) {
            phoneStr = et_phone.getText().toString();
            pwStr = et_pw.getText().toString();
            String smsCode = et_smsCode.getText().toString();
            String confirmPwStr = et_confirmPw.getText().toString();

            // Only the length (exactly 11) and the first character '1' are checked, so digits
            // themselves are not verified.
            if (TextUtils.isEmpty(phoneStr) || phoneStr.length() != 11 || !phoneStr.startsWith("1")) {
                showToast("请输入正确的手机号码");
                return;
            }

            // The SMS code only has to be non-empty.
            if (TextUtils.isEmpty(smsCode)) {
                showToast("请输入正确的验证码");
                return;
            }

            // Length must be 6 to 16 inclusive: 5 characters fails, 16 passes.
            if (TextUtils.isEmpty(pwStr) || pwStr.length() < 6 || pwStr.length() > 16) {
                showToast(getString(R.string.err_pwd_length));
                return;
            }

            // Compared exactly, so a trailing space in one field makes them differ.
            if (!pwStr.equals(confirmPwStr)) {
                showToast(getString(R.string.err_pwd_different));
                return;
            }

            // Loading is shown only once every check has passed. Both the 36869 and 36870 handling
            // paths dismiss it.
            loading();
            // The callbacks ignore the tag and only forward the result as message 36869 or 36870.
            iUserRequest.register(null, phoneStr, pwStr, smsCode, new IResponseListener() {
                @Override
                public void doSuccefulResult(String tag, HttpResp httpResp) {
                    Message msg = Message.obtain();
                    msg.obj = httpResp;
                    msg.what = 36869;
                    uiHandler.sendMessage(msg);
                }

                @Override
                public void doFailedResult(String tag, Exception e) {
                    uiHandler.sendEmptyMessage(36870);
                }
            });

        } else if (view == btn_smsCode) {
            // Re-reads the phone on its own, so a code can be requested before the other fields
            // are filled.
            phoneStr = et_phone.getText().toString();
            if (TextUtils.isEmpty(phoneStr) || phoneStr.length() != 11 || !phoneStr.startsWith("1")) {
                showToast("请输入正确的手机号码");
                return;
            }

            loading();

            // The callbacks only forward the result as message 589861 or 36902 for uiHandler to
            // handle.
            iUserRequest.getSmsCode("", phoneStr, 0, new IResponseListener() {
                @Override
                public void doSuccefulResult(String tag, HttpResp httpResp) {
                    Message message = Message.obtain();
                    message.obj = httpResp;
                    message.what = 589861;
                    uiHandler.sendMessage(message);
                }

                @Override
                public void doFailedResult(String tag, Exception e) {
                    uiHandler.sendEmptyMessage(36902);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling keeps onTick and onFinish from touching the button after the activity is
        // destroyed.
        timer.cancel();
    }
}
