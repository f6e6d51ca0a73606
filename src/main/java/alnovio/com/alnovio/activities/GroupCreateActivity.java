/*
 * Builds a new group: the user types a name, adds members one at a time through
 * InvitedFriendListActivity, and submits everything with addGroup. invitedList backs the grid and
 * ends with an empty InvitedModel that serves as the add tile. Picked users are inserted in front
 * of that tile, so it stays in the last position that the item click listener checks. Each change
 * rebuilds the grid adapter from the list. The request result comes back as a message code, which
 * uiHandler turns into a toast, and the screen closes on success.
 */
package alnovio.com.alnovio.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

import alnovio.com.alnovio.R;
import alnovio.com.alnovio.entry.adapter.AdapterGridUser;
import alnovio.com.alnovio.entry.model.InvitedModel;
import alnovio.com.alnovio.entry.model.UserModel;
import alnovio.com.alnovio.interfaces.IContactsRequest;
import alnovio.com.alnovio.interfaces.IResponseListener;
import alnovio.com.alnovio.tool.AddressBookManager;
import alnovio.com.alnovio.tool.UserManager;
import alnovio.com.alnovio.tool.web.HttpResp;
import alnovio.com.alnovio.tool.web.RequestUtils;

public class GroupCreateActivity extends BaseActivity implements View.OnClickListener {
    private EditText et_groupName;
    private GridView gv_user;
    /**
     * Created in onCreate and shared by the grid adapter, the duplicate check and getUserIds;
     * entries hold picked users, and the one with no user is the add tile.
     */
    private List<InvitedModel> invitedList = null;
    private Button btn_createGroup;
    private IContactsRequest iContactsRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_group);
        // Used only by doCreate to send the addGroup request.
        iContactsRequest = new RequestUtils();
        initTopPanel();
        updateTitle(getString(R.string.grou_create_title));

        et_groupName = (EditText) findViewById(R.id.group_create_name);
        gv_user = (GridView) findViewById(R.id.group_create_grid);

        gv_user.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The add tile is always last because appendUser inserts at index 0, so only
                // tapping it opens the picker; tapping a member tile does nothing.
                if (position == invitedList.size() - 1) {
                    addHandler();
                }
            }
        });

        btn_createGroup = (Button) findViewById(R.id.group_create_btn);
        btn_createGroup.setOnClickListener(this);

        if (invitedList == null) {
            invitedList = new ArrayList<InvitedModel>();
        }

        // This empty entry is the add tile; getUserIds later turns it into the current user's id.
        invitedList.add(new InvitedModel());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onCreate never sets an adapter, so the grid first gets one here; it is rebuilt on every
        // resume, including the return from the picker.
        updateList();
    }

    @Override
    protected void onTopLeftBtnClickHandler() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only result code 1 is handled, with the picked id read from the "userid" extra; an empty
        // id adds nothing, and an id that AddressBookManager cannot resolve reaches appendUser as
        // null and is dropped there.
        switch (resultCode) {
            case 1:
                String uid = data.getStringExtra("userid");
                if (!TextUtils.isEmpty(uid)) {
                    UserModel entryUser = AddressBookManager.getInstance().getUserById(uid);
                    appendUser(entryUser);
                }
                break;
        }
    }

    /**
     * Skips null users and duplicates; otherwise the new member goes to the front, so the grid
     * shows the newest picks first and the add tile last.
     */
    private void appendUser(UserModel userModel) {
        if (null != userModel) {
            if (!isUserExist(userModel)) {
                InvitedModel invitedModel = new InvitedModel();
                invitedModel.setCheckedUserModel(userModel);
                invitedList.add(0, invitedModel);
                updateList();
            }
        }
    }

    /**
     * Matches on user id and skips the add tile, which has no user, as well as any entry with an
     * empty id; for example, with [a, tile], picking a again returns true and the list is
     * unchanged.
     */
    private boolean isUserExist(UserModel u) {
        boolean exists = false;

        for (int i = 0; i < invitedList.size(); i++) {
            UserModel node = invitedList.get(i).getCheckedUserModel();
            if (node != null && !TextUtils.isEmpty(node.getUserId())) {
                if (node.getUserId().equals(u.getUserId())) {
                    exists = true;
                    break;
                }
            }
        }

        return exists;
    }

    private void addHandler() {
        Intent it = new Intent(this, InvitedFriendListActivity.class);
        it.putExtra("flag", "createGroup");
        // Request code 1 is passed here, and the "flag" extra tells the picker which screen opened
        // it.
        startActivityForResult(it, 1);
    }

    private void updateList() {
        // A new adapter is built over the same list rather than notifying an existing one.
        AdapterGridUser adapter = new AdapterGridUser(this, invitedList);
        gv_user.setAdapter(adapter);
    }

    private void doCreate() {
        String title = et_groupName.getText().toString();

        // Only a zero-length name is rejected; a name made of spaces passes and is sent.
        if (title.isEmpty()) {
            showToast("请输入群组名称");
        } else {
            // The host id comes from the logged-in user; getUserIds adds the same id again in
            // place of the add tile.
            String host = UserManager.getInstance().getUser().getUserId();
            String ids = getUserIds();
            // The loading indicator stays up until uiHandler receives one of the two result codes.
            loading();
            iContactsRequest.addGroup(host, title, ids, new IResponseListener() {
                @Override
                public void doSuccefulResult(String tag, HttpResp resp) {
                    // The callbacks only post message codes; all toasts and view changes happen in
                    // uiHandler.
                    uiHandler.sendEmptyMessage(36881);
                }

                @Override
                public void doFailedResult(String tag, Exception e) {
                    uiHandler.sendEmptyMessage(36882);
                }
            });
        }
    }

    @Override
    protected void uiHandler(Message msg) {
        super.uiHandler(msg);

        // On failure the screen stays open with the name and members kept, so the user can submit
        // again; on success it closes.
        if (msg.what == 36882) {
            showToast(getString(R.string.err_create_group));
            dismissLoading();
        } else if (msg.what == 36881) {
            showToast(getString(R.string.group_create_success));
            dismissLoading();
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btn_createGroup) {
            doCreate();
        }
    }

    /**
     * Joins the ids of all entries with commas. The placeholder adds the current user's id, so the
     * host is always included. For example, entries "a" and "b" (in list order, newest first) plus
     * the placeholder, with current user "h", give "a,b,h".
     */
    private String getUserIds() {
        StringBuffer stringBuffer = null;

        if (invitedList != null && invitedList.size() > 0) {
            stringBuffer = new StringBuffer();

            for (int i = 0; i < invitedList.size(); i++) {
                if (invitedList.get(i).getCheckedUserModel() != null) {
                    stringBuffer.append(invitedList.get(i).getCheckedUserModel().getUserId()).append(",");
                } else {
                    stringBuffer.append(UserManager.getInstance().getUser().getUserId()).append(",");
                }
            }
        }

        String userIds = null;

        if (stringBuffer != null) {
            userIds = stringBuffer.toString();
            // Each id is followed by a comma, so the last comma is cut off; for example, "a,h,"
            // becomes "a,h".
            if (userIds.endsWith(",")) {
                userIds = userIds.substring(0, userIds.length() - 1);
            }
        }

        Log.i("ids", userIds);

        return userIds;
    }
}
