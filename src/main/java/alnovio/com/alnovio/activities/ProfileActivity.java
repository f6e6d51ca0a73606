/*
 * Shows the logged-in user's nickname, phone and email, and offers logout. The nickname and email
 * rows open UserModifyActivity with a field type and the current user. The page re-reads
 * UserManager's user in onResume and in onActivityResult, so edits made there show here on return.
 * Logout clears the session through UserManager, then opens the login screen and closes this one.
 */
package alnovio.com.alnovio.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import alnovio.com.alnovio.R;
import alnovio.com.alnovio.entry.model.UserModel;
import alnovio.com.alnovio.tool.UserManager;
import alnovio.com.alnovio.views.SelfItem;

public class ProfileActivity extends BaseActivity {

    // all the items
    private SelfItem m_itemNickName = null;
    private SelfItem m_itemPhone = null;
    private SelfItem m_itemEmail = null;
    private Button m_btnLogout = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        initTopPanel();
        updateTitle(getString(R.string.profile_title));

        m_itemNickName = (SelfItem) findViewById(R.id.profile_nickname);
        m_itemNickName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToModify(UserModifyActivity.Type_Nickname);
            }
        });

        m_itemPhone = (SelfItem) findViewById(R.id.profile_phone);
        m_itemPhone.setOnClickListener(new View.OnClickListener() {
            // Clicking the phone row does nothing.
            @Override
            public void onClick(View v) {
            }
        });

        m_itemEmail = (SelfItem) findViewById(R.id.profile_email);
        m_itemEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToModify(UserModifyActivity.Type_Email);
            }
        });

        m_btnLogout = (Button) findViewById(R.id.profile_logout);
        m_btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // logout
                doLogout();
            }
        });
    }

    /**
     * do the logout
     */
    private void doLogout() {
        // call user manager do
        UserManager.getInstance().logout(this);
        // intent to login
        Intent i = new Intent(this, LoginActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing LoginActivity in the
        // task; finish() also removes this page.
        startActivity(i);
        finish();
    }

    @Override
    protected void onTopLeftBtnClickHandler() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // sync user info
        syncUserInfo();
    }

    /**
     * sync user info
     */
    private void syncUserInfo() {
        // When no user is logged in, the rows keep whatever values they already show.
        if (!UserManager.getInstance().isLogin(this)) {
            return;
        }
        UserModel userModel = UserManager.getInstance().getUser();

        // Falls back in order: nickname, then name, then phone. With an empty nickname and name
        // "abc", the row shows "abc"; with both empty, it shows the phone.
        if (!TextUtils.isEmpty(userModel.getNick_name())) {
            m_itemNickName.setValue(userModel.getNick_name());
        } else if (!TextUtils.isEmpty(userModel.getName())) {
            m_itemNickName.setValue(userModel.getName());
        } else {
            m_itemNickName.setValue(userModel.getPhone());
        }

        m_itemPhone.setValue(userModel.getPhone());

        if (!TextUtils.isEmpty(userModel.getE_mail())) {
            m_itemEmail.setValue(userModel.getE_mail());
        } else {
            // An empty email resets the row to "" so an old value does not remain.
            m_itemEmail.setValue("");
        }
    }

    /**
     * open the modify page for the given field type
     */
    private void jumpToModify(int type) {
        // intent to
        Intent i = new Intent(this, UserModifyActivity.class);
        Bundle b = new Bundle();
        b.putInt("type", type);
        // The whole current user goes with the type; putSerializable compiles only because
        // UserModel is Serializable.
        b.putSerializable("user", UserManager.getInstance().getUser());
        i.putExtras(b);
        // Request code 0; onActivityResult resyncs whatever code or result comes back.
        startActivityForResult(i, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Rereads UserManager's user rather than data from the returned Intent, so it shows
        // whatever UserManager now holds.
        syncUserInfo();
    }
}
