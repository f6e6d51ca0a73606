/*
 * Lists the phone's address book so the user can text a share message to a contact. Two lists are
 * kept: systemDataClone holds the full set loaded by SystemContactSyncTask, and systemData is what
 * the adapter shows. systemData is refilled either by a sync or by SearchTask filtering the full
 * set. A sync runs on every onResume and on pull-to-refresh. Each new sync or search cancels the
 * previous task of its kind with cancel(false), so a running background step still completes but
 * its onPostExecute is not called. Tapping a row opens the SMS app for that contact with either
 * the passed link or a fixed text.
 */
package alnovio.com.alnovio.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import alnovio.com.alnovio.R;
import alnovio.com.alnovio.adapters.ShareSysContactsAdapter;
import alnovio.com.alnovio.entry.EntrySystemContact;
import alnovio.com.alnovio.tool.AddressBookManager;
import alnovio.com.alnovio.tool.sort.SideBar;

public class ShareSysContactsActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private EditText et_search = null;
    private SideBar sb_bar = null;
    private TextView tv_toastAZ = null;
    private PtrFrameLayout pull_layout;

    /**
     * The 'link' extra is used as the SMS body only when the 'type' extra equals "1".
     */
    private String shareLink = null;
    private String type = null;

    /**
     * The adapter is built over this same list object, so it is only ever cleared and refilled,
     * never replaced.
     */
    private List<EntrySystemContact> systemData = null;
    /**
     * Full list from the latest sync, written in the sync task's background step and read by every
     * search.
     */
    private List<EntrySystemContact> systemDataClone = null;
    private ShareSysContactsAdapter adapter = null;
    private RelativeLayout rl_loading = null;
    private ListView lv_list = null;

    private SearchTask searchTask = null;
    private SystemContactSyncTask systemContactSyncTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sysshare_contacts);

        type = getIntent().getStringExtra("type");
        shareLink = getIntent().getStringExtra("link");

        // 初始码标题栏
        initTopPanel();

        // 设置标题
        updateTitle(getString(R.string.contact_system_title));

        lv_list = (ListView) findViewById(R.id.sysshare_contacts_list);
        rl_loading = (RelativeLayout) findViewById(R.id.sysshare_contacts_loading);
        et_search = (EditText) findViewById(R.id.sysshare_contacts_searchedit);
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                doSearch(editable.toString());
            }
        });
        sb_bar = (SideBar) findViewById(R.id.sysshare_contacts_sidebar);
        tv_toastAZ = (TextView) findViewById(R.id.sysshare_contacts_az);
        sb_bar.setTextView(tv_toastAZ);
        sb_bar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                if (adapter != null) {
                    // Only the first character of the side-bar letter is used. -1 means no row
                    // starts that section, and the list stays where it is.
                    int position = adapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        lv_list.setSelection(position);
                    }
                }
            }
        });

        // 下拉刷新
        pull_layout = (PtrFrameLayout) findViewById(R.id.sysshare_contact_pull_layout);
        TextView headerView = new TextView(this);
        // A 50 dp text header is shown while pulling, and it takes 1500 ms to close after
        // refreshComplete.
        headerView.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, dp2px(50)));
        headerView.setTextColor(Color.DKGRAY);
        headerView.setText(getString(R.string.refreshing));
        headerView.setGravity(Gravity.CENTER);
        pull_layout.setDurationToCloseHeader(1500);
        pull_layout.setHeaderView(headerView);
        pull_layout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View content, View header) {
                // Refresh starts only when the library's default check finds the list pulled down
                // from its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                doSynContacts();
            }
        });

        // On a fresh onCreate both lists are created here, before the adapter takes systemData.
        if (systemData == null) {
            systemData = new ArrayList<EntrySystemContact>();
        }

        if (systemDataClone == null) {
            systemDataClone = new ArrayList<EntrySystemContact>();
        }

        adapter = new ShareSysContactsAdapter(this, systemData);
        lv_list.setAdapter(adapter);
        lv_list.setOnItemClickListener(this);
    }

    private void doSearch(String keyWord) {
        // cancel(false) lets a running filter finish but drops its result, so only the newest
        // keyword's result reaches systemData.
        if (searchTask != null) {
            searchTask.cancel(false);
        }

        searchTask = new SearchTask();

        searchTask.execute(keyWord);
    }

    private void doSynContacts() {
        if (systemContactSyncTask != null) {
            systemContactSyncTask.cancel(false);
        }

        systemContactSyncTask = new SystemContactSyncTask();

        systemContactSyncTask.execute(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The overlay is shown on every resume and hidden only when a sync returns at least one
        // contact, so with an empty address book it stays visible.
        showLoading();

        doSynContacts();
    }

    /**
     * 标题栏的左按钮事件
     */
    @Override
    protected void onTopLeftBtnClickHandler() {
        finish();
    }

    private void openMessagePage(int position) {
        // position indexes systemData, the list the adapter shows, so a row in a filtered view
        // maps to the right contact.
        EntrySystemContact contact = systemData.get(position);
        String phone = contact.getPhone();

        Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
        sendIntent.setData(Uri.parse("smsto:" + phone));
        // Type "1" sends the passed link; any other or missing type sends the fixed text below.
        if ("1".equals(type)) {
            sendIntent.putExtra("sms_body", shareLink);
        } else {
            sendIntent.putExtra("sms_body", "【入目】亲，我正在使用入目云视频会议，可在 http://www.videomeeting.example 免费获取。免费使用15天，客服电话：400-0000-000。");
        }
        startActivity(sendIntent);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        openMessagePage(position);
    }

    /**
     * 系统通讯录同步任务
     */
    private class SystemContactSyncTask extends AsyncTask<Context, Integer, List<EntrySystemContact>> {
        public SystemContactSyncTask() {
        }

        @Override
        protected List<EntrySystemContact> doInBackground(Context... contexts) {
            // contexts[0] is the activity handed in by doSynContacts.
            List<EntrySystemContact> list = AddressBookManager.getInstance().getSystemContacts(contexts[0]);

            // The full list is cleared even when the read returns nothing. Searches then match
            // nothing while the shown rows keep their old contents.
            systemDataClone.clear();
            if (list != null && list.size() > 0) {
                systemDataClone.addAll(list);
            }

            return list;
        }

        @Override
        protected void onPostExecute(List<EntrySystemContact> contacts) {
            // Called on every finish, so the pull header closes even when no contacts came back.
            pull_layout.refreshComplete();

            // A null or empty result leaves the shown rows as they were.
            if (contacts != null && contacts.size() > 0) {
                systemData.clear();
                systemData.addAll(contacts);
                adapter.notifyDataSetChanged();

                hideLoading();
                // A search still typed in the box is applied to the new list.
                if (et_search.getText().toString().trim().length() > 0) {
                    doSearch(et_search.getText().toString());
                }
            }
        }

    }

    private void showLoading() {
        rl_loading.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        rl_loading.setVisibility(View.GONE);
    }

    public class SearchTask extends AsyncTask<String, Integer, List<EntrySystemContact>> {
        /**
         * Each search creates a new task, so each has its own result list.
         */
        private List<EntrySystemContact> result = new ArrayList<EntrySystemContact>();

        @Override
        protected List<EntrySystemContact> doInBackground(String... keywords) {
            result.clear();

            String key = keywords[0].trim();
            // A blank or whitespace-only keyword returns a copy of the full list, taken here while
            // no sync task can refill it. onPostExecute then copies it into systemData.
            if (key.equals("")) return new ArrayList<EntrySystemContact>(systemDataClone);
            // 在完整的通讯录中查找，而不是上一次的搜索结果
            for (int i = 0; i < systemDataClone.size(); i++) {
                EntrySystemContact model = systemDataClone.get(i);
                // Case-sensitive substring match on name or phone. For example, key "138" matches
                // every phone containing those digits.
                if (model.getName().contains(key) || model.getPhone().contains(key)) {
                    result.add(model);
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(List<EntrySystemContact> contacts) {
            // Cleared first, so a search with no matches shows an empty list.
            systemData.clear();

            if (contacts != null && contacts.size() > 0) {
                systemData.addAll(contacts);
            }

            adapter.notifyDataSetChanged();
        }
    }
}
