/*
 * Edits a single field of a UserModel, chosen by the "type" extra: remark, nickname, email or
 * phone. setData sets the title, the starting text and, for some types, the keyboard type. The
 * top-right button runs submitModify, which writes the input into userModel and sends either a
 * remark request or a profile-change request. The replies reach uiHandler as message codes. A
 * successful remark is returned to the caller through setResult; any other successful edit
 * replaces and saves the session user.
 */
package alnovio.com.alnovio.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;

import alnovio.com.alnovio.R;
import alnovio.com.alnovio.entry.model.UserModel;
import alnovio.com.alnovio.interfaces.IResponseListener;
import alnovio.com.alnovio.interfaces.IUserRequest;
import alnovio.com.alnovio.tool.UserManager;
import alnovio.com.alnovio.tool.web.HttpResp;
import alnovio.com.alnovio.tool.web.RequestUtils;

public class UserModifyActivity extends BaseActivity {

    private EditText m_input;
    /**
     * Holds one of the Type_ constants. The default of 0 matches no case, so without extras the
     * title and input stay empty.
     */
    private int m_type = 0;
    private UserModel userModel = null;

    /**
     * Besides choosing the branch, these values are passed to modifyUserInfo as the field
     * selector. UserInfoActivity uses Type_Remark.
     */
    final static int Type_Remark = 1;
    final static int Type_Nickname = 2;
    final static int Type_Email = 3;
    final static int Type_Phone = 4;

    private IUserRequest iUserRequest = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo_modify);


        iUserRequest = new RequestUtils();

        initTopPanel();

        updateTopRightTitle(getString(R.string.modify_btn_submit));

        m_input = (EditText) findViewById(R.id.modify_input);


        Bundle b = getIntent().getExtras();
        if (b != null) {
            m_type = b.getInt("type");
            UserModel u = (UserModel) b.get("user");
            if (u != null) {
                setData(m_type, u);
            }

        }
    }

    private void setData(int type, UserModel u) {
        m_type = type;
        userModel = u;

        String title = "", val = "";
        switch (m_type) {
            case Type_Remark:
                title = "备注";
                val = u.getName();
                break;
            case Type_Nickname:
                title = this.getString(R.string.modify_title_nickname);

                // The nickname field starts from the nickname, falling back to the name and then
                // to the phone.
                if(!TextUtils.isEmpty(userModel.getNick_name())){

                    val = userModel.getNick_name();

                }else if(!TextUtils.isEmpty(userModel.getName())){
                    val = userModel.getName();
                }else {
                    val = userModel.getPhone();
                }


                break;
            case Type_Email:
                title = this.getString(R.string.modify_title_email);
                // Only email and phone change the input type; the other modes keep the layout's
                // default.
                m_input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                val = u.getE_mail();
                break;
            case Type_Phone:
                title = this.getString(R.string.modify_title_phone);
                val = u.getPhone();
                m_input.setInputType(InputType.TYPE_CLASS_PHONE);
                break;
        }

        updateTitle(title);
        m_input.setText(val);
    }


    @Override
    protected void onTopLeftBtnClickHandler() {
        finish();
    }

    @Override
    protected void onTopRightBtnClickHandler() {
        submitModify();
    }

    private void submitModify() {
        String inputValue = m_input.getText().toString();
        // Empty input is rejected before userModel is touched or any request is sent.
        if (inputValue == null || inputValue.isEmpty()) {
            showToast(this.getString(R.string.err_modify_empty));
            return;
        }
        switch (m_type) {
            case Type_Remark:
                userModel.setName(inputValue);
                break;
            case Type_Nickname:
                userModel.setNick_name(inputValue);
                break;
            case Type_Email:
                userModel.setE_mail(inputValue);
                break;
            case Type_Phone:
                userModel.setPhone(inputValue);
                break;
        }

        loading();

        // A remark is sent with both the signed-in user's id and the target's id. Every other type
        // goes through modifyUserInfo, with m_type naming the field.
        if(m_type == Type_Remark){

            iUserRequest.remark(UserManager.getInstance().getUser().getUserId(),userModel.getUserId(), inputValue, new IResponseListener() {
                @Override
                public void doSuccefulResult(String tag, HttpResp httpResp) {
                    uiHandler.sendEmptyMessage(36910);
                }

                @Override
                public void doFailedResult(String tag, java.lang.Exception e) {
                    uiHandler.sendEmptyMessage(36911);
                }
            });
        }else {

            iUserRequest.modifyUserInfo(userModel.getUserId(), m_type, inputValue, new IResponseListener() {
                @Override
                public void doSuccefulResult(String tag, HttpResp httpResp) {
                    uiHandler.sendEmptyMessage(589855);
                }

                @Override
                public void doFailedResult(String tag, Exception e) {
                    uiHandler.sendEmptyMessage(36896);
                }
            });
        }



    }

    @Override
    protected void uiHandler(Message msg) {
        super.uiHandler(msg);
        if (msg.what == 589855) {
            showToast(getString(R.string.modify_tips_success));
            // For non-remark edits the changed model becomes the current session user and is also
            // written to local storage before the screen closes.
            if (m_type != Type_Remark){
                UserManager.getInstance().setUser(userModel);
                UserManager.getInstance().saveLocalUserInfo(this, userModel);
                dismissLoading();
                finish();
            }

        } else if (msg.what == 36896) {
            showToast(this.getString(R.string.err_modify_profile_failed));
            dismissLoading();
        } else if (msg.what == 36910) {
            // The launching intent is reused to carry the result. The name field holds the remark
            // that submitModify wrote, and UserInfoActivity reads it back under the "remark" key.
            Intent intent = getIntent();
            intent.putExtra("remark", userModel.getName());
            setResult(RESULT_OK, intent);
            finish();
        } else if (msg.what == 36911) {
            showToast("备注信息失败");
            dismissLoading();
        }
    }
}
