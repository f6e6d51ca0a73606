/*
 * Lets a user reset a forgotten password by phone. Tapping the get-code view checks the phone
 * number and requests an SMS code, while submit checks every field before sending the reset
 * request. Both request listeners only post a Message to uiHandler, where all toasts and view
 * changes happen, matched by its what code. A successful code request disables the get-code view
 * and starts a 60-second countdown that re-enables it. That countdown is cancelled in onDestroy.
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
import alnovio.com.alnovio.interfaces.IResponseListener;
import alnovio.com.alnovio.interfaces.IUserRequest;
import alnovio.com.alnovio.tool.web.HttpResp;
import alnovio.com.alnovio.tool.web.RequestUtils;

public class FindPwActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_phone,et_code,et_newPw,et_confirmPw;
    private TextView tv_getCode;
    private Button btn_close,btn_submit;

    private IUserRequest iUserRequest;

    /**
     * Set in submit before any validation runs, so it can hold a password that later fails the
     * length or match checks.
     */
    private String newPw = null;

    /**
     * Ticks once a second for 60 s; integer division truncates, so 59400 ms left shows 59.
     * onFinish re-enables the view and restores its text, blue background and white text so a new
     * code can be asked for.
     */
    private CountDownTimer timer = new CountDownTimer(60*1000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            tv_getCode.setText("(" + millisUntilFinished / 1000 + "s)重新获取");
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_findpw);

        iUserRequest = new RequestUtils();

        et_phone = (EditText) findViewById(R.id.find_pw_phone);
        et_code = (EditText) findViewById(R.id.find_pw_code);
        tv_getCode = (TextView) findViewById(R.id.find_pw_getcode);
        btn_close = (Button) findViewById(R.id.findpw_close);
        btn_close.setOnClickListener(this);

        tv_getCode.setOnClickListener(this);

        et_newPw = (EditText) findViewById(R.id.find_pw_new);
        et_confirmPw = (EditText) findViewById(R.id.find_pw_confirm);

        btn_submit = (Button) findViewById(R.id.find_pw_submit);
        btn_submit.setOnClickListener(this);
    }

    private void submit(){
        String smsCode = et_code.getText().toString();
        newPw = et_newPw.getText().toString();
        String confirmPw = et_confirmPw.getText().toString();
        String phone = et_phone.getText().toString();

        // The phone must be exactly 11 characters and start with "1"; its digits are not checked.
        // The checks run in order and only the first failing one shows a toast.
        if(TextUtils.isEmpty(phone) ||
                phone.length()!=11||
                phone.startsWith("1")==false){
            showToast("请输入正确的手机号码");
        } else if(TextUtils.isEmpty(smsCode)){
            showToast("请输入验证码");
        } else if(TextUtils.isEmpty(newPw) ||
                newPw.length()<6 || newPw.length()>16){
            showToast(getString(R.string.err_pwd_length));
        } else if(TextUtils.isEmpty(confirmPw) ||
                confirmPw.length()<6 || confirmPw.length()>16){
            showToast(getString(R.string.err_pwd_length));
        } else if(newPw.equals(confirmPw)==false){
            showToast(getString(R.string.err_pwd_different));
        } else {
            // The loading view shown here is dismissed by uiHandler for both the success and the
            // failure message.
            loading();
            iUserRequest.findPassword(phone, newPw, smsCode, new IResponseListener() {
                @Override
                public void doSuccefulResult(String tag, HttpResp httpResp) {
                    Message message = Message.obtain();
                    message.obj = httpResp;
                    message.what = 36867;
                    uiHandler.sendMessage(message);
                }

                @Override
                public void doFailedResult(String tag, Exception ex) {
                    uiHandler.sendEmptyMessage(36868);
                }
            });
        }
    }

    /**
     * Reset failure (36868) returns early. A reset reply (36867) with errcode 1 closes the screen;
     * any other errcode leaves the form for another try.
     */
    @Override
    protected void uiHandler(Message msg) {
        super.uiHandler(msg);
        // 找回密码请求失败
        if (msg.what == 36868) {
            showToast(getString(R.string.err_connect_failed));
            dismissLoading();
            return;
        }

        // 找回密码请求返回
        if (msg.what == 36867) {
            HttpResp resp = (HttpResp) msg.obj;
            if (resp.getErrcode() == 1) {
                showToast("找回密码成功");
                dismissLoading();
                finish();
            } else {
                showToast("找回密码失败");
                dismissLoading();
            }
        } else if (msg.what == 589861) {
            // 验证码请求返回
            HttpResp httpResp = (HttpResp) msg.obj;
            // A null reply or one whose errcode is not 1 counts as failure; only a non-null reply
            // has server data to show.
            if(httpResp!=null && httpResp.getErrcode()==1) {
                showToast("请查收验证短信");
                // Disabled before the countdown starts, so taps are ignored until onFinish enables
                // it again.
                tv_getCode.setEnabled(false);
                tv_getCode.setBackgroundResource(R.drawable.squarerect_gray);
                timer.start();
                tv_getCode.setTextColor(Color.WHITE);
            } else {
                if(httpResp!=null) {
                    showToast(httpResp.getData());
                } else {
                    showToast("获取验证码失败");
                }
            }
            // Runs for both outcomes of the code reply, so the loading view never stays up after
            // it.
            dismissLoading();
        } else if(msg.what==36902){
            // 验证码请求失败
            showToast("获取验证码失败");
            dismissLoading();
        }
    }

    @Override
    public void onClick(View v) {
        // Compares by identity against the views stored in onCreate, which are the only ones given
        // this listener.
        if(v == tv_getCode){
            String phone = et_phone.getText().toString();
            if(TextUtils.isEmpty(phone)||phone.length()!=11||phone.startsWith("1")==false){
                showToast("请输入正确的手机号码");
            } else {
                loading();
                this.iUserRequest.getSmsCode("", phone,
                        1, new IResponseListener() {
                    @Override
                    public void doSuccefulResult(String tag, HttpResp httpResp) {
                        Message message = Message.obtain();
                        message.obj = httpResp;
                        message.what = 589861;
                        uiHandler.sendMessage(message);
                    }

                    @Override
                    public void doFailedResult(String tag, Exception ex) {
                        uiHandler.sendEmptyMessage(36902);
                    }
                });
            }

        } else if(v == btn_submit) {
            submit();
        } else if(v == btn_close) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so onTick and onFinish do not keep changing a view after the screen
        // is destroyed.
        timer.cancel();
    }
}
