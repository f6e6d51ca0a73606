/*
 * Shows the signed-in user's meetings in a list with pull-to-refresh and load-more, and lets the
 * user join by a typed or copied code, host, schedule, log in or register. Long-pressing a meeting
 * the user created asks before deleting it. Server callbacks never touch views directly: each
 * posts a Message with a numeric code to the shared handler, which updates m_data, the adapter and
 * the refresh and empty-state views on the handler's thread. pageNumber is shared by all list
 * loads: refresh, onResume and a successful delete reset it to 1, onLoad increments it, and the
 * handler clears m_data only for page-1 replies. The Zoom SDK is initialised in onCreate; the
 * meeting listener is registered once that succeeds, and both start and join give up with a toast
 * while the SDK is not initialised.
 */
package alnovio.com.alnovio.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.UMShareAPI;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import us.zoom.sdk.MeetingOptions;
import us.zoom.sdk.MeetingService;
import us.zoom.sdk.MeetingServiceListener;
import us.zoom.sdk.ZoomSDK;
import us.zoom.sdk.ZoomSDKInitializeListener;

import alnovio.com.alnovio.R;
import alnovio.com.alnovio.activities.AppointmentActivity;
import alnovio.com.alnovio.activities.HostConfActivity;
import alnovio.com.alnovio.activities.LoginActivity;
import alnovio.com.alnovio.activities.RegisterActivity;
import alnovio.com.alnovio.adapters.MettingAdapater;
import alnovio.com.alnovio.entry.EntryConference;
import alnovio.com.alnovio.entry.model.MettingListModel;
import alnovio.com.alnovio.entry.model.MettingModel;
import alnovio.com.alnovio.interfaces.IMettingRequest;
import alnovio.com.alnovio.interfaces.IResponseListener;
import alnovio.com.alnovio.interfaces.ISubFragment;
import alnovio.com.alnovio.interfaces.IUserRequest;
import alnovio.com.alnovio.tool.ClipboardUtils;
import alnovio.com.alnovio.tool.SettingManager;
import alnovio.com.alnovio.tool.UserManager;
import alnovio.com.alnovio.tool.web.HttpResp;
import alnovio.com.alnovio.tool.web.RequestUtils;
import alnovio.com.alnovio.views.DialogView;
import alnovio.com.alnovio.views.LoadMoreListView;

/**
 * Home screen fragment that lists the user's meetings in pages, starts and joins them through the
 * Zoom SDK, and opens scheduling or deletes them through the server. It also listens for SDK
 * initialisation and meeting events.
 */
public class MainFragment extends Fragment implements ISubFragment,ZoomSDKInitializeListener,MeetingServiceListener,View.OnClickListener,LoadMoreListView.OnLoadListener
{
    private View view_root = null;
    private ImageView iv_joinMetting = null;
    private ImageView iv_hostMetting = null;
    private ImageView iv_appointmentMetting = null;
    private EditText et_mettingCode = null;
    /**
     * Created in onCreateView as a RequestUtils; it serves the list, delete and
     * meeting-status-sync calls.
     */
    private IMettingRequest iMettingRequest;
    private LoadMoreListView lv_mettingList = null;
    private MettingAdapater adapter;
    /**
     * One-based page index; requestMettingList asks for pages of 10.
     */
    private int pageNumber = 1;
    private LinearLayout layout_noData;
    private PtrFrameLayout m_pullLayout = null;
    private LinearLayout layout_noLogin = null;
    private TextView tv_login = null;
    private TextView tv_register = null;
    /**
     * Timestamps of the last "need input", "wrong format" or "need login" toast for the join, host
     * and appointment buttons. Each button shows its toast at most once per 3000 ms. Starting at 0 lets the first
     * press always show one.
     */
    private long joinToastTime = 0;
    private long hostToastTime = 0;
    private long appointmentToastTime = 0;
    /**
     * Given to the adapter at creation and afterwards only cleared or appended to. The long-click
     * listener looks up rows in it by list position.
     */
    private List<MettingModel> m_data = new ArrayList<MettingModel>();
    private UMShareAPI mShareAPI;
    /**
     * Digits found on the clipboard at onResume. When exactly 10 long they trigger the tip dialog;
     * message 4099 joins with them and 4100 discards them.
     */
    String clipboardCode = null;
    /**
     * Wall-clock milliseconds, compared with the *ToastTime fields to throttle toasts.
     */
    private long getCurrentSystemTime()
    {
        return System.currentTimeMillis();
    }

