/*
 * Builds a meeting from a topic, a start time, a duration, a type and a grid of invitees, then
 * sends the join link to each invitee. Type and duration are picked in SimpleListActivity and
 * single friends in InvitedFriendListActivity, and all three come back through onActivityResult
 * keyed by result code. Groups arrive as GroupModel events on EventBus, registered in onCreate and
 * unregistered in onDestroy. invitedList gets a trailing blank entry that the grid shows as the
 * add cell, and new invitees are inserted at index 0 so it stays last. On a successful
 * createMetting, uiHandler parses the meeting, starts a thread that messages each invitee through
 * RongIMClient, and finishes.
 */
package alnovio.com.alnovio.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;

import io.rong.eventbus.EventBus;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import alnovio.com.alnovio.R;
import alnovio.com.alnovio.entry.EntrySimpleList;
import alnovio.com.alnovio.entry.EntrySimpleNode;
import alnovio.com.alnovio.entry.adapter.AdapterGridUser;
import alnovio.com.alnovio.entry.model.GroupModel;
import alnovio.com.alnovio.entry.model.InvitedModel;
import alnovio.com.alnovio.entry.model.MettingModel;
import alnovio.com.alnovio.entry.model.UserModel;
import alnovio.com.alnovio.interfaces.IMettingRequest;
import alnovio.com.alnovio.interfaces.IResponseListener;
import alnovio.com.alnovio.tool.AddressBookManager;
import alnovio.com.alnovio.tool.LogUtils;
import alnovio.com.alnovio.tool.UserManager;
import alnovio.com.alnovio.tool.web.HttpResp;
import alnovio.com.alnovio.tool.web.RequestUtils;

public class AppointmentActivity extends BaseActivity {

