/*
 * Shows one contact's profile (name, nickname, phone, email, avatar and star state) and lets the
 * user star or unstar the contact, delete it, open a private chat, preview the avatar or edit the
 * remark. onCreate binds every view first and then passes the "user" extra to setUser, which fills
 * them in. Network calls go through RequestUtils; their callbacks only post message codes, and
 * uiHandler acts on those codes by updating m_user, re-rendering through setUser, or closing the
 * screen. An edited remark comes back through onActivityResult under request code 1111.
 */
package alnovio.com.alnovio.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import io.rong.imkit.RongIM;

import alnovio.com.alnovio.R;
import alnovio.com.alnovio.entry.model.UserModel;
import alnovio.com.alnovio.interfaces.IContactsRequest;
import alnovio.com.alnovio.interfaces.IResponseListener;
import alnovio.com.alnovio.tool.UserManager;
import alnovio.com.alnovio.tool.web.HttpResp;
import alnovio.com.alnovio.tool.web.RequestUtils;
import alnovio.com.alnovio.views.CircleImageView;

public class UserInfoActivity extends BaseActivity {

    private CircleImageView m_avatar;
    private TextView m_name, m_nickName, m_phone, m_email;
    private Button m_btnStar, m_btnDelete, m_btnChat;


    private LinearLayout layout_userInfo;