    /**
     * A no-argument Handler binds to the Looper of the thread that builds the fragment, so work
     * posted from request callbacks runs there.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A reply that arrives after the fragment has left its activity has nothing to update.
            if (getActivity() == null) return;
            // Message 4097 carries the MettingModel to delete; its id goes in the third argument
            // of deleteConf, which is named mettingCode.
            if(msg.what == 4097){
                MettingModel metting = (MettingModel)msg.obj;
                deleteConf(UserManager.getInstance().getUser().getUserId(),metting.getMeetingId(),metting.getId());
            }else if(msg.what == 4099){
                // The code is used only if it is still 10 characters long. Afterwards both the
                // field and the system clipboard are emptied, so the same code is not offered
                // again on the next onResume.
                if(!TextUtils.isEmpty(clipboardCode)) {
                    if (clipboardCode.length() == 10) {
                        joinMettingByCode(clipboardCode);
                        clipboardCode = "";
                        ClipboardUtils.clipCopy("",getActivity());
                    }
                }
            }else if(msg.what == 4100){
                // Discards the clipboard code without joining, and empties the clipboard the same
                // way.
                clipboardCode  = "";
                ClipboardUtils.clipCopy("",getActivity());
            }
            else if(msg.what == 36877){
                // Message 36877 is the list reply from requestMettingList; both the pull header
                // and the load-more footer are stopped before the result is looked at.
                m_pullLayout.refreshComplete();
                lv_mettingList.onLoadComplete();
                HttpResp resp = (HttpResp)msg.obj;
                if(resp != null) {
                    MettingListModel list = resp.parseData(MettingListModel.class);
                    // A non-empty page replaces the list on page 1 and is appended otherwise.
                    // analysisData reorders only within one page, so running meetings lead each
                    // page, not the whole list: page 1 [waiting A, running B] and page 2 [running
                    // C] give B, A, C.
                    if (list != null && list.getDataList().size() > 0) {
                        layout_noData.setVisibility(View.GONE);
                        if (pageNumber == 1) {
                            m_data.clear();
                        }
                        m_data.addAll(analysisData(list.getDataList()));
                        lv_mettingList.setResultSize(list.getDataList().size(), true);
                        updateList();
                    } else {

                        // An empty page shows the no-data view only on page 1; an empty later page
                        // keeps the rows already shown.
                        if (pageNumber == 1) {
                            m_data.clear();
                            layout_noData.setVisibility(View.VISIBLE);
                        }
                        updateList();
                        lv_mettingList.setResultSize(0, true);
                    }
                }else {
                    // A null response is handled like an empty one. On page 1 the adapter is
                    // refreshed directly, since updateList, which also installs the click
                    // delegates, is not called here.
                    if (pageNumber == 1) {
                        m_data.clear();
                        adapter.notifyDataSetChanged();
                        lv_mettingList.setResultSize(0, true);
                        layout_noData.setVisibility(View.VISIBLE);
                    }else {
                        lv_mettingList.setResultSize(0, true);
                    }
                }
            }else if(msg.what == 36878){
                // Message 36878 is the failed list request; the no-data view appears only when
                // page 1 failed.
                m_pullLayout.refreshComplete();
                lv_mettingList.onLoadComplete();
                if(pageNumber==1){
                    layout_noData.setVisibility(View.VISIBLE);
                }
                lv_mettingList.setResultSize(0, true);
            }else if(msg.what == 36875){
                // Message 36875 is a successful delete; reloading from page 1 makes the removed
                // row disappear.
                showToast(getActivity().getString(R.string.delete_conf_success));
                pageNumber  = 1;
                requestMettingList();
            }else if(msg.what == 36876){
                showToast(getActivity().getString(R.string.err_delete_conf));
            }
            else if(msg.what == 36912){
                // Message 36912 carries one meeting's HttpResp. A join is tried only when errcode
                // is 1 and the parsed model has a non-empty id; every other case shows a toast.
                HttpResp httpResp = (HttpResp)msg.obj;
                if(httpResp != null){
                    if(httpResp.getErrcode()==1){
                        MettingModel mettingModel  = httpResp.parseData(MettingModel.class);
                        if(mettingModel!=null){
                            if(!TextUtils.isEmpty(mettingModel.getId())){
                                // 会议进行中可直接加入，否则只有创建者能进入
                                if(mettingModel.getStatus() == 1){
                                    joinMettingByCode(mettingModel.getId());
                                }else {
                                    // For a meeting that is not running, only its creator, matched
                                    // by user id, may join; everyone else gets the waiting toast.
                                    if(!TextUtils.isEmpty(UserManager.getInstance().getUser().getUserId()) && mettingModel.getCreateUserId().equals(UserManager.getInstance().getUser().getUserId()))
                                        joinMettingByCode(mettingModel.getId());
                                    else showToast("等待主持人进入会议");
                                }
                            }else {
                                //会议码不正确
                                showToast("请输入正确的会议号码");
                            }
                        }else {
                            // When the response cannot be parsed as a MettingModel, its raw data
                            // string is shown instead.
                            showToast(httpResp.getData());
                        }
                    }else {
                        showToast("请输入正确的会议号码");
                    }
                }else {
                    showToast("请输入正确的会议号码");
                }
                // Both 36912 and 36913 close the loading dialog whatever the outcome.
                dismissLoading();
            }else if(msg.what == 36913){
                    showToast("请输入正确的会议号码");
                dismissLoading();
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a fresh creation the SDK is initialised, and the listener is added later in
        // onZoomSDKInitializeResult. On a restore from saved state, initialize is not called and
        // the listener is registered at once.
        if (savedInstanceState == null)
        {
            ZoomSDK zoomSDK = ZoomSDK.getInstance();
            zoomSDK.initialize(getActivity(), "YOUR_ZOOM_APP_KEY", "YOUR_ZOOM_APP_SECRET", "www.zoomus.cn", this);
        }
        else
        {
            registerMeetingServiceListener();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // mShareAPI receives every activity result and is passed to the invite dialog.
        mShareAPI = UMShareAPI.get(getActivity());
        view_root = inflater.inflate(R.layout.fragment_main, container, false);
        iMettingRequest = new RequestUtils();
        et_mettingCode = (EditText)view_root.findViewById(R.id.main_input_conf);
        iv_joinMetting = (ImageView)view_root.findViewById(R.id.main_joinmetting);
        iv_joinMetting.setOnClickListener(this);
        iv_hostMetting = (ImageView)view_root.findViewById(R.id.main_hostmetting);
        iv_hostMetting.setOnClickListener(this);
        iv_appointmentMetting = (ImageView)view_root.findViewById(R.id.main_appointmentmetting);
        iv_appointmentMetting.setOnClickListener(this);
        lv_mettingList = (LoadMoreListView)view_root.findViewById(R.id.main_list);
        lv_mettingList.setOnLoadListener(this);
        // The list starts with a result size of 0 and false, before any page has loaded.
        lv_mettingList.setResultSize(0, false);
        lv_mettingList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Position m_data.size() lies past the last meeting and is ignored. Only meetings
                // whose creator id equals the current user's id open the delete dialog, and
                // returning false leaves the long press unconsumed.
                if(position!=m_data.size()){
                    MettingModel metting = m_data.get(position);
                    if(metting.getCreateUserId().equals(UserManager.getInstance().getUser().getUserId())){
                        showDeleteDialog(metting,handler);
                    }
                }
                return false;
            }
        });
        adapter = new MettingAdapater(getActivity(),m_data);
        lv_mettingList.setAdapter(adapter);

        m_pullLayout = (PtrFrameLayout)view_root.findViewById(R.id.main_pull_layout);
        TextView v = new TextView(getActivity());
        // The refresh header is 50 dp tall; at density 3.0 that is (int)(150 + 0.5) = 150 px.
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(50)));
        v.setTextColor(Color.DKGRAY);
        v.setText(getString(R.string.refreshing));
        v.setGravity(Gravity.CENTER);
        // The header takes 1500 ms to close.
        m_pullLayout.setDurationToCloseHeader(1500);
        m_pullLayout.setHeaderView(v);
        m_pullLayout.setPtrHandler( new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts only when the content can be pulled down, as PtrDefaultHandler
                // judges it; each refresh reloads from page 1.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                pageNumber = 1;
                requestMettingList();
            }
        });
        layout_noLogin = (LinearLayout)view_root.findViewById(R.id.main_group_unlogin);
        tv_login = (TextView)view_root.findViewById(R.id.main_login);
        tv_login.setOnClickListener(this);
        tv_register = (TextView)view_root.findViewById(R.id.main_register);
        tv_register.setOnClickListener(this);
        layout_noData = (LinearLayout)view_root.findViewById(R.id.main_nodata);
        return view_root;
    }
    /**
     * The handler passed in is this fragment's, whose 4097 branch performs the delete.
     */
    public void showDeleteDialog(MettingModel metting,Handler handler){
        DialogView.initMakesureDeleteDialog(getActivity(),handler,metting,getScreenWidth());
    }
    /**
     * Both outcomes are only posted to the handler (36875 or 36876), so toasts and the reload
     * happen on the handler's thread.
     */
    private void deleteConf(String userId,String mettingId,String mettingCode){
        iMettingRequest.deleteMetting(userId, mettingId, mettingCode, new IResponseListener() {
            @Override
            public void doSuccefulResult(String tag, HttpResp httpResp) {
                handler.sendEmptyMessage(36875);
            }

            @Override
            public void doFailedResult(String tag, Exception exception) {
                handler.sendEmptyMessage(36876);
            }
        });
    }
    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 50 dp at density 2.625 gives
     * 131.25 + 0.5 = 131.75, which becomes 131.
     */
    public int dp2px(float dp) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) getActivity()
                .getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        float scale = dm.density;
        return (int) (dp * scale + 0.5f);
    }
    /**
     * Width of the default display in pixels, taken from Display.getWidth and handed to the
     * dialogs.
     */
    private int getScreenWidth()
    {
        WindowManager wm = (WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getWidth();
    }
    @Override
    public void onResume() {
        super.onResume();
        Log.i("app-onResume()","MainFragment");
        // Login is checked on every resume, so coming back signed in from LoginActivity shows the
        // list and reloads page 1, while signed out shows the login/register group.
        if(UserManager.getInstance().isLogin(getActivity())) {
            m_pullLayout.setVisibility(View.VISIBLE);
            layout_noLogin.setVisibility(View.GONE);
            pageNumber =1;
            requestMettingList();
        }
        else {
            m_pullLayout.setVisibility(View.GONE);
            layout_noLogin.setVisibility(View.VISIBLE);
        }
        // getNumber joins every 10-digit run. A clipboard holding 12345678901 yields 1234567890
        // (length 10, dialog shown), while two codes yield 20 digits and no dialog.
        clipboardCode = getNumber(ClipboardUtils.getText(getActivity()));
        if (clipboardCode.length() == 10) {
            DialogView.initMettingTipDialog(getActivity(), handler, getScreenWidth());
        }
    }

    private void switchToLogin(){
        Intent i = new Intent(getActivity(), LoginActivity.class);
        startActivity(i);

    }
    private void switchToRegister(){
        Intent i = new Intent(getActivity(), RegisterActivity.class);
        startActivity(i);

    }
    /**
     * When signed out, the need-login toast is throttled by hostToastTime. When signed in,
     * HostConfActivity opens with request code 2, whose result onActivityResult turns into a
     * meeting start.
     */
    private void switchToHost()
    {
        if (!UserManager.getInstance().isLogin(getActivity()))
        {
            long time = getCurrentSystemTime();
            if(time-hostToastTime>3000){
                hostToastTime = time;
                showToast(getString(R.string.err_need_login));
            }
        }
        else
        {
            Intent i = new Intent(getActivity(), HostConfActivity.class);
            startActivityForResult(i,2);
        }

    }
    /**
     * Uses the same throttled need-login toast as hosting, with its own timestamp. Scheduling is
     * started without waiting for a result.
     */
    private void switchToAppointment()
    {
        if (!UserManager.getInstance().isLogin(getActivity()))
        {
            long time = getCurrentSystemTime();
            if(time-appointmentToastTime>3000){
                appointmentToastTime = time;
                showToast(getString(R.string.err_need_login));
            }
        } else
        {
            Intent i = new Intent(getActivity(), AppointmentActivity.class);
            startActivity(i);
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the share API first, whatever the request code.
        mShareAPI.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2:
                // A result for request 2 starts a meeting only when it carries a non-empty
                // confCode; confId goes along as the server-side meeting id.
                if (data != null) {
                    String confCode = data.getStringExtra("confCode");
                    String mettingId = data.getStringExtra("confId");
                    if (!TextUtils.isEmpty(confCode)) {
                        startMettingByCode(""+confCode,mettingId);
                    }
                }
                break;
            default:
                break;

        }
    }

    /**
     * Refreshes the rows and reinstalls both item delegates on every call. The join delegate lets
     * the meeting's creator start it as host; any other user, or no user object at all, joins by
     * id instead.
     */
    private void updateList()
    {
        adapter.notifyDataSetChanged();
        adapter.setM_delegate(new MettingAdapater.IConfItem() {
            @Override
            public void onConfItemJoinClicked(MettingModel conf) {
                if (UserManager.getInstance().getUser() != null) {
                    if (UserManager.getInstance().getUser().getUserId().equals(conf.getCreateUserId())) {
                        startMettingByCode(""+conf.getId(),conf.getMeetingId());
                    } else {
                        joinMettingByCode(""+conf.getId());
                    }
                } else {
                    joinMettingByCode(""+conf.getId());
                }
            }
        });
        adapter.setM_intevied(new MettingAdapater.IConfItemInvited() {
            @Override
            public void onConfItemInvitedClicked(MettingModel conf) {
                // 弹出dialog
                DialogView.initInteviedDialog(getActivity(),handler,getScreenWidth(),conf,mShareAPI);


            }
        });
    }
    /**
     * Nothing is requested while signed out. Each reply arrives at the handler as 36877 with the
     * HttpResp, or as 36878 on failure.
     */
    private void requestMettingList(){
        if(UserManager.getInstance().isLogin(getActivity())) {
            iMettingRequest.mettingList(UserManager.getInstance().getUser().getUserId(), pageNumber, 10, new IResponseListener() {
                @Override
                public void doSuccefulResult(String tag, HttpResp httpResp) {
                    Message message = Message.obtain();
                    message.obj = httpResp;
                    message.what = 36877;
                    handler.sendMessage(message);
                }

                @Override
                public void doFailedResult(String tag, Exception exception) {
                    handler.sendEmptyMessage(36878);
                }
            });
        }
    }
    /**
     * Stable partition: status-1 meetings come first in their original order, then all the others
     * in theirs. Statuses [0, 1, 2, 1] come out as [1, 1, 0, 2]; a null list returns null.
     */
    private List<MettingModel> analysisData(List<MettingModel> list)
    {
        if(list==null){
            return null;
        }
        List<MettingModel> result = new ArrayList<MettingModel>();
        try{
            List<MettingModel> waittingList = new ArrayList<>();
            List<MettingModel> runningList = new ArrayList<>();
            for(int i=0;i<list.size();i++) {
                MettingModel node = list.get(i);

                //状态
                if(node.getStatus()==1) {
                    runningList.add(node);
                }else {
                    waittingList.add(node);
                }
            }
            // 进行中的会议在前，其余在后
            result.addAll(runningList);
            result.addAll(waittingList);
        }catch (Exception e){
            e.toString();
        }

        return result;
    }
    protected ArrayList<EntryConference> analysisMeetings()
    {
        return null;
    }
    protected void showToast(String msg)
    {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Needs a signed-in user and an initialised SDK, each checked with a toast and an early
     * return. The display name is the nickname, or the phone number if the nickname is empty.
     */
    private void startMettingByCode(String code,String mettingId)
    {
        if (!UserManager.getInstance().isLogin(getActivity()))
        {
            showToast(getString(R.string.err_need_login));
            return;
        }

        ZoomSDK zoomSDK = ZoomSDK.getInstance();
        if (!zoomSDK.isInitialized())
        {
            showToast(getString(R.string.err_zoom_uninit));
            return;
        }
        MeetingService meetingService = zoomSDK.getMeetingService();
        MeetingOptions options = SettingManager.getInstance().getZoomOptions();
        Context ctx = getActivity();
        String displayName = UserManager.getInstance().getUser().getNick_name();
        if(TextUtils.isEmpty(displayName))
            displayName = UserManager.getInstance().getUser().getPhone();

        int resp = meetingService.startMeeting(ctx,"YOUR_ZOOM_USER_ID","YOUR_ZOOM_ACCESS_TOKEN",100,code,displayName,options);
        // A return of 0 from startMeeting triggers a status sync to the server for mettingId; its
        // reply is only logged.
        if (resp == 0) {
            iMettingRequest.synMettingStatus(UserManager.getInstance().getUser().getUserId(), mettingId, new IResponseListener() {
                @Override
                public void doSuccefulResult(String tag, HttpResp httpResp) {
                    Log.i("jj", "" + httpResp.getErrcode());
                }

                @Override
                public void doFailedResult(String tag, Exception exception) {

                }
            });
        }
        Log.i("alnoVio", "alnoVio start meeting resp: " + resp);
    }
    /**
     * Unlike starting, joining needs no login and passes an empty password. It always closes the
     * loading dialog that onClick may have opened, whatever joinMeeting returns.
     */
    private void joinMettingByCode(String code)
    {
        ZoomSDK zoomSDK = ZoomSDK.getInstance();
        if (!zoomSDK.isInitialized())
        {
            showToast(getString(R.string.err_zoom_uninit));
            return;
        }
        MeetingService meetingService = zoomSDK.getMeetingService();
        MeetingOptions options = SettingManager.getInstance().getZoomOptions();
        Context ctx = getActivity();
        String displayName = UserManager.getInstance().getMettingDisplayName();
        int resp = meetingService.joinMeeting(ctx, code, displayName, "", options);
        dismissLoading();
        Log.i("alnoVio", "alnoVio join meeting resp: " + resp);
    }
    private void registerMeetingServiceListener()
    {
        ZoomSDK zoomSDK = ZoomSDK.getInstance();
        MeetingService meetingService = zoomSDK.getMeetingService();
        // getMeetingService can return null, for example before initialisation, so the listener is
        // added only when a service exists.
        if(meetingService != null)
        {
            meetingService.addListener(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the listener keeps the SDK from calling back into a destroyed fragment.
        MeetingService meetingService = ZoomSDK.getInstance().getMeetingService();
        if(meetingService != null)
        {
            meetingService.removeListener(this);
        }
    }


    @Override
    public void onZoomSDKInitializeResult(int errorCode, int internalErrorCode) {
        Log.i("alnoVio", "onZoomSDKInitializeResult, errorCode=" + errorCode + ", internalErrorCode=" + internalErrorCode);
        // Only a zero errorCode registers the meeting listener; a failure is just logged.
        if(errorCode != 0) {
            Log.e("alnoVio", "Failed to initialize Zoom SDK. Error: " + errorCode + ", internalErrorCode=" + internalErrorCode);
        } else {
            Log.i("alnoVio", "Initialize Zoom SDK successfully.");
            registerMeetingServiceListener();
        }
    }

    @Override
    public void onMeetingEvent(int meetingEvent, int errorCode,
                               int internalErrorCode) {
        // Only this single event and error pair is logged; every other meeting event is ignored.
        if (meetingEvent == 3 && errorCode == 4) {
            Log.e("alnoVio", "Version of ZoomSDK is too low!");
        }
    }

    @Override
    public void onSwitched() {

    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);

        // Only logs; list loading is driven by onResume, not by visibility hints.
        Log.i("app-setUserVisibleHint","MainFragment");
    }

    /**
     * Returns every non-overlapping run of exactly 10 digits, concatenated, and "" for null or
     * empty input. Twenty-five digits in a row give the first 20, because the last 5 cannot form a
     * run.
     */
    public static String getNumber(String content) {
        String result = "";

        if(TextUtils.isEmpty(content))
            return result;

        StringBuffer sb = new StringBuffer();
        Pattern p = Pattern.compile("(\\d){10}");
        Matcher matcher = p.matcher(content);
        while (matcher.find()) {
            sb.append(matcher.group(0));
        }
        result = sb.toString();

        return result;
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity with the stored fields.
        if(v == iv_joinMetting){
            String code = et_mettingCode.getText().toString();
            if (code.isEmpty()) {
                long time = getCurrentSystemTime();
                if(time-joinToastTime>3000){
                    joinToastTime = time;
                    showToast(getString(R.string.err_conf_code_empty));
                }
            } else {
                // Only the length is checked, 10 or 11 characters, not whether they are digits. A
                // valid code opens the loading dialog, which joinMettingByCode closes.
                if(code.length()>=10&&code.length()<=11){
                    loading();
                    joinMettingByCode(code);
                }else {
                    Log.i("code length", "" + code.length());

                    // The empty-code and wrong-format toasts share joinToastTime, so pressing join
                    // twice within 3 s with 9 characters shows one toast.
                    long time = getCurrentSystemTime();
                    if(time-joinToastTime>3000){
                        joinToastTime = time;
                        showToast("请输入正确格式的会议ID");
                    }
                }

            }
        }else if(v == iv_hostMetting){
            switchToHost();
        }
        else if(v == iv_appointmentMetting){
            switchToAppointment();
        }
        else if(v == tv_login){
            switchToLogin();
        }
        else if(v == tv_register){
            switchToRegister();
        }

    }
    private void test(){
        IUserRequest iUserRequest = new RequestUtils();
        iUserRequest.userInfo("983a67aba2224440896e728018c28d2d", new IResponseListener() {
            @Override
            public void doSuccefulResult(String tag, HttpResp httpResp) {
                Log.i("userinfo",httpResp.getData());
            }

            @Override
            public void doFailedResult(String tag, Exception exception) {
                Log.i("userinfo","失败");
            }
        });
    }

    @Override
    public void onLoad() {
        // The page is advanced before the request, and the handler appends that page because
        // pageNumber is then above 1.
        pageNumber++;
        requestMettingList();
    }

    protected void loading(){
        // Opens the loading dialog sized by the screen width; dismissLoading closes it.
        DialogView.loadingDialog(getActivity(), getScreenWidth());
    }
    protected  void dismissLoading(){
        DialogView.dismissLoading();
    }
}
