/*
 * Shows the signed-in user's friend list with starred friends first, plus buttons that open the
 * group and phone-contact screens. On each resume it asks RequestUtils for up to 1000 friends. The
 * reply arrives on a worker thread and is posted to the handler as a Message. There it is parsed,
 * sorted and copied into m_data, which the adapter reads. The sorted list also goes to
 * AddressBookManager. When signed out, onResume empties the list and both buttons only show a
 * toast.
 */
package alnovio.com.alnovio.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import alnovio.com.alnovio.R;
import alnovio.com.alnovio.activities.GroupActivity;
import alnovio.com.alnovio.activities.SystemContactActivity;
import alnovio.com.alnovio.activities.UserInfoActivity;
import alnovio.com.alnovio.adapters.UserCategoryAdapter;
import alnovio.com.alnovio.entry.model.UserListModel;
import alnovio.com.alnovio.entry.model.UserModel;
import alnovio.com.alnovio.interfaces.IContactsRequest;
import alnovio.com.alnovio.interfaces.IResponseListener;
import alnovio.com.alnovio.interfaces.ISubFragment;
import alnovio.com.alnovio.tool.AddressBookManager;
import alnovio.com.alnovio.tool.UserManager;
import alnovio.com.alnovio.tool.web.HttpResp;
import alnovio.com.alnovio.tool.web.RequestUtils;

/**
 * 通讯录页：好友列表（标星好友在前），以及群组和手机联系人两个入口。
 * 登录后每次 onResume 重新加载好友；未登录时两个入口提示先登录。
 */
public class AddressBookFragment extends Fragment implements ISubFragment, View.OnClickListener {

    private View view_root = null;
    private TextView tv_group = null;
    private TextView tv_systemContact = null;
    private ListView lv_friends = null;
    private UserCategoryAdapter adapter = null;
    private List<UserModel> m_data = new ArrayList<UserModel>();
    private IContactsRequest iContactsRequest;

    /**
     * 网络回调在后台线程，结果都发到这里再更新界面。
     */
    private Handler handler = new Handler() {
        // Runs on the looper of the thread that created the fragment, normally the main thread, so
        // list and toast updates here happen on that thread.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A reply can arrive after the fragment is detached, when getString would throw and
            // getActivity could be null, so such messages are dropped.
            if (!isAdded()) {
                return;
            }
            // 36893 carries the HttpResp from the success callback in loadFriends, and 36894 is
            // its no-reply signal; the two values only have to match loadFriends.
            if (msg.what == 36893) {
                HttpResp resp = (HttpResp) msg.obj;
                // errcode 1 means success; any other code shows the data text to the user.
                if (resp.getErrcode() == 1) {
                    UserListModel list = resp.parseData(UserListModel.class);
                    List<UserModel> users = new ArrayList<UserModel>();
                    // A null model or a null dataList becomes an empty list, so showFriends still
                    // runs and clears the stale rows.
                    if (list != null && list.getDataList() != null) {
                        users.addAll(list.getDataList());
                    }
                    showFriends(users);
                } else {
                    showToast(resp.getData());
                }
            } else if (msg.what == 36894) {
                showToast(getString(R.string.err_connect_failed));
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view_root = inflater.inflate(R.layout.fragment_address_book, container, false);
        // RequestUtils has no instance fields, so a new one per view shares nothing between
        // requests.
        iContactsRequest = new RequestUtils();
        tv_group = (TextView) view_root.findViewById(R.id.addressbook_group);
        tv_group.setOnClickListener(this);
        tv_systemContact = (TextView) view_root.findViewById(R.id.addressbook_system_contact);
        tv_systemContact.setOnClickListener(this);
        lv_friends = (ListView) view_root.findViewById(R.id.addressbook_list);
        // m_data is only cleared and refilled in place, never reassigned, and each change is
        // followed by notifyDataSetChanged.
        adapter = new UserCategoryAdapter(getActivity(), m_data);
        lv_friends.setAdapter(adapter);
        lv_friends.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                jumpToUserInfo(m_data.get(position));
            }
        });
        return view_root;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("app-onResume()", "AddressBookFragment");
        // Reloads on every resume while signed in, so coming back from another screen refreshes
        // the friends; when signed out, the old list is cleared at once.
        if (UserManager.getInstance().isLogin(getActivity())) {
            loadFriends();
        } else {
            m_data.clear();
            adapter.notifyDataSetChanged();
        }
    }

    private void loadFriends() {
        // The user id serves as the token. Page 1 with length 1000 fetches a single page, so
        // friends beyond the first 1000 are never requested.
        iContactsRequest.friendList(UserManager.getInstance().getUser().getUserId(), 1, 1000, new IResponseListener() {
            @Override
            public void doSuccefulResult(String tag, HttpResp httpResp) {
                Message message = Message.obtain();
                message.obj = httpResp;
                message.what = 36893;
                // The callback runs on the worker thread of RequestUtils, so the response is
                // passed to the handler instead of touching views here.
                handler.sendMessage(message);
            }

            @Override
            public void doFailedResult(String tag, Exception exception) {
                handler.sendEmptyMessage(36894);
            }
        });
    }

    /**
     * 标星好友排在前面（UserCategoryAdapter 的分组标题要这个顺序），其余保持服务器的顺序。
     * 整个列表也交给 AddressBookManager，发起会议和建群时从那里按 id 找选中的好友。
     */
    private void showFriends(List<UserModel> users) {
        // Collections.sort is stable, so only the starred key reorders. For example, stars
        // [0,1,2,1] map to keys [1,0,1,0] and give the order second, fourth, first, third.
        Collections.sort(users, new Comparator<UserModel>() {
            @Override
            public int compare(UserModel u1, UserModel u2) {
                int s1 = u1.getStar() == 1 ? 0 : 1;
                int s2 = u2.getStar() == 1 ? 0 : 1;
                return s1 - s2;
            }
        });
        // AddressBookManager gets the sorted list object itself, while m_data holds the same
        // entries in a separate list.
        AddressBookManager.getInstance().setFullAddressBook(users);
        m_data.clear();
        m_data.addAll(users);
        adapter.notifyDataSetChanged();
    }

    protected void showToast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    protected void jumpToUserInfo(UserModel user) {
        Intent i = new Intent(getActivity(), UserInfoActivity.class);
        Bundle b = new Bundle();
        b.putSerializable("user", user);
        i.putExtras(b);
        startActivity(i);
    }

    protected void jumpToGroup() {
        // Sign-in can change while this page stays open, so it is checked on each click.
        if (UserManager.getInstance().isLogin(getActivity())) {
            Intent i = new Intent(getActivity(), GroupActivity.class);
            i.putExtra("group_entry_flag_key", 8195);
            startActivity(i);
        } else {
            showToast(getString(R.string.err_need_login));
        }
    }

    protected void jumpToSystemContact() {
        if (UserManager.getInstance().isLogin(getActivity())) {
            Intent i = new Intent(getActivity(), SystemContactActivity.class);
            startActivity(i);
        } else {
            showToast(getString(R.string.err_need_login));
        }
    }

    /**
     * 切换到这一页时不做什么，刷新在 onResume 里。
     */
    @Override
    public void onSwitched() {

    }

    @Override
    public void onClick(View v) {
        // Compares view identity with the two buttons; clicks from any other view are ignored.
        if (v == tv_group) {
            jumpToGroup();
        } else if (v == tv_systemContact) {
            jumpToSystemContact();
        }
    }
}