    /**
     * The contact on screen. It is set only by setUser, and every action handler dereferences it,
     * so those handlers rely on the "user" extra having been present.
     */
    private UserModel m_user;
    private IContactsRequest iContactsRequest;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);



        // The same RequestUtils object serves both the star request and the delete request, used
        // through the IContactsRequest interface.
        iContactsRequest = new RequestUtils();
        initTopPanel();
        updateTitle(getString(R.string.user_title));

        layout_userInfo = (LinearLayout)findViewById(R.id.user_info_layout);
        layout_userInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the info row opens the editor in remark mode; the edited text returns
                // through onActivityResult.
                remark(UserModifyActivity.Type_Remark);
            }
        });



        m_avatar = (CircleImageView) findViewById(R.id.user_info_avatar);
        m_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToPreview();
            }
        });

        m_name = (TextView) findViewById(R.id.user_info_name);
        m_nickName = (TextView) findViewById(R.id.user_info_nickname);

        m_phone = (TextView) findViewById(R.id.user_txt_phone);
        m_email = (TextView) findViewById(R.id.user_txt_email);

        m_btnStar = (Button) findViewById(R.id.user_btn_star);
        m_btnStar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFav();
            }
        });

        m_btnDelete = (Button) findViewById(R.id.user_btn_delete);
        m_btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteUser();
            }
        });

        m_btnChat = (Button) findViewById(R.id.user_btn_chat);
        m_btnChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToChat();
            }
        });

        // The extras are read last because setUser writes into the views looked up above.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            setUser((UserModel) b.get("user"));
        }
    }

    @Override
    protected void onTopLeftBtnClickHandler() {
        // 返回
        finish();
    }

    public void setUser(UserModel u) {
        m_user = u;

        // The main name is the first non-empty value of remark, nickname and phone. For example,
        // an empty remark with nickname "Li" shows "Li".
        if(!TextUtils.isEmpty(u.getContactRemarks())){

            m_name.setText(u.getContactRemarks());

        }else if (!TextUtils.isEmpty(u.getNick_name())) {
            m_name.setText(u.getNick_name());
        }else{
            m_name.setText(u.getPhone());
        }

        // The second line appears only when a remark took the main line, so a nickname is never
        // shown twice.
        if (!TextUtils.isEmpty(u.getContactRemarks())) {
            m_nickName.setVisibility(View.VISIBLE);
        } else {
            m_nickName.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(u.getNick_name())) {
            m_nickName.setText(u.getPhone());
        } else {
            m_nickName.setText(u.getNick_name());
        }

        m_phone.setText(u.getPhone());
        m_email.setText(u.getE_mail());

        // A star value of 1 means the contact is already starred, so the button offers to unstar.
        if (u.getStar() == 1) {
            m_btnStar.setText(R.string.user_btn_unstar);
        } else {
            m_btnStar.setText(R.string.user_btn_star);
        }

        String avatar = m_user.getAvatar();
        // The avatar is loaded only for a non-empty URL; otherwise the view keeps whatever image
        // it already has.
        if(avatar != null && !avatar.isEmpty()) {
            Glide.with(getApplicationContext()).load(avatar).crossFade().into(m_avatar);
        }
    }

    private void addFav() {
        // 关注
        int fav = 0;
        // The request sends the opposite of the current state, for example 1 becomes 0. m_user
        // itself changes only when the success message arrives.
        if (m_user.getStar() == 1) {
            fav = 0;
        } else {
            fav = 1;
        }
        loading();
        // The callbacks never touch views; they hand the response to uiHandler as a Message.
        iContactsRequest.starFriend(UserManager.getInstance().getUser().getUserId(), m_user.getPhone(), fav, new IResponseListener() {
            @Override
            public void doSuccefulResult(String tag, HttpResp httpResp) {
                Message message = Message.obtain();
                message.obj = httpResp;
                message.what = 36885;
                uiHandler.sendMessage(message);
            }

            @Override
            public void doFailedResult(String tag, java.lang.Exception e) {
                uiHandler.sendEmptyMessage(36886);
            }
        });

    }

    private void deleteUser() {
        // 删除
        loading();
        // The contact is identified by phone number, together with the signed-in user's id.
        iContactsRequest.deleteFriend(UserManager.getInstance().getUser().getUserId(), m_user.getPhone(), new IResponseListener() {
            @Override
            public void doSuccefulResult(String tag, HttpResp httpResp) {
                Message message = Message.obtain();
                message.obj = httpResp;
                message.what = 36889;
                uiHandler.sendMessage(message);
            }

            @Override
            public void doFailedResult(String tag, java.lang.Exception e) {
                uiHandler.sendEmptyMessage(36890);
            }
        });

    }

    //跳转到聊天窗口
    private void jumpToChat() {

        if(RongIM.getInstance() != null){
            Log.d("error", "开启私聊界面");

          String displayName = "";
            // The display name uses the same fallback order as setUser, so the chat title matches
            // the profile heading.
            if(!TextUtils.isEmpty(m_user.getContactRemarks())){

                displayName  = m_user.getContactRemarks();

            }else if(!TextUtils.isEmpty(m_user.getNick_name())){
                displayName  = m_user.getNick_name();

            }else {
                displayName  = m_user.getPhone();

            }

            RongIM.getInstance().startPrivateChat(this, m_user.getUserId(), displayName);
        }
    }

    private void remark(int type) {
        Intent i = new Intent(this, UserModifyActivity.class);
        Bundle b = new Bundle();
        b.putInt("type", type);
        b.putSerializable("user", m_user);
        i.putExtras(b);
        // 1111 is the request code that onActivityResult checks before reading the returned
        // remark.
        startActivityForResult(i, 1111);
    }





    private void jumpToPreview() {
        Intent i = new Intent(this,AvatarActivity.class);
        Bundle b = new Bundle();
        b.putSerializable("user",m_user);
        i.putExtras(b);
        startActivity(i);

    }


    @Override
    protected void uiHandler(Message msg) {
        super.uiHandler(msg);
        if (msg.what == 36885) {
            // 关注/取消关注
            if (m_user.getStar() == 1) {
                m_user.setStar(0);
            } else {
                m_user.setStar(1);
            }

            setUser(m_user);

            dismissLoading();
        } else if (msg.what == 36886) {

            showToast(this.getString(R.string.err_set_fav));
            dismissLoading();
        } else if (msg.what == 36889) {
            // After a successful delete the profile no longer applies, so the screen closes.
            dismissLoading();
            finish();
        } else if (msg.what == 36890) {
            showToast(this.getString(R.string.err_delete_contact));
            dismissLoading();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result from the remark editor is taken; its "remark" extra replaces the
        // contact remarks and the view is redrawn.
        if (resultCode == RESULT_OK && requestCode == 1111) {
            String remark = data.getStringExtra("remark");

            m_user.setContactRemarks(remark);
            setUser(m_user);
        }

    }
}
