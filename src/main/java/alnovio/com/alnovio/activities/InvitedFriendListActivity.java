/*
 * Lets the user pick one friend. It fetches the friend list through IContactsRequest, shows it in
 * a pull-to-refresh list and filters it as the search text changes. friendList is the instance
 * bound to UserAdapter and is refilled in place, while friendListClone holds the full fetched list
 * that searches run against. A tap returns the friend's id under "userid" with result code 1 and
 * finishes. In "invited" mode a group row also opens GroupActivity.
 */
package alnovio.com.alnovio.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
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

import java.util.ArrayList;
import java.util.List;

import alnovio.com.alnovio.R;
import alnovio.com.alnovio.adapters.UserAdapter;
import alnovio.com.alnovio.entry.model.UserListModel;
import alnovio.com.alnovio.entry.model.UserModel;
import alnovio.com.alnovio.interfaces.IContactsRequest;
import alnovio.com.alnovio.interfaces.IResponseListener;
import alnovio.com.alnovio.tool.AddressBookManager;
import alnovio.com.alnovio.tool.UserManager;
import alnovio.com.alnovio.tool.web.HttpResp;
import alnovio.com.alnovio.tool.web.RequestUtils;

/**
 * 好友列表
 */
public class InvitedFriendListActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Holds the most recently created instance, overwritten on each onCreate and cleared when it
	 * is destroyed.
	 */
	public  static InvitedFriendListActivity invitedFriendListActivity = null;

	//跳转页面的标识
	private String flag = null;
	//布局
	private EditText et_search = null;
	private ListView lv_friend = null;
	private LinearLayout layout_group = null;
	private PtrFrameLayout pull_layout = null;
	private LinearLayout layout_nodata = null;
	//数据源
	private List<UserModel> friendList = null;
	private List<UserModel> friendListClone = null;
	//适配器
	private UserAdapter adapter = null;
	private IContactsRequest iContactsRequest;
	//检索用的线程
	private SearchTask searchTask = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invitedfirend);
		iContactsRequest = new RequestUtils();
		invitedFriendListActivity = this;
		//顶部栏目条
		initTopPanel();
		//获取跳转页面的标识
		flag = getIntent().getStringExtra("flag");
		//体干部分
		layout_group = (LinearLayout)findViewById(R.id.invitedfriend_group);
		layout_group.setOnClickListener(this);
		// Only "invited" and "createGroup" set the title and the group-row visibility; other flags
		// leave the layout defaults.
		if ("invited".equals(flag)) {
			updateTitle("邀请好友");
			layout_group.setVisibility(View.VISIBLE);
		}else if ("createGroup".equals(flag)) {
			updateTitle("添加好友");
			layout_group.setVisibility(View.GONE);
		}
		et_search = (EditText)findViewById(R.id.invitedfriend_search);
		et_search.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Every edit starts a new search.
				doSearch(s.toString());
			}
		});
		lv_friend = (ListView)findViewById(R.id.invitedfriend_list);
		pull_layout = (PtrFrameLayout)findViewById(R.id.invitedfriend_pulllayout);
		//设置下拉可以刷新
		TextView tv = new TextView(this);
		tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,dp2px(50)));
		tv.setTextColor(Color.DKGRAY);
		tv.setText(getString(R.string.refreshing));
		tv.setGravity(Gravity.CENTER);
		// The header is a 50dp text view and takes 1500 ms to close once the refresh completes.
		pull_layout.setDurationToCloseHeader(1500);
		pull_layout.setHeaderView(tv);
		pull_layout.setPtrHandler(new PtrHandler() 
		{
			
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				// A pull is allowed only when the library's default check finds the content cannot
				// scroll further up.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
			
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// A pull reloads from the server, and uiHandler ends the refresh on both success
				// and failure.
				loadList();
			}
		});

		layout_nodata = (LinearLayout)findViewById(R.id.invitedfriend_nocontentlayout);
		//数据源
		if (friendList == null) {
			friendList = new ArrayList<UserModel>();
		}
		if (friendListClone == null) {
			friendListClone = new ArrayList<UserModel>();
		}
		//设置适配器源
		adapter = new UserAdapter(this, friendList);
		// The adapter keeps this friendList instance, so later updates must clear and refill it
		// rather than replace it.
		lv_friend.setAdapter(adapter);
		lv_friend.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id)
			{
				// The position indexes friendList, the currently filtered list, so the tapped row
				// maps to the user shown.
				UserModel userModel = friendList.get(position);
				if (userModel != null) {
					onItemSelectedHandler(userModel);
				}
			}	
		});
		//加载数据
		loadList();
	}
	private void doSearch(String str) {
		if (searchTask != null) {
			// cancel(false) does not interrupt a running search, but a cancelled AsyncTask skips
			// onPostExecute, so an older query cannot overwrite newer results.
			searchTask.cancel(false);
		}
		searchTask = new SearchTask();
		searchTask.execute(str);
	}
	//加载数据
	private void loadList() {
		// The callback turns the outcome into message 36893, with the response in obj, or 36894 on
		// failure, both handled by uiHandler.
		iContactsRequest.friendList(UserManager.getInstance().getUser().getUserId(), 1,
				1000, new IResponseListener() {
			@Override
			public void doSuccefulResult(String tag, HttpResp httpResp) {
				Message message = Message.obtain();
				message.what = 36893;
				message.obj = httpResp;
				uiHandler.sendMessage(message);

			}

			@Override
			public void doFailedResult(String tag, Exception e) {
				uiHandler.sendEmptyMessage(36894);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (invitedFriendListActivity == this) {
			invitedFriendListActivity = null;
		}
	}

	@Override
	protected void onTopLeftBtnClickHandler() {
		finish();
	}
	/**
	 * 列表点击处理：返回选中好友的id
	 */
	private void onItemSelectedHandler(UserModel userModel) {
		Intent intent = new Intent();
		intent.putExtra("userid",userModel.getUserId());
		// HostConfActivity's onActivityResult reads this result code 1 and the id.
		setResult(1, intent);
		finish();
	}

	private void toSelectedGroup()
	{
		Intent intent = new Intent();
		intent.setClass(this, GroupActivity.class);
		intent.putExtra("group_entry_flag_key",8194);
		intent.putExtra("group_entry_content_key", "");
		// Started without a result request, so nothing comes back from GroupActivity through
		// onActivityResult here.
		startActivity(intent);
	}

	//检索
	private class SearchTask extends AsyncTask<String,Integer, List<UserModel>>
	{
		@Override
		protected List<UserModel> doInBackground(String... params) 
		{
			// A query that is blank after trimming returns the whole friendListClone, restoring
			// the full list.
			String str = params[0].trim();
			if (str.equals("")) {
				return friendListClone;
			}
			List<UserModel> temps = new ArrayList<>();
			// Each friend is matched by case-sensitive substring: on the remark if there is one,
			// else on the nick name, and in every case on the phone. Example: a friend with remark
			// "Tom" and nick name "Jerry" does not match "Jer" unless the phone contains it.
			for (UserModel userModel : friendListClone) {
				if (!TextUtils.isEmpty(userModel.getContactRemarks())) {
					if (userModel.getContactRemarks().contains(str) || userModel.getPhone().contains(str)) {
						temps.add(userModel);
					}
				} else if (!TextUtils.isEmpty(userModel.getNick_name())) {
					if (userModel.getNick_name().contains(str)|| userModel.getPhone().contains(str)) {
						temps.add(userModel);
					}
				}else {
					if (userModel.getPhone().contains(str)) {
						temps.add(userModel);
					}
				}
			}
			return temps;
		}
		@Override
		protected void onPostExecute(List<UserModel> result) 
		{
			if (result != null) {
				// A query with no matches shows an empty list.
				friendList.clear();
				friendList.addAll(result);
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == layout_group) {
			toSelectedGroup();
		}
	}
	@Override
	protected void uiHandler(Message msg) {
		super.uiHandler(msg);
		if (msg.what == 36893) {
			// The header closes on both outcomes.
			pull_layout.refreshComplete();
			HttpResp httpResp = (HttpResp) msg.obj;
			if (httpResp != null && httpResp.getErrcode() == 1) {
				UserListModel userListModel = httpResp.parseData(UserListModel.class);
				if (userListModel != null && userListModel.getDataList() != null
						&& userListModel.getDataList().size() > 0) {
					// friendList is refilled in place, keeping the instance passed to the adapter;
					// the full list is replaced, so a search running on it is not changed under
					// it. An errcode other than 1 leaves them untouched.
					friendList.clear();
					friendList.addAll(userListModel.getDataList());
					friendListClone = new ArrayList<UserModel>(userListModel.getDataList());
					// The full list is also stored in AddressBookManager, where HostConfActivity
					// looks up the returned id.
					AddressBookManager.getInstance().setFullAddressBook(friendList);
					layout_nodata.setVisibility(View.GONE);
				} else {
					// A successful but empty response clears both lists and shows the no-data
					// view.
					friendList.clear();
					friendListClone = new ArrayList<UserModel>();
					layout_nodata.setVisibility(View.VISIBLE);
				}
				adapter.notifyDataSetChanged();
			}

		} else if (msg.what == 36894) {
			// On failure the previous list is kept and the no-data view is shown.
			pull_layout.refreshComplete();
			layout_nodata.setVisibility(View.VISIBLE);
		}
	}
}
