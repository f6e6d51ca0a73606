/*
 * Lists the device's address-book contacts, asks the server which of them are users, and lets the
 * user filter the list, invite a contact by SMS or send a friend request. Two lists work together.
 * systemDataClone holds the full address book and is filled by the background sync. systemData is
 * what the adapter shows, refilled either by a sync or by search results. onResume and
 * pull-to-refresh run SystemContactSyncTask, whose onPostExecute fills systemData, posts every
 * phone number for matching and reapplies any typed search. Server replies arrive in uiHandler as
 * numbered messages. A row click acts on that contact's apStatus.
 */
package alnovio.com.alnovio.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import alnovio.com.alnovio.R;
import alnovio.com.alnovio.adapters.SystemContactAdapter;
import alnovio.com.alnovio.app.EApplication;
import alnovio.com.alnovio.entry.EntrySystemContact;
import alnovio.com.alnovio.entry.model.UserMatchedListModel;
import alnovio.com.alnovio.interfaces.IContactsRequest;
import alnovio.com.alnovio.interfaces.IResponseListener;
import alnovio.com.alnovio.tool.AddressBookManager;
import alnovio.com.alnovio.tool.UserManager;
import alnovio.com.alnovio.tool.sort.SideBar;
import alnovio.com.alnovio.tool.web.HttpResp;
import alnovio.com.alnovio.tool.web.RequestUtils;

public class SystemContactActivity extends BaseActivity implements SystemContactAdapter.ISystemContact {

    private EditText m_input = null;
    private ListView m_list = null;
    private PtrFrameLayout pull_layout;
    /**
     * Passed to the adapter once and always refilled in place with clear and addAll, so the
     * adapter's reference stays valid.
     */
    private List<EntrySystemContact> systemData = null;
    /**
     * Written in the sync task's background step and read by SearchTask. It holds the same contact
     * objects as systemData after a sync, so statuses set on rows also show in later search
     * results.
     */
    private List<EntrySystemContact> systemDataClone = null;
    private SearchTask m_searchTask = null;
    private RelativeLayout rl_loading = null;
    /**
     * Index in systemData of the contact whose add request is in flight. The 36891 result works it
     * out again from addingContact, because a search may have refilled the list since.
     */
    private int position = -1;
    /** The contact whose add request is in flight; the list may be refilled before it answers. */
    private EntrySystemContact addingContact = null;
    /**
     * Collects the contacts that the server matched and is handed to the db service after each
     * match reply.
     */
    private List<EntrySystemContact> hasApStatusPhones = null;

    private SystemContactAdapter scadapter;
    private SideBar sb_bar;
    private TextView tv_toastAZ;

    private SystemContactSyncTask systemContactSyncTask;