    private EditText et_mettingTopic;
    private TextView tv_mettingTime;
    private TextView tv_mettingDuration;
    private TextView tv_mettingType;
    private GridView gd_inviter;
    private Button btn_createMetting;
    private TimePickerView tpv_time;
    /**
     * Shared pattern for showing a picked time and for parsing it back in formatTimeSecond. The
     * displayed text is sent to the server as is.
     */
    private String format = "yyyy-MM-dd HH:mm:ss";
    /**
     * Minute-precision stamp with no separators, appended to the default topic.
     */
    private String format2 = "yyyyMMddHHmm";
    /**
     * Invitee entries, each holding either a user or a group, plus the trailing placeholder entry
     * added in onCreate.
     */
    private List<InvitedModel> invitedList;
    private EntrySimpleList m_durationData;
    private EntrySimpleList m_typeData;
    /**
     * Default type key, matching the first entry that showTypeList offers.
     */
    private String m_currentConfType = "multi";
    /**
     * Default duration, equal to the first key ("30") in the list built by showDurationList.
     */
    private int m_currentDuration = 30;
    private IMettingRequest iMettingRequest;
    private final String Type_Multi = "multi";
    private final String Type_P2P = "p2p";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_appointment_meeting);
        iMettingRequest = new RequestUtils();
        initTopPanel();
        updateTitle(getString(R.string.appoint_title));

        et_mettingTopic = (EditText) findViewById(R.id.appoint_input_topoc);
        tv_mettingType = (TextView) findViewById(R.id.appoint_input_type);
        tv_mettingType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showTypeList();
            }
        });
        tv_mettingTime = (TextView) findViewById(R.id.appoint_input_time);
        tv_mettingTime.setText(formattime(new Date()));
        tv_mettingTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                openTimerPicker();
            }
        });
        tv_mettingDuration = (TextView) findViewById(R.id.appoint_input_duration);
        tv_mettingDuration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showDurationList();
            }
        });
        gd_inviter = (GridView) findViewById(R.id.appoint_grid);

        if (invitedList == null) {
            invitedList = new ArrayList<InvitedModel>();
        }

        gd_inviter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // the last cell is the "add" placeholder
                if (position == invitedList.size() - 1) {
                    addHandler();
                }
            }
        });


        btn_createMetting = (Button) findViewById(R.id.appoint_btn_create);
        btn_createMetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                doCreate();
            }
        });
        // Added after the listeners are set but before any click can arrive. Since appendUser and
        // group events insert at index 0, this entry stays at size-1, where the click handler
        // expects the add cell.
        invitedList.add(new InvitedModel());

        // The default topic is the localized default title followed by the format2 stamp of the
        // current time.
        et_mettingTopic.setText(getString(R.string.meeting_default_title) + formattime2(new Date()));

        // Without this registration, onEventMainThread would never receive the group picks.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the grid on every resume, so entries added while another screen was open appear
        // on return.
        updateList();
    }

    @Override
    protected void onTopLeftBtnClickHandler() {
        finish();
    }

    private void openTimerPicker() {
        // The picker is built once and reused. Each selection overwrites the time field in the
        // display format.
        if (tpv_time == null) {
            tpv_time = new TimePickerView(this, TimePickerView.Type.ALL);
            tpv_time.setCyclic(true);
            tpv_time.setCancelable(true);
            tpv_time.setTime(new Date());
            tpv_time.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date) {
                    tv_mettingTime.setText(formattime(date));
                }
            });
        }

        tpv_time.show();
    }

    private String formattime(Date date) {
        SimpleDateFormat df = new SimpleDateFormat(format);
        return df.format(date);
    }

    private String formattime2(Date date) {
        SimpleDateFormat df = new SimpleDateFormat(format2);
        return df.format(date);
    }

    private int formatTimeSecond(String date) {
        SimpleDateFormat df = new SimpleDateFormat(format);
        int result = 0;
        try {
            Date d = df.parse(date);
            result = (int) (d.getTime() / 1000);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    private void addHandler() {
        Intent i = new Intent(this, InvitedFriendListActivity.class);
        i.putExtra("flag", "invited");
        // The result arrives with request code 1, but onActivityResult switches on resultCode. The
        // child screen must therefore finish with result code 1 and a "userid" extra.
        startActivityForResult(i, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result codes 4101 and 4102 are the "resultid" values passed to SimpleListActivity.
        // Any other code, such as a cancel, is ignored.
        switch (resultCode) {
            case 1: {
                String uid = data.getStringExtra("userid");
                if (!TextUtils.isEmpty(uid)) {
                    UserModel userModel = AddressBookManager.getInstance().getUserById(uid);
                    if (userModel != null) {
                        appendUser(userModel);
                    }
                }
                break;
            }
            case 4101: {
                EntrySimpleNode node = (EntrySimpleNode) data.getSerializableExtra("data");
                m_currentConfType = node.getKey();
                tv_mettingType.setText(node.getValue());
                break;
            }
            case 4102: {
                EntrySimpleNode duration = (EntrySimpleNode) data.getSerializableExtra("data");
                // The chosen key is the duration itself, so "120" sets m_currentDuration to 120.
                m_currentDuration = Integer.parseInt(duration.getKey());
                tv_mettingDuration.setText(duration.getValue());
                break;
            }
        }
    }

    private void appendUser(UserModel u) {
        if (u != null) {
            // A friend already in the grid is rejected with a toast instead of being added twice.
            if (!isInvitedModelExistInCheckedList(u)) {

                InvitedModel invitedModel = new InvitedModel();
                invitedModel.setCheckedUserModel(u);
                invitedList.add(0, invitedModel);
                updateList();
            }
        }
    }

    private void showDurationList() {
        // Built once and cached. Keys are the numeric durations sent to the server, and values are
        // the labels shown.
        if (m_durationData == null) {
            ArrayList<EntrySimpleNode> temp = new ArrayList<EntrySimpleNode>();
            temp.add(new EntrySimpleNode("30", getString(R.string.duration_30m)));
            temp.add(new EntrySimpleNode("60", getString(R.string.duration_1h)));
            temp.add(new EntrySimpleNode("120", getString(R.string.duration_2h)));
            temp.add(new EntrySimpleNode("240", getString(R.string.duration_4h)));
            temp.add(new EntrySimpleNode("480", getString(R.string.duration_8h)));
            temp.add(new EntrySimpleNode("720", getString(R.string.duration_12h)));
            temp.add(new EntrySimpleNode("1440", getString(R.string.duration_24h)));
            m_durationData = new EntrySimpleList(temp);
        }
        Intent i = new Intent(this, SimpleListActivity.class);
        Bundle b = new Bundle();
        // Tells SimpleListActivity which result code to finish with, which decides the
        // onActivityResult case.
        b.putInt("resultid", 4102);
        b.putString("title", getString(R.string.host_meetings_duration_title));
        b.putSerializable("data", m_durationData);
        i.putExtras(b);

        startActivityForResult(i, 4102);
    }

    private void showTypeList() {
        if (m_typeData == null) {
            ArrayList<EntrySimpleNode> temp = new ArrayList<EntrySimpleNode>();
            temp.add(new EntrySimpleNode(Type_Multi, getString(R.string.host_mettings_type_mulit)));
            temp.add(new EntrySimpleNode(Type_P2P, getString(R.string.host_mettings_type_p2p)));
            m_typeData = new EntrySimpleList(temp);
        }
        Intent i = new Intent(this, SimpleListActivity.class);
        Bundle b = new Bundle();
        b.putInt("resultid", 4101);
        b.putString("title", getString(R.string.host_meetings_type_title));
        b.putSerializable("data", m_typeData);
        i.putExtras(b);
        startActivityForResult(i, 4101);
    }

    private void updateList() {
        // A new adapter is made on every change instead of notifying the old one, so the grid
        // always mirrors invitedList.
        AdapterGridUser a = new AdapterGridUser(this, invitedList);
        gd_inviter.setAdapter(a);
    }

    private void doCreate() {
        String topic = et_mettingTopic.getText().toString();
        // Only an empty string is rejected; a topic made only of spaces passes.
        if (topic.isEmpty()) {
            showToast(getString(R.string.err_topic_empty));
        } else {
            UserModel u = UserManager.getInstance().getUser();
            String time = tv_mettingTime.getText().toString();
            int duration = m_currentDuration;

            String userIds = getUserIds();
            loading();
            // The duration goes as text, for example "30". getUserIds yields "" when the only id
            // left is the current user's.
            iMettingRequest.createMetting(u.getUserId(), topic, time, duration + "", userIds, 2, new IResponseListener() {
                @Override
                public void doSuccefulResult(String tag, HttpResp resp) {

                    Message message = Message.obtain();
                    message.obj = resp;
                    message.what = 36873;
                    uiHandler.sendMessage(message);
                }

                @Override
                public void doFailedResult(String tag, Exception ee) {

                    uiHandler.sendEmptyMessage(36874);
                }
            });
        }
    }

    @Override
    protected void uiHandler(Message msg) {
        super.uiHandler(msg);
        // Only errcode 1 counts as success. Invitations run on their own thread, so finish() does
        // not wait for them to be sent.
        if (msg.what == 36873) {
            MettingModel mettingModel = null;
            HttpResp resp = (HttpResp) msg.obj;
            if (resp != null) {
                if (resp.getErrcode() == 1) {
                    mettingModel = resp.parseData(MettingModel.class);
                    invited(mettingModel);
                    dismissLoading();
                    finish();
                } else {
                    showToast("创建会议失败");
                    dismissLoading();

                }
            } else {
                showToast("创建会议失败");
                dismissLoading();
            }

        } else if (msg.what == 36874) {
            showToast(getString(R.string.err_create_meeting));
            dismissLoading();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers GroupModel posts to this method on the main thread, so invitedList and the
     * grid change on the UI thread.
     */
    public void onEventMainThread(GroupModel checkedGroup) {

        if (checkedGroup != null) {

            if (!isInvitedModelExistInCheckedList(checkedGroup)) {

                LogUtils.i("group_id", checkedGroup.getGroupTitle());
                InvitedModel invitedModel = new InvitedModel();
                invitedModel.setCheckedGroupModel(checkedGroup);
                invitedList.add(0, invitedModel);
                updateList();
            }
        }
    }

    /**
     * A null argument counts as existing, so callers skip it. Users match by userId and groups by
     * groupId. An empty id never matches, and any other type returns false. A match shows a toast
     * and stops the scan.
     */
    private boolean isInvitedModelExistInCheckedList(Object object) {

        boolean exists = false;

        if (object == null) {
            exists = true;
        } else {

            if (object instanceof UserModel) {

                UserModel userModel = (UserModel) object;
                UserModel user = null;
                for (int i = 0; i < invitedList.size(); i++) {
                    user = invitedList.get(i).getCheckedUserModel();
                    if (user != null) {
                        if (!TextUtils.isEmpty(userModel.getUserId())) {
                            if (userModel.getUserId().equals(user.getUserId())) {
                                exists = true;
                                showToast("您已选该好友,请不要重复选择");
                                break;
                            }
                        }
                    }
                }

            } else if (object instanceof GroupModel) {

                GroupModel groupModel = (GroupModel) object;
                GroupModel group = null;
                for (int i = 0; i < invitedList.size(); i++) {
                    group = invitedList.get(i).getCheckedGroupModel();
                    if (group != null) {
                        if (!TextUtils.isEmpty(groupModel.getGroupId())) {
                            if (groupModel.getGroupId().equals(group.getGroupId())) {
                                exists = true;
                                showToast("您已选该群组,请不要重复选择");
                                break;
                            }
                        }
                    }
                }
            }
        }

        return exists;
    }

    /**
     * Collects ids in a HashSet, so an id reached twice (a friend who is also a group member) is
     * sent once. A group entry adds its own getUserId and every member's id, but only if the
     * member list is non-empty. An entry with neither a user nor a group adds the current user.
     * The current user is dropped when joining, and iteration order is not fixed.
     */
    private String getUserIds() {
        Set<String> idSet = null;
        if (invitedList != null && invitedList.size() > 0) {
            idSet = new HashSet<String>();
            for (int i = 0; i < invitedList.size(); i++) {

                if (invitedList.get(i).getCheckedUserModel() != null) {
                    idSet.add(invitedList.get(i).getCheckedUserModel().getUserId());
                } else if (invitedList.get(i).getCheckedGroupModel() != null) {

                    List<UserModel> list = invitedList.get(i).getCheckedGroupModel().getContactUserList();

                    if (list != null && list.size() > 0) {
                        idSet.add(invitedList.get(i).getCheckedGroupModel().getUserId());
                        for (int j = 0; j < list.size(); j++) {
                            idSet.add(list.get(j).getUserId());
                        }
                    }

                } else {
                    idSet.add(UserManager.getInstance().getUser().getUserId());
                }
            }
        }

        String userIds = null;
        if (idSet != null) {

            // comma-separated ids, excluding the current user
            StringBuffer stringBuffer = new StringBuffer();
            Iterator<String> iterator = idSet.iterator();

            while (iterator.hasNext()) {
                String id = iterator.next();
                if (!UserManager.getInstance().getUser().getUserId().equals(id)) {
                    stringBuffer = stringBuffer.append(id).append(",");
                }
            }

            userIds = stringBuffer.toString();


            // Trims the trailing comma, so "A,B," becomes "A,B". If every id was the current
            // user's, the result is the empty string.
            if (TextUtils.isEmpty(userIds)) {
                userIds = "";
            } else {
                userIds = userIds.substring(0, userIds.length() - 1);
            }
        }
        LogUtils.i("ids", userIds);
        return userIds;
    }

    /**
     * Runs off the main thread. It reads invitedList after the activity has already called
     * finish().
     */
    private void invited(final MettingModel mettingModel) {
        new Thread() {

            @Override
            public void run() {
                invitedUserAndGroup(mettingModel);
            }
        }.start();
    }

    /**
     * A group is checked first, so an entry with a group goes out as a group message. Entries with
     * neither user nor group, like the placeholder, send nothing.
     */
    private void invitedUserAndGroup(final MettingModel mettingModel) {
        for (int i = 0; i < invitedList.size(); i++) {

            if (invitedList.get(i).getCheckedGroupModel() != null) {
                invitedUrlToUserAndGroup(1, mettingModel, invitedList.get(i).getCheckedGroupModel());
            } else if (invitedList.get(i).getCheckedUserModel() != null) {
                invitedUrlToUserAndGroup(0, mettingModel, invitedList.get(i).getCheckedUserModel());
            }
        }
    }

    private void invitedUrlToUserAndGroup(int type, MettingModel mettingModel, Object object) {

        // A null model (parseData gave nothing) sends no messages.
        if (mettingModel != null) {
            Conversation.ConversationType t = Conversation.ConversationType.PRIVATE;
            String modelId = "";
            // The text is a fixed prefix followed by the meeting's join URL.
            String mettingUrl = "【入目】" + mettingModel.getJoin_url();

            if (type == 0) {
                t = Conversation.ConversationType.PRIVATE;
                modelId = ((UserModel) object).getUserId();
            } else if (type == 1) {
                t = Conversation.ConversationType.GROUP;
                modelId = ((GroupModel) object).getGroupId();
            }
            // Type 0 targets a private chat by user id and type 1 a group chat by group id. The
            // same text is passed as the message body and in both following string arguments, and
            // both callbacks leave the result unhandled.
            RongIMClient.getInstance().sendMessage(t, modelId, TextMessage.obtain(mettingUrl),
                    mettingUrl, mettingUrl, new RongIMClient.SendMessageCallback() {
                                @Override
                                public void onSuccess(Integer integer) {
                                }

                                @Override
                                public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
                                }
                            }, null
            );
        }
    }
}
