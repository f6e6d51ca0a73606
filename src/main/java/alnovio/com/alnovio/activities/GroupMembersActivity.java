/*
 * Lists a group's members, creator first, and filters them by nickname as the user types in the
 * search box. userData is the list the adapter displays and each search rewrites it in place,
 * while userDataClone keeps the full member list loaded in onCreate. Each text change cancels the
 * previous GroupSearchTask and starts a new one; its background step filters the copy and its
 * result step refills userData and refreshes the list. Pull-to-refresh only shows its header and
 * closes it again; it does not reload members.
 */
package alnovio.com.alnovio.activities;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import alnovio.com.alnovio.R;
import alnovio.com.alnovio.adapters.UserAdapter;
import alnovio.com.alnovio.entry.model.GroupModel;
import alnovio.com.alnovio.entry.model.UserModel;
import alnovio.com.alnovio.interfaces.IContactsRequest;
import alnovio.com.alnovio.tool.web.RequestUtils;

public class GroupMembersActivity extends BaseActivity {
    private GroupSearchTask m_task;
    private List<UserModel> userData = null;
    private List<UserModel> userDataClone = null;
    private PtrFrameLayout m_pullLayout = null;
    private ListView lv_group = null;
    private GroupModel groupModel = null;
    private EditText et_search;
    private UserAdapter adapter = null;
    private LinearLayout layout_nocontent;
    private IContactsRequest iContactsRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_member);
        iContactsRequest = new RequestUtils();
        initTopPanel();
        updateTitle("群组成员");
        // The group must be passed as the "group" extra, because onCreate reads its creator and
        // contact list right away.
        groupModel = (GroupModel) getIntent().getSerializableExtra("group");

        et_search = (EditText) findViewById(R.id.group_member_search);
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, so clearing the box triggers a search that restores the full
                // list.
                doSearch(s.toString());
            }
        });

        m_pullLayout = (PtrFrameLayout) findViewById(R.id.group_member_pull_layout);
        TextView v = new TextView(GroupMembersActivity.this);
        // The header is a plain centered text view 50 units tall, as converted by dp2px, showing
        // the refreshing label.
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(50)));
        v.setTextColor(Color.DKGRAY);
        v.setText(getString(R.string.refreshing));
        v.setGravity(Gravity.CENTER);
        m_pullLayout.setDurationToCloseHeader(1500);
        m_pullLayout.setHeaderView(v);
        m_pullLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Ends the refresh as soon as it starts, so the header only closes over the 1500
                // ms set above and no data changes.
                m_pullLayout.refreshComplete();
            }
        });

        lv_group = (ListView) findViewById(R.id.group_member_list);
        layout_nocontent = (LinearLayout) findViewById(R.id.group_member_layout_nocontent);

        if (userData == null) {
            userData = new ArrayList<UserModel>();
        }

        if (userDataClone == null) {
            userDataClone = new ArrayList<UserModel>();
        }

        // The creator goes first, followed by the group's contacts in their given order.
        userData.add(groupModel.getCreateUser());
        userData.addAll(groupModel.getContactUserList());
        // full member list, used as the source for searching and restoring
        userDataClone.addAll(userData);

        // The adapter keeps a reference to userData itself, which is why the search result is
        // written with clear and addAll followed by notifyDataSetChanged.
        adapter = new UserAdapter(this, userData);
        lv_group.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onTopLeftBtnClickHandler() {
        finish();
    }

    private void doSearch(String s) {
        if (m_task != null) {
            // cancel(false) does not interrupt a running search, but AsyncTask then skips
            // onPostExecute, so an older keystroke's result cannot overwrite a newer one.
            m_task.cancel(false);
        }

        m_task = new GroupSearchTask();
        m_task.execute(s);
    }

    @Override
    protected void uiHandler(Message msg) {
        super.uiHandler(msg);
    }

    private class GroupSearchTask extends AsyncTask<String, Integer, List<UserModel>> {
        @Override
        protected List<UserModel> doInBackground(String... params) {
            // The key is trimmed and matched case-sensitively as a substring of the nickname; for
            // example, " an " becomes "an", which matches "Dan" but not "DAN".
            String key = params[0].trim();
            List<UserModel> result = null;

            if (key.equals("")) {
                // The full copy is returned as is; onPostExecute copies it into userData, a
                // separate list, so clearing userData leaves the copy intact.
                result = userDataClone;
            } else {
                result = new ArrayList<UserModel>();

                for (int i = 0; i < userDataClone.size(); i++) {
                    UserModel node = userDataClone.get(i);

                    if (node.getNick_name().contains(key)) {
                        result.add(node);
                    }
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(List<UserModel> users) {
            // A search with no matches shows an empty list.
            if (users != null) {
                userData.clear();
                userData.addAll(users);
                adapter.notifyDataSetChanged();
            }
        }
    }
}
