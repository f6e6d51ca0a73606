/*
 * Shows the user's groups in a pull-to-refresh list with a title filter, and acts on a tapped
 * group according to the int extra read in onCreate. Mode 8193 sends the string extra to the group
 * as a text message, 8194 posts the group on the EventBus and closes, and 8195 opens a group chat.
 * groupData is the list the adapter shows, while groupDataClone holds the last full server list
 * that searches filter. The list is fetched on every onResume and every pull. Replies, deletes and
 * the 4097, 4104 and 4105 messages are handled in uiHandler by their what codes, and uiHandler is
 * also given to the adapter and the delete dialog.
 */
package alnovio.com.alnovio.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

import alnovio.com.alnovio.R;
import alnovio.com.alnovio.entry.adapter.AdapterGroup;
import alnovio.com.alnovio.entry.model.GroupListModel;
import alnovio.com.alnovio.entry.model.GroupModel;
import alnovio.com.alnovio.interfaces.IContactsRequest;
import alnovio.com.alnovio.interfaces.IResponseListener;
import alnovio.com.alnovio.tool.UserManager;
import alnovio.com.alnovio.tool.web.HttpResp;
import alnovio.com.alnovio.tool.web.RequestUtils;
import alnovio.com.alnovio.views.DialogView;

/**
 * 
 * @Description: 通讯录-群组
 */
public class GroupActivity extends BaseActivity implements AdapterGroup.IUnReadMessageCount{

	private EditText et_search;
	private LinearLayout layout_create,layout_nocontent;
	private GroupSearchTask m_task;
	/**
	 * The adapter holds this very object, so it is only ever cleared and refilled, never replaced.
	 */
	private List<GroupModel> groupData = null;
	private List<GroupModel> groupDataClone = null;
	
	private PtrFrameLayout m_pullLayout = null;
	private ListView lv_group = null;
	private AdapterGroup adapterGroup = null;
	
	/**
	 * With the default 0, no branch in the item click handler matches and taps do nothing.
	 */
	private int paramFrom = 0;
	private String paramContent = null;

