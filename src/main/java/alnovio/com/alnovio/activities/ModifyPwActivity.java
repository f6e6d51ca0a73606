/*
 * Changes the logged-in user's password. submit() checks the old, new and confirm fields, then
 * sends the user id with the old and new passwords. Its callbacks post 36906 or 36907 to
 * uiHandler, which updates UserManager's password on success and closes the screen. newPw is the
 * state the two steps share: it is written in submit and read when the reply arrives. A user must
 * be present in UserManager, because submit reads getUser().getUserId().
 */
package alnovio.com.alnovio.activities;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import alnovio.com.alnovio.R;
import alnovio.com.alnovio.interfaces.IResponseListener;
import alnovio.com.alnovio.interfaces.IUserRequest;
import alnovio.com.alnovio.tool.UserManager;
import alnovio.com.alnovio.tool.web.HttpResp;
import alnovio.com.alnovio.tool.web.RequestUtils;

public class ModifyPwActivity extends BaseActivity implements  View.OnClickListener{
    private EditText et_oldPw,et_newPw,et_confirmPw;
    private Button btn_submit;
    private IUserRequest iUserRequest;
    /**
     * Written on every submit, even one that fails validation, but read only in the errcode 1
     * branch of uiHandler.
     */
    private String newPw = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modifypw);
        iUserRequest = new RequestUtils();
        initTopPanel();
        updateTitle(getString(R.string.password_title));

        et_oldPw = (EditText) findViewById(R.id.modify_pw_old);
        et_newPw = (EditText) findViewById(R.id.modify_pw_new);
        et_confirmPw = (EditText) findViewById(R.id.modify_pw_confirm);
        btn_submit = (Button) findViewById(R.id.modify_pw_submit);
        btn_submit.setOnClickListener(this);
    }

    @Override
    protected void onTopLeftBtnClickHandler() {
        finish();
    }

    @Override
    protected void onTopRightBtnClickHandler() {

    }

    private void submit(){
        UserManager.getInstance().getUser().getPhone();
        String oldPw = et_oldPw.getText().toString();
        newPw = et_newPw.getText().toString();
        String confirmPw = et_confirmPw.getText().toString();

        // Each field must be 6 to 16 characters, checked in the order old, new, confirm; the first
        // failure shows a toast and stops.
        if(TextUtils.isEmpty(oldPw) || oldPw.length() < 6 || oldPw.length() > 16){
            showToast(getString(R.string.err_pwd_length));
            return;
        }

        if(TextUtils.isEmpty(newPw) || newPw.length() < 6 || newPw.length() > 16){
            showToast(getString(R.string.err_pwd_length));
            return;
        }

        if(TextUtils.isEmpty(confirmPw) || confirmPw.length() < 6 || confirmPw.length() > 16){
            showToast(getString(R.string.err_pwd_length));
            return;
        }

        // Compared only after all three lengths pass, so a short confirm field reports a length
        // error rather than a mismatch.
        if(!newPw.equals(confirmPw)){
            showToast(getString(R.string.err_pwd_different));
            return;
        }

        // The loading dialog opened here is closed in both uiHandler branches.
        loading();
        iUserRequest.modifyPassword(UserManager.getInstance().getUser().getUserId(),oldPw,newPw,
                new IResponseListener() {
                    @Override
                    public void doSuccefulResult(String tag, HttpResp httpResp) {
                        Message message = Message.obtain();
                        message.obj = httpResp;
                        message.what = 36906;
                        uiHandler.sendMessage(message);
                    }

                    @Override
                    public void doFailedResult(String tag, Exception e) {
                        uiHandler.sendEmptyMessage(36907);
                    }
        });

    }

    @Override
    protected void uiHandler(Message msg) {
        super.uiHandler(msg);
        // Request failure (36907) shows a connection error and keeps the screen open so the user
        // can retry.
        if(msg.what == 36907){
            showToast(getString(R.string.err_connect_failed));
            dismissLoading();
        }else if(msg.what == 36906){
            HttpResp resp = (HttpResp) msg.obj;
            if (resp.getErrcode() == 1){
                showToast(getString(R.string.password_modify_success));
                // Updates the in-memory password to the one just accepted, so it matches the server.
                UserManager.getInstance().setPassword(newPw);
                dismissLoading();
                this.finish();
            }else{
                // Any errcode other than 1 counts as a failed change, and the stored password is
                // left unchanged.
                showToast(getString(R.string.err_modify_password));
                dismissLoading();
            }
        }
    }


    @Override
    public void onClick(View v) {
        if(v == btn_submit)
            submit();
    }
}