    private IContactsRequest iContactsRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_contact);
        iContactsRequest = new RequestUtils();
        initTopPanel();
        updateTitle(getString(R.string.contact_system_title));


        m_list = (ListView) findViewById(R.id.system_contact_list);
        pull_layout = (PtrFrameLayout) findViewById(R.id.system_contact_pull_layout);

        // The pull-to-refresh header is a plain 50 dp text view built in code.
        TextView header = new TextView(this);
        header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(50.0F)));
        header.setTextColor(Color.DKGRAY);
        header.setText(getString(R.string.refreshing));
        header.setGravity(Gravity.CENTER);
        pull_layout.setDurationToCloseHeader(1500);
        pull_layout.setHeaderView(header);
        pull_layout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the list cannot scroll further up.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                doSynContacts();
            }
        });

        rl_loading = (RelativeLayout) findViewById(R.id.system_contact_loading);

        m_input = (EditText) findViewById(R.id.system_contact_search);

        m_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit starts a new search with the whole current text.
                doSearch(s.toString());
            }
        });

        sb_bar = (SideBar) findViewById(R.id.system_contact_sidebar);
        tv_toastAZ = (TextView) findViewById(R.id.system_contact_az);

        sb_bar.setTextView(tv_toastAZ);

        sb_bar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            public void onTouchingLetterChanged(String s) {
                if (scadapter != null) {
                    // Jumps to the first row of the touched letter's section; -1 means no row
                    // starts with that letter, and the list stays where it is.
                    int position = scadapter.getPositionForSection(s.charAt(0));

                    if (position != -1) {
                        m_list.setSelection(position);
                    }
                }


            }
        });


        // These lists must exist before the adapter is built on them below.
        if (systemData == null) {
            systemData = new ArrayList<>();
        }
        if (systemDataClone == null) {
            systemDataClone = new ArrayList<>();
        }

        scadapter = new SystemContactAdapter(this, systemData);
        m_list.setAdapter(scadapter);
        scadapter.setDelegate(this);
    }


    private void doSearch(String key) {

        // cancel(false) lets a running search finish its background step, but AsyncTask then skips
        // onPostExecute, so stale results never replace newer ones.
        if (m_searchTask != null) {
            m_searchTask.cancel(false);
        }

        m_searchTask = new SearchTask();
        m_searchTask.execute(key);
    }

    private void doSynContacts() {
        // Cancelling the earlier sync stops its onPostExecute from refilling the list after this
        // newer sync.
        if (systemContactSyncTask != null) {
            systemContactSyncTask.cancel(false);
        }

        systemContactSyncTask = new SystemContactSyncTask();
        systemContactSyncTask.execute(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The loading overlay stays up until a sync returns a non-empty list, because only that
        // path hides it.
        showLoading();
        doSynContacts();
    }

    @Override
    protected void onTopLeftBtnClickHandler() {
        finish();
    }

    private void syncSystemContactList() {
        // Joins every shown phone with commas and no trailing comma, for example phones A and B
        // give "A,B". It is called right after a sync, when systemData holds the full list.
        StringBuffer sbPhones = new StringBuffer();
        for (int i = 0; i < systemData.size(); i++) {
            String phone = systemData.get(i).getPhone();
            sbPhones.append(phone);
            if (i < systemData.size() - 1) {
                sbPhones.append(",");
            }
        }
        // Both outcomes are posted to uiHandler as messages: 589857 carries the response, and
        // 36898 signals a failure that is ignored.
        iContactsRequest.machSystemContacts(UserManager.getInstance().getUser().getUserId(), sbPhones.toString(), new IResponseListener() {
            @Override
            public void doSuccefulResult(String tag, HttpResp httpResp) {

                Message message = Message.obtain();
                message.obj = httpResp;
                message.what = 589857;
                uiHandler.sendMessage(message);
            }

            @Override
            public void doFailedResult(String tag, Exception err) {
                uiHandler.sendEmptyMessage(36898);

            }
        });

    }

    /**
     * Records the clicked index and contact before the request, so the success message can find
     * the row again. A null or empty name is sent as an empty string.
     */
    private void addContact(int index) {

        position = index;
        addingContact = systemData.get(position);
        loading();
        String phoneNumber = systemData.get(position).getPhone();
        String name = systemData.get(position).getName();
        if (TextUtils.isEmpty(name)) {
            name = "";
        }

        iContactsRequest.addFriend(UserManager.getInstance().getUser().getUserId(), phoneNumber, name, new IResponseListener() {
            @Override
            public void doSuccefulResult(String tag, HttpResp httpResp) {

                uiHandler.sendEmptyMessage(36891);
            }

            @Override
            public void doFailedResult(String tag, Exception err) {
                uiHandler.sendEmptyMessage(36892);
            }
        });
    }

    private void updateContactStatus(EntrySystemContact val) {
        // Marks every row with the same phone as locally added; TextUtils.equals also treats two
        // null phones as equal.
        for (int i = 0; i < systemData.size(); i++) {
            if (TextUtils.equals(systemData.get(i).getPhone(), val.getPhone())) {
                systemData.get(i).setLocalAdded(true);
            }
        }
    }

    private void openMessagePage(int index) {
        EntrySystemContact c = systemData.get(index);
        String phone = c.getPhone();


        // SENDTO with an smsto: URI opens an SMS app with the number filled in, and the sms_body
        // extra fills in the invite text.
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
        sendIntent.setData(Uri.parse("smsto:" + phone));
        sendIntent.putExtra("sms_body", "【入目】亲，我正在使用入目云视频会议，可在 http://www.meeting-app.example 免费获取。免费使用15天，客服电话：400-000-0000。");

        startActivity(sendIntent);

    }

    @Override
    public void onSystemContactClicked(int index) {
        EntrySystemContact val = systemData.get(index);

        // Status 2 rows do nothing. 0 opens an SMS invite, 1 sends a friend request, and any other
        // value is ignored.
        if (val.getApStatus() == 2) {
            return;
        }


        if (val.getApStatus() == 0) {
            openMessagePage(index);

        } else if (val.getApStatus() == 1) {
            addContact(index);
        }

    }

    @Override
    protected void uiHandler(Message msg) {
        super.uiHandler(msg);

        if (msg.what == 589857) {
            HttpResp httpResp = (HttpResp) msg.obj;

            if (httpResp != null) {
                Log.i("start match", "" + System.currentTimeMillis());
                UserMatchedListModel list = httpResp.parseData(UserMatchedListModel.class);
                if (list != null && list.getDataList() != null && list.getDataList().size() > 0) {
                    // Compares every shown row with every returned entry by phone. A match copies
                    // the server's apStatus onto the row and queues it for the db update.
                    for (int i = 0; i < systemData.size(); i++) {
                        for (int j = 0; j < list.getDataList().size(); j++) {
                            if (systemData.get(i).getPhone().equals(list.getDataList().get(j).getPhone())) {
                                systemData.get(i).setApStatus(list.getDataList().get(j).getApStatus());
                                //更新至db
                                if (hasApStatusPhones == null) {
                                    hasApStatusPhones = new ArrayList<>();
                                }
                                hasApStatusPhones.add(systemData.get(i));
                            }
                        }
                    }
                }

                Log.i("end match", "" + System.currentTimeMillis() + "--" + systemData.size());

                // The refresh runs even when nothing matched.
                scadapter.notifyDataSetChanged();
                EApplication.getDbService().updateContactApStatusByPhone(hasApStatusPhones);
            }


        } else if (msg.what == 36898) {


        } else if (msg.what == 36891) {
            // The contact object itself is marked, so the new status holds even if the row was
            // filtered out. Example: row 5 is tapped, then a search moves the contact to index 2
            // with the first visible row at 0, so child 2's button is updated. If the contact is
            // gone, indexOf gives -1 and no view is found.
            addingContact.setApStatus(2);
            // The row is looked up again, since a search or resync may have refilled the list.
            position = systemData.indexOf(addingContact);
            // getChildAt counts only visible rows, hence the offset. A null view means the row is
            // off-screen or gone, and only the data is updated.
            View v = m_list.getChildAt(position - m_list.getFirstVisiblePosition());
            if (v != null) {
                Button m_btn = (Button) v.findViewById(R.id.item_sys_contact_btn);
                m_btn.setBackgroundResource(R.drawable.roundrect_greg);
                m_btn.setText(R.string.contact_system_added);
                m_btn.setEnabled(false);
            }
            dismissLoading();
            //更新db
            List<EntrySystemContact> addone = new ArrayList<>();
            // Only this one contact is written back to the db.
            addone.add(addingContact);
            EApplication.getDbService().updateContactApStatusByPhone(addone);


        }
        // On failure the contact's status stays unchanged, so the row can be tapped again.
        if (msg.what == 36892) {

            dismissLoading();
            showToast("添加失败");
        }

    }

    private void showLoading() {
        rl_loading.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        rl_loading.setVisibility(View.GONE);
    }

    /**
     * Reads the address book off the main thread; results are applied in onPostExecute on the main
     * thread.
     */
    private class SystemContactSyncTask extends AsyncTask<Context, Integer, List<EntrySystemContact>> {


        @Override
        protected List<EntrySystemContact> doInBackground(Context... params) {

            List<EntrySystemContact> list = AddressBookManager.getInstance().getSystemContacts(params[0]);
            // The full list is cleared even when the read returns nothing, so searches then find
            // nothing, while the shown list stays as it was.
            systemDataClone.clear();
            if (list != null && list.size() > 0) {
                systemDataClone.addAll(list);
                Log.i("system_contact_size", "" + list.size());
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<EntrySystemContact> list) {
            // Called for every result, so the pull header closes even when the sync found no
            // contacts.
            pull_layout.refreshComplete();
            if (list != null && list.size() > 0) {
                systemData.clear();
                systemData.addAll(list);
                scadapter.notifyDataSetChanged();
                hideLoading();
                syncSystemContactList();
                // A search still typed in the box is applied to the new list.
                if (m_input.getText().toString().trim().length() > 0) {
                    // The untrimmed text is passed; SearchTask trims it.
                    doSearch(m_input.getText().toString());
                }
            }
        }
    }

    /**
     * Filters the full address book off the main thread and swaps the result into the shown list.
     */
    public class SearchTask extends AsyncTask<String, Integer, List<EntrySystemContact>> {

        private List<EntrySystemContact> result = new ArrayList<>();

        @Override
        protected List<EntrySystemContact> doInBackground(String... keys) {
            result.clear();
            String key = keys[0].trim();
            if (key.equals("")) {
                // An empty key returns a copy of the full list, taken here while no sync task can
                // refill it (both tasks run on AsyncTask's serial executor).
                return new ArrayList<>(systemDataClone);
            }

            // search the full contact list, not the currently filtered one
            for (int i = 0; i < systemDataClone.size(); i++) {
                EntrySystemContact u = systemDataClone.get(i);
                // A plain case-sensitive substring test on name or phone; for example, key "an"
                // matches the name "Jane".
                if (u.getName().contains(key) || u.getPhone().contains(key)) {
                    result.add(u);
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(List<EntrySystemContact> contacts) {
            // The shown list is cleared first, so a search with no match shows an empty list.
            systemData.clear();
            if (contacts != null && contacts.size() > 0) {
                systemData.addAll(contacts);
            }

            scadapter.notifyDataSetChanged();
        }
    }
}