	private IContactsRequest iContactsRequest;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group);

		iContactsRequest = new RequestUtils();

		initTopPanel();
		
		Intent intent = getIntent();
		paramFrom = intent.getIntExtra("group_entry_flag_key", 0);
		paramContent = intent.getStringExtra("group_entry_content_key");
		// 8194: 选择群组, 8193: 分享到群组, 8195: 查看群组
		if(paramFrom==8194 
				|| paramFrom==8193) {
			updateTitle(getString(R.string.group_title2));
		} else if(paramFrom==8195){
			updateTitle(getString(R.string.group_title));
		}

		et_search = (EditText) findViewById(R.id.group_search);
		et_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence text, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence text, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable text) {
				doSearch(text.toString());
			}
		});
		layout_create = (LinearLayout) findViewById(R.id.group_layout_create);
		layout_create.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				jumpToCreateGroupPage();
			}
		});
		
		// The header is a plain 50 dp TextView showing the refreshing text rather than a library
		// header.
		m_pullLayout = (PtrFrameLayout) findViewById(R.id.group_pull_layout);
		TextView tv = new TextView(this);
		tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(50)));
		tv.setTextColor(Color.DKGRAY);
		tv.setText(getString(R.string.refreshing));
		tv.setGravity(Gravity.CENTER);
		// The header takes 1500 ms to close after refreshComplete().
		m_pullLayout.setDurationToCloseHeader(1500);
		m_pullLayout.setHeaderView(tv);
		m_pullLayout.setPtrHandler(new PtrHandler() {

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// A pull only starts a refresh when the list cannot scroll further up.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// A pull uses the same loader as onResume; refreshComplete in uiHandler ends it.
				loadGroupList();
			}
		});
		
		lv_group = (ListView) findViewById(R.id.group_list);
		lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// position indexes groupData, the filtered list, so a tap in search results maps
				// to the group on screen.
				if(paramFrom==8193){
					loading();
					// paramContent is passed as the message text and also as the two string
					// arguments. Both callbacks close the screen, so a failed invite still leaves
					// it.
					RongIMClient.getInstance().sendMessage(Conversation.ConversationType.GROUP,
							groupData.get(position).getGroupId(),
							TextMessage.obtain(paramContent), paramContent,
							paramContent, new RongIMClient.SendMessageCallback() {
								@Override
								public void onSuccess(Integer integer) {
									showToast("邀请成功");
									dismissLoading();
									GroupActivity.this.finish();
								}

								@Override
								public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
									showToast("邀请失败");
									dismissLoading();
									GroupActivity.this.finish();
								}
							}, null);
				} else if(paramFrom==8194){
					onGroupSelected(groupData.get(position));
				}else if (paramFrom==8195){
					startGroupChat(groupData.get(position));
				}
			}

		});
		layout_nocontent = (LinearLayout) findViewById(R.id.group_layout_nocontent);
		
		// Both fields are still null on a first onCreate, so these create the lists the adapter
		// and the search use.
		if (groupData == null) {
			groupData = new ArrayList<GroupModel>();
		}
		
		if (groupDataClone == null) {
			groupDataClone = new ArrayList<GroupModel>();
		}
		
		adapterGroup = new AdapterGroup(this, groupData, uiHandler, getScreenWidth());
		adapterGroup.setUnReadMessageCount(this);
		lv_group.setAdapter(adapterGroup);
	}

	private void startGroupChat(GroupModel data){
		// If the RongIM instance is null, the tap does nothing.
		if(RongIM.getInstance()!=null) {
			RongIM.getInstance().startGroupChat(GroupActivity.this, data.getGroupId(), data.getGroupTitle());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs only once a full list exists. The unread counts are fetched on a background thread,
		// and message 1234 then redraws the list on the UI thread.
		if((groupDataClone!=null) && (groupDataClone.size()>0)){
			new Thread(){
				public void run() {
					for(int i=0; i<groupDataClone.size(); i++){
						RongIM.getInstance().getRongIMClient().
						getUnreadCount(Conversation.ConversationType.GROUP, groupDataClone.get(i).getGroupId());
					}
					uiHandler.sendEmptyMessage(1234);
				};
			}.start();
		}
		
		loadGroupList();
	}
	
	@Override
	protected void onTopLeftBtnClickHandler() {
		finish();
	}
	
	/**
	 * 执行搜索
	 * 
	 * @param keyword 搜索关键字
	 */
	private void doSearch(String keyword) {
		// cancel(false) lets a running search finish, but a cancelled AsyncTask skips
		// onPostExecute, so an older search cannot overwrite a newer one.
		if (m_task != null) {
			m_task.cancel(false);
		}
		m_task = new GroupSearchTask();
		m_task.execute(new String[] { keyword });
	}
	
	/**
	 * 请求群组列表
	 */
	private void loadGroupList(){
		// When not logged in, the pull indicator is stopped and no request is sent.
		if(UserManager.getInstance().isLogin(this)==false){
			m_pullLayout.refreshComplete();
			return;
		}
		
		iContactsRequest.groupList(UserManager.getInstance().getUser().getUserId(),
				0, 1000, new IResponseListener() {
					
					@Override
					public void doSuccefulResult(String tag, HttpResp httpResp) {
						Message message = Message.obtain();
						message.obj = httpResp;
						message.what = 36879;
						uiHandler.sendMessage(message);
					}

					@Override
					public void doFailedResult(String tag, Exception ex) {
						uiHandler.sendEmptyMessage(36880);
					}
				});
	}
	
	/**
	 * 跳转创建群组
	 */
	private void jumpToCreateGroupPage() {
		Intent intent = new Intent(GroupActivity.this, GroupCreateActivity.class);
		startActivityForResult(intent, 1);
	}

	/**
	 * 选中某个群组
	 * 
	 * @param data 群组
	 */
	private void onGroupSelected(GroupModel data) {
		// 发送事件
		EventBus.getDefault().post(data);

		// 关闭当前界面
		if(InvitedFriendListActivity.invitedFriendListActivity!=null){
			InvitedFriendListActivity.invitedFriendListActivity.finish();
		}
		finish();
	}

	@Override
	public void getUnReadMessageCount(int count) {

	}

	@Override
	protected void uiHandler(Message msg) {
		super.uiHandler(msg);
		if (msg.what == 1234) {
			adapterGroup.notifyDataSetChanged();
			return;
		}
		
		// 群组列表请求返回
		if (msg.what == 36879) {
			// Called for any reply, including an empty one, so the pull indicator always stops.
			m_pullLayout.refreshComplete();
			m_pullLayout.setVisibility(View.VISIBLE);
			layout_nocontent.setVisibility(View.GONE);
			
			HttpResp resp = (HttpResp) msg.obj;
			if (resp != null) {
				GroupListModel listModel = resp.parseData(GroupListModel.class);
				// A non-empty reply refills groupData and replaces the full list, so a search
				// running on the old one is not changed under it. An empty or unparsable reply
				// clears only groupData and shows the no-content view over the list.
				if (listModel != null && listModel.getDataList().size() > 0) {
					groupData.clear();
					groupData.addAll(listModel.getDataList());
					groupDataClone = new ArrayList<GroupModel>(listModel.getDataList());
					adapterGroup.notifyDataSetChanged();
				} else {
					groupData.clear();
					adapterGroup.notifyDataSetChanged();
					m_pullLayout.setVisibility(View.VISIBLE);
					layout_nocontent.setVisibility(View.VISIBLE);
				}
			} else {
				groupData.clear();
				adapterGroup.notifyDataSetChanged();
				m_pullLayout.setVisibility(View.VISIBLE);
				layout_nocontent.setVisibility(View.VISIBLE);
			}
			
			return;
		}
		
		// 群组列表请求失败
		if (msg.what == 36880) {
			// Unlike an empty reply, a failure hides the list entirely and shows only the
			// no-content view.
			m_pullLayout.refreshComplete();
			m_pullLayout.setVisibility(View.GONE);
			layout_nocontent.setVisibility(View.VISIBLE);
			showToast(getString(R.string.err_group_list));
			return;
		}

		if(msg.what == 4097){
			// arg1 carries a position into groupData as it stands when the message is handled.
			deleteGroupById(msg.arg1);
		} else if(msg.what==36883){
			// The deleted group (obj) leaves both lists, wherever a search has put it since the
			// delete started.
			this.groupData.remove(msg.obj);
			groupDataClone = new ArrayList<GroupModel>(groupDataClone);
			groupDataClone.remove(msg.obj);
			adapterGroup.notifyDataSetChanged();
			dismissLoading();
		} else if(msg.what==36884){
			showToast("删除失败");
			dismissLoading();
		} else if(msg.what== 4104){
			int index = msg.arg1;
			Intent intent = new Intent(this, GroupMembersActivity.class);
			 // The index is used on groupData, the possibly filtered list, not the full one.
			 intent.putExtra("group", this.groupData.get(index));
			 startActivity(intent);
		}
		
		if(msg.what==4105){
			int index = msg.arg1;
			// Deletion waits for this confirmation dialog, which is given the index and uiHandler
			// unchanged.
			DialogView.initMakesureDeleteByPositionDialog(this, uiHandler,
					index, getScreenWidth(), "确定要删除该群组吗");
		} else if(msg.what==4106){
			
		}
		
	}
	
	/**
	 * position indexes groupData at call time; the group is returned in obj so the success handler
	 * can remove it.
	 */
	private void deleteGroupById(final int position){
		loading();
		// The group is fetched before the request so the success message carries the object
		// itself, not only a position that a later search could shift.
		final GroupModel group = this.groupData.get(position);
		iContactsRequest.deleteGroup(UserManager.getInstance().getUser().getUserId(),
				group.getGroupId(), new IResponseListener() {
			
			@Override
			public void doSuccefulResult(String tag, HttpResp httpResp) {
				Message message = Message.obtain();
				message.arg1 = position;
				message.obj = group;
				message.what = 36883;
				uiHandler.sendMessage(message);
			}

			@Override
			public void doFailedResult(String tag, Exception ex) {
				uiHandler.sendEmptyMessage(36884);
			}
		});
	}

	/**
	 * 搜索任务
	 * 
	 * @Description: 搜索群组
	 */
	private class GroupSearchTask extends AsyncTask<String, Integer, List<GroupModel>> {

		@Override
		protected List<GroupModel> doInBackground(String... params) {
			// The keyword is trimmed, so a blank one returns groupDataClone itself and
			// onPostExecute copies the whole list back in.
			String key = params[0].trim();
			List<GroupModel> result = null;
			if (key.equals("")==true) {
				result = groupDataClone;
			} else {
				result = new ArrayList<GroupModel>();
				for (int i = 0; i < groupDataClone.size(); i++) {
					GroupModel group = groupDataClone.get(i);
					// Matches a case-sensitive substring of the title; for example, key "ab"
					// matches "xabc" but not "XABc".
					if (group.getGroupTitle().contains(key)==true) {
						result.add(group);
					}
				}
			}

			return result;
		}

		@Override
		protected void onPostExecute(List<GroupModel> result) {
			// A search with no matches shows an empty list.
			if (result != null) {
				// Copying with clear and addAll keeps groupData the adapter's own object, even
				// when result is groupDataClone.
				groupData.clear();
				groupData.addAll(result);
				adapterGroup.notifyDataSetChanged();
			}
		}
	}

}
