/*
 * Builds the screen for hosting a meeting: the user edits a topic, picks a conference type in
 * SimpleListActivity and collects invitees in a grid whose last cell is an add button. Friends
 * come back from InvitedFriendListActivity as a user id in onActivityResult, and groups arrive as
 * EventBus events. Both are inserted at the front of invitedList after a duplicate check. Create
 * sends the request through IMettingRequest and routes the callback through uiHandler. On success
 * it returns result code 2, sends each invitee the join link over RongIMClient on a worker thread,
 * and finishes.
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
import android.widget.TextView;

import io.rong.eventbus.EventBus;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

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

public class HostConfActivity extends BaseActivity implements View.OnClickListener{
	private EditText et_mettingTopic = null;
	private TextView tv_mettingType = null;
	private GridView gd_inteviedUsers = null;
	private Button btn_createMetting = null;
	private EntrySimpleList m_typeData;
	/**
	 * Invitees shown in the grid, newest first. The entry added in onCreate holds neither a user
	 * nor a group; it is the add button and stays last because every later entry is inserted at
	 * index 0.
	 */
	private List<InvitedModel> invitedList = new ArrayList<InvitedModel>();
	private IMettingRequest iMettingRequest;
	/**
	 * Pattern for the twelve-digit time appended to the default topic; format2 formats the start
	 * time sent with the create request.
	 */
	private String format = "yyyyMMddHHmm";
	private  String format2 = "yyyy-MM-dd HH:mm:ss";
	/**
	 * Key of the chosen conference type; it starts as the multi key and is replaced by the key of
	 * the node picked in the type list.
	 */
	private String m_currentConfType = "multi";
	private final String Type_Multi = "multi";
	private final String Type_P2P = "p2p";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_host_metting);
		iMettingRequest = new RequestUtils();
		initTopPanel();
		updateTitle(getString(R.string.host_meeting_title));
		et_mettingTopic = (EditText) findViewById(R.id.host_input_topic);
		tv_mettingType = (TextView) findViewById(R.id.host_input_type);
		tv_mettingType.setOnClickListener(this);
		gd_inteviedUsers = (GridView) findViewById(R.id.host_grid);
		gd_inteviedUsers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the last cell, the add button, opens the friend picker; taps on invitee
				// cells do nothing.
				if (position == (invitedList.size() - 1)) {
					addHandler();
				}
			}
		});
		btn_createMetting = (Button) findViewById(R.id.host_btn_create);
		btn_createMetting.setOnClickListener(this);
		invitedList.add(new InvitedModel()); //加人的按钮
		// The default topic is the default title followed by the current time, so a new screen
		// starts with a non-empty topic.
		et_mettingTopic.setText((getString(R.string.meeting_default_title) + formattime(new Date())));
		// Lets onEventMainThread receive GroupModel events until onDestroy unregisters.
		EventBus.getDefault().register(this);
	}


	//创建默认会议主题时用到的时间
	private String formattime(Date d) {
		SimpleDateFormat df = new SimpleDateFormat(format);
		return df.format(d);
	}

	private String formattime2(Date d) {
		SimpleDateFormat df = new SimpleDateFormat(format2);
		return df.format(d);
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateList();
	}

	@Override
	protected void onTopLeftBtnClickHandler() {
		finish();
	}

	//加人的按钮对应的Handler
	private void addHandler() {
		Intent intent = new Intent(HostConfActivity.this, InvitedFriendListActivity.class);
		intent.putExtra("flag", "invited");
		// The reply is matched by its result code in onActivityResult, not by this request code.
		startActivityForResult(intent, 1);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on the result code set by the opened screen. Code 1 carries the picked friend's
		// id under "userid", and code 4101 carries the picked type node under "data". Any other
		// code, such as a cancelled picker, changes nothing.
		switch (resultCode) {
			case 1:
				String userId = data.getStringExtra("userid");
				if (!TextUtils.isEmpty(userId)) {
					// The id is resolved through AddressBookManager, which
					// InvitedFriendListActivity fills when it loads friends; appendUser ignores a
					// null model.
					UserModel userModel = AddressBookManager.getInstance().getUserById(userId);
					appendUser(userModel);
				}
				break;
			case 4101 :
				EntrySimpleNode node = (EntrySimpleNode) data.getSerializableExtra("data");
				m_currentConfType = node.getKey();
				tv_mettingType.setText(node.getValue());
				break;
		}
	}

	private void appendUser(UserModel userModel) {
		if (userModel != null) {
			// Null or already invited users are skipped, and the check shows the duplicate toast
			// itself.
			if (!isInvitedModelExistInCheckedList(userModel)) {
				InvitedModel invitedModel = new InvitedModel();
				invitedModel.setCheckedUserModel(userModel);
				invitedList.add(0, invitedModel);
				updateList();
			}
		}
	}

	private void showTypeList()
	{
		// The two type nodes are built once and reused; the keys are the multi and p2p constants,
		// and the values are the localized labels.
		if (m_typeData == null) {
			ArrayList<EntrySimpleNode> temp = new ArrayList<EntrySimpleNode>();
			temp.add(new EntrySimpleNode(Type_Multi,getString(R.string.host_mettings_type_mulit)));
			temp.add(new EntrySimpleNode(Type_P2P,getString(R.string.host_mettings_type_p2p)));
			m_typeData = new EntrySimpleList(temp);
		}
		Intent intent = new Intent(this,SimpleListActivity.class);
		Bundle bundle = new Bundle();
		// 4101 is passed both as the request code and under "resultid"; onActivityResult matches
		// it as the result code.
		bundle.putInt("resultid",  4101);
		bundle.putString("title",getString(R.string.host_meetings_type_title));
		bundle.putSerializable("data",m_typeData);
		intent.putExtras(bundle);
		startActivityForResult(intent, 4101);

	}

	private void updateList() {
		AdapterGridUser gridAdapter = new AdapterGridUser(this, invitedList);
		gd_inteviedUsers.setAdapter(gridAdapter);
	}

	private  void doCreate()
	{
		String topic = et_mettingTopic.getText().toString();
		if(topic.isEmpty())
		{
			showToast(getString(R.string.err_topic_empty));
			return;
		}
		UserModel userModel = UserManager.getInstance().getUser();
		String startTime =  formattime2(new Date());
		// The start time is always now and the duration a fixed "120"; these go out with the
		// topic, the host's id and the ids from getUserIds.
		String duration = "120";
		String users = getUserIds();
		loading();
		iMettingRequest.createMetting(userModel.getUserId(),topic,startTime,duration,users,1,new IResponseListener() {
			@Override
			public void doSuccefulResult(String tag, HttpResp httpResp) {
				// Both callbacks hand the outcome to the uiHandler override as message codes:
				// 36873 with the response in obj, or 36874 on failure.
				Message message = Message.obtain();
				message.obj = httpResp;
				message.what = 36873;
				uiHandler.sendMessage(message);
			}

			@Override
			public void doFailedResult(String tag, Exception e) {
				uiHandler.sendEmptyMessage(36874);
			}
		});
	}




	@Override
	protected void uiHandler(Message msg)
	{
		super.uiHandler(msg);
		if(msg.what == 36873)
		{
			HttpResp httpResp = (HttpResp)msg.obj;
			// Errcode 1 is the only success. Any other code, or a null response, shows the failure
			// toast and leaves the screen open.
			if(httpResp != null && httpResp.getErrcode() == 1)
			{
				MettingModel mettingModel = httpResp.parseData(MettingModel.class);
				Intent data = new Intent();
				// The caller gets result code 2, with the meeting's id as confCode and its meeting
				// id as confId.
				data.putExtra("confCode", mettingModel.getId());
				data.putExtra("confId",mettingModel.getMeetingId());
				this.setResult(2,data
						);
				invited(mettingModel);
				dismissLoading();
				finish();
			}
			else
			{
				showToast("创建会议失败");
				dismissLoading();
			}
		}
		else if(msg.what == 36874)
		{
			showToast(getString(R.string.err_create_meeting));
			dismissLoading();
		}
	}
	@Override
	public void onClick(View v)
	{
		if(v == btn_createMetting)
		{
			doCreate();
		}
		else if(v == tv_mettingType)
		{
			showTypeList();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	//选中群组后的回调
	public void onEventMainThread(GroupModel checkedGroupModel) {
			if (checkedGroupModel != null) {
				if (!isInvitedModelExistInCheckedList(checkedGroupModel)) {
					LogUtils.i("group_id", checkedGroupModel.getGroupTitle());
					InvitedModel invitedModel = new InvitedModel();
					invitedModel.setCheckedGroupModel(checkedGroupModel);
					invitedList.add(0, invitedModel);
					updateList();
				}
			}
	}

	/**
	 * Returns true for null, so callers skip it. It also returns true when a user or group with
	 * the same non-empty id is already listed, and then shows a toast. An empty id never matches,
	 * and other types count as absent.
	 */
	private boolean isInvitedModelExistInCheckedList(Object object) {
		boolean isExist = false;
		if (object == null) {
			isExist = true;
		} else {
			if (object instanceof UserModel) {
				UserModel userModel = (UserModel) object;
				for (int i = 0; i < invitedList.size(); i++) {
					UserModel tempUserModel = invitedList.get(i).getCheckedUserModel();
					if (tempUserModel != null &&
							!TextUtils.isEmpty(userModel.getUserId())) {
						if (userModel.getUserId().equals(tempUserModel.getUserId())) {
							isExist = true;
							showToast("您已选该好友,请不要重复选择");
							break;
						}
					}
				}
			} else if (object instanceof GroupModel) {
				GroupModel groupModel = (GroupModel) object;
				for (int i = 0; i < invitedList.size(); i++) {
					GroupModel tempGroupModel = invitedList.get(i).getCheckedGroupModel();
					if (tempGroupModel != null &&
							!TextUtils.isEmpty(groupModel.getGroupId())) {
						if (groupModel.getGroupId().equals(tempGroupModel.getGroupId())) {
							isExist = true;
							showToast("您已选该群组,请不要重复选择");
							break;
						}
					}
				}
			}
		}
		return isExist;
	}

	/**
	 * Builds the comma-separated invitee ids. A set drops repeats. A group adds its own getUserId
	 * and every member id, but only if its member list is non-empty, and the add-button entry adds
	 * the host. The host is then filtered out. Example: user a, a group with id b and members c
	 * and a, and the add button give the set {a, b, c, host} and the string a,b,c in the set's
	 * order.
	 */
	private String getUserIds()
	{
		Set<String> stringSet = null;
		String retString = null;
		if (invitedList != null && invitedList.size() > 0) {
			stringSet = new HashSet<>();
			for (int i = 0; i < invitedList.size(); i++) {
				if(invitedList.get(i).getCheckedUserModel() !=  null) {
					stringSet.add(invitedList.get(i).getCheckedUserModel().getUserId());
				} else if (invitedList.get(i).getCheckedGroupModel() !=  null) {
					List<UserModel> userList = invitedList.get(i).getCheckedGroupModel().getContactUserList();
					if (userList != null && userList.size() > 0) {
						stringSet.add(invitedList.get(i).getCheckedGroupModel().getUserId());
						for (int j = 0; j < userList.size(); j++) {
							stringSet.add(userList.get(j).getUserId());
						}
					}
				}
				else
				{
					stringSet.add(UserManager.getInstance().getUser().getUserId());
				}
			}
		}
		if (stringSet != null) {
			StringBuffer stringBuffer = new StringBuffer();
			Iterator<String> iterator = stringSet.iterator();
			while (iterator.hasNext()) {
				String userId = iterator.next();
				if (!UserManager.getInstance().getUser().getUserId().equals(userId)) {
					stringBuffer.append(userId).append(",");
				}
			}
			retString = stringBuffer.toString();
			// With no ids left the result is "", otherwise the trailing comma is cut off.
			if (TextUtils.isEmpty(retString)) {
				retString = "";
			} else {
				retString = retString.substring(0, retString.length() - 1);
			}
		}

		Log.i("ids",retString);
		return retString;
	}

	private void invited(final MettingModel mettingModel) {
		new Thread() {
			@Override
			public void run() {
				invitedUserAndGroup(mettingModel);
			}
		}.start();
	}


	private void invitedUserAndGroup(MettingModel mettingModel) {
		for (int i = 0; i < invitedList.size(); i++) {
			// Group is checked before user, so an entry holding both is invited as a group; the
			// add-button entry holds neither and is skipped.
			if (invitedList.get(i).getCheckedGroupModel() != null) {
				invitedUrlToUserAndGroup(1, mettingModel, invitedList.get(i).getCheckedGroupModel());
			} else if (invitedList.get(i).getCheckedUserModel() != null) {
				invitedUrlToUserAndGroup(0, mettingModel, invitedList.get(i).getCheckedUserModel());
			}
		}
	}

	/**
	 * Type 0 sends a private message to the user's id and type 1 a group message to the group's
	 * id. The text is the join URL behind a fixed prefix, and the same text fills both string
	 * arguments after the message. Both callbacks are empty, so send results are not acted on.
	 */
	private void invitedUrlToUserAndGroup(int invitedType, MettingModel mettingModel, Object invitedObject) {
		if (mettingModel != null) {
			Conversation.ConversationType conversationType = Conversation.ConversationType.PRIVATE;
			String targetId = "";
			String content = "【入目】" + mettingModel.getJoin_url();
			if (invitedType == 0/*好友*/) {
				conversationType = Conversation.ConversationType.PRIVATE;
				targetId = ((UserModel) invitedObject).getUserId();
			} else if (invitedType == 1/*群组*/) {
				conversationType = Conversation.ConversationType.GROUP;
				targetId = ((GroupModel) invitedObject).getGroupId();
			}
			//将文本消息插入本地数据库，并发送给对方
			RongIMClient.getInstance().sendMessage(conversationType, targetId,
					TextMessage.obtain(content), content,
					content, new RongIMClient.SendMessageCallback() {
						@Override
						public void onSuccess(Integer integer) {

						}

						@Override
						public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {

						}

					}, null);
		}
	}

	}
