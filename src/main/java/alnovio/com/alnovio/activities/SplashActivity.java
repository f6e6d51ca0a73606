/*
 * Shows the splash screen, runs auto-login, then opens MainActivity, first joining a Zoom meeting
 * if the launch link names one. Control passes through handler messages: onResume posts 2001,
 * which runs autoLogin on a worker thread, and the login callback posts 2000 two seconds later.
 * Message 2000 reads the launching intent for a mettingCode query parameter and asks the server
 * for that meeting's details. The reply comes back as 36912 or 36913, and each of those branches
 * ends by starting MainActivity and finishing. The activity initializes the Zoom SDK on first
 * creation, listens to the meeting service once it is ready, and removes that listener and all
 * pending messages in onDestroy.
 */
package alnovio.com.alnovio.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import cn.jpush.android.api.JPushInterface;

import us.zoom.sdk.MeetingOptions;
import us.zoom.sdk.MeetingService;
import us.zoom.sdk.MeetingServiceListener;
import us.zoom.sdk.ZoomSDK;
import us.zoom.sdk.ZoomSDKInitializeListener;

import alnovio.com.alnovio.R;
import alnovio.com.alnovio.entry.model.MettingModel;
import alnovio.com.alnovio.entry.model.UserModel;
import alnovio.com.alnovio.interfaces.IMettingRequest;
import alnovio.com.alnovio.interfaces.IResponseListener;
import alnovio.com.alnovio.tool.LogUtils;
import alnovio.com.alnovio.tool.SettingManager;
import alnovio.com.alnovio.tool.UserManager;
import alnovio.com.alnovio.tool.web.HttpResp;
import alnovio.com.alnovio.tool.web.RequestUtils;

public class SplashActivity extends BaseActivity implements ZoomSDKInitializeListener,MeetingServiceListener {
    /**
     * Filled from the VIEW link's query in the 2000 branch and used only for the meeting-details
     * request.
     */
    private String mettingCode = null;
    private Intent intent = null;
    private String action = null;
    private IMettingRequest iMettingRequest;

    /**
     * Created with the no-argument constructor while the activity is built, so messages run on the
     * main thread; the login and network callbacks post here, which keeps toasts, startActivity
     * and finish on that thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            if (msg.what == 2001) {
                // autoLogin runs on a new thread, and its callback reaches the UI only through the
                // handler.
                new Thread() {
                    @Override
                    public void run() {
                        UserManager.getInstance().autoLogin(SplashActivity.this, new UserManager.IUserManagerLoginHandler() {

                            @Override
                            public void onLoginComplete(UserModel u) {

                                // The two-second delay keeps the splash shown after login answers;
                                // onDestroy drops this message if the screen closes first.
                                handler.sendEmptyMessageDelayed(2000, 2000);

                            }
                        });
                    }
                }.start();

            }
            // A lookup happens only for an ACTION_VIEW intent whose data has a non-empty
            // mettingCode query parameter; every other case, including a missing action, goes
            // straight to MainActivity.
            if (msg.what == 2000) {
                if (!TextUtils.isEmpty(action)) {
                    if (Intent.ACTION_VIEW.equals(action)) {
                        Uri uri = intent.getData();
                        if (uri != null) {
                            mettingCode = uri.getQueryParameter("mettingCode");
                            LogUtils.i("mettingCode", "" + mettingCode);
                            if (!TextUtils.isEmpty(mettingCode)) {

                                // The reply is handed back as a message, so the parsing and toasts
                                // in the 36912 branch run on the handler's thread.
                                iMettingRequest.mettingDetails(mettingCode, new IResponseListener() {
                                    @Override
                                    public void doSuccefulResult(String tag, HttpResp httpResp) {

                                        Message message = Message.obtain();
                                        message.what = 36912;
                                        message.obj = httpResp;
                                        handler.sendMessage(message);
                                    }

                                    @Override
                                    public void doFailedResult(String tag, Exception err) {

                                        handler.sendEmptyMessage(36913);
                                    }
                                });
                            } else {
                                intentTo();
                                finish();
                            }

                        } else {
                            intentTo();
                            finish();
                        }
                    } else {
                        intentTo();
                        finish();
                    }
                } else {
                    intentTo();
                    finish();
                }


            }
            // The code treats errcode 1 as success. For a meeting with status 1 anyone joins. For
            // any other status, only the logged-in user whose id equals the creator's id joins,
            // and everyone else gets a toast. In every case MainActivity is opened afterwards.
            if (msg.what == 36912) {
                HttpResp httpResp = (HttpResp) msg.obj;
                if (httpResp != null) {
                    int errcode = httpResp.getErrcode();
                    if (errcode == 1) {
                        MettingModel mettingModel = httpResp.parseData(MettingModel.class);
                        if (mettingModel != null) {
                            if (!TextUtils.isEmpty(mettingModel.getId())) {
                                if (mettingModel.getStatus() == 1) {
                                    // Joining is attempted before MainActivity is started, and the
                                    // splash finishes right after.
                                    joinMettingByCode(mettingModel.getId());

                                    intentTo();
                                    finish();
                                } else {
                                    // isLogin is checked first, so getUser is read only when a
                                    // user is logged in.
                                    if (UserManager.getInstance().isLogin(SplashActivity.this) && mettingModel.getCreateUserId().equals(UserManager.getInstance().getUser().getUserId())) {
                                        joinMettingByCode(mettingModel.getId());

                                        intentTo();
                                        finish();
                                    } else {
                                        showToast("等待主持人进入会议");
                                        intentTo();
                                        finish();
                                    }
                                }
                            } else {
                                showToast("当前会议不存在");
                                intentTo();
                                finish();
                            }

                        } else {
                            showToast("当前会议不存在");
                            intentTo();
                            finish();
                        }

                    } else {
                        // When errcode is not 1, the server's data text is shown as the toast.
                        showToast(httpResp.getData());
                        intentTo();
                        finish();
                    }
                } else {
                    showToast("当前会议不存在");
                    intentTo();
                    finish();
                }

            } else if (msg.what == 36913) {
                // A failed request takes the same route as a meeting that was not found: a toast,
                // then MainActivity.
                showToast("当前会议不存在");
                intentTo();
                finish();

            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // RequestUtils serves as the IMettingRequest for the meeting-details lookup.
        iMettingRequest = new RequestUtils();

        // Only a fresh start initializes the SDK. On recreation from saved state the listener is
        // registered directly, with no second initialize call.
        if (savedInstanceState == null) {
            // Initialize the SDK
            ZoomSDK zoomSDK = ZoomSDK.getInstance();
            zoomSDK.initialize(this, "YOUR_ZOOM_APP_KEY", "YOUR_ZOOM_APP_SECRET", "www.zoomus.cn", this);
        } else {
            registerMeetingServiceListener();
        }
        // The intent and action are captured once here and read later by the 2000 branch.
        intent = getIntent();
        if (intent != null) {

            action = intent.getAction();
        }


    }


    @Override
    protected void onResume() {
        super.onResume();

        // Posted on every resume, so returning to this screen starts login and routing again.
        handler.sendEmptyMessage(2001);

        JPushInterface.onResume(this);
    }

    //启动主界面
    private void intentTo() {
        Intent intent = new Intent(this, MainActivity.class);
        // REORDER_TO_FRONT brings an existing MainActivity instance forward instead of stacking
        // another one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }


    @Override
    protected void onPause() {

        super.onPause();
        JPushInterface.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the splash (back) cancels the delayed routing, so MainActivity does not open.
        handler.removeCallbacksAndMessages(null);
        MeetingService meetingService = ZoomSDK.getInstance().getMeetingService();
        // getMeetingService can return null here, as the null check shows, so removal is skipped
        // in that case.
        if (meetingService != null) {
            meetingService.removeListener(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns early with a toast if the SDK is not initialized. It joins using the server's
     * meeting id, the display name from UserManager, an empty password and the saved options, and
     * only logs the result code.
     */
    private void joinMettingByCode(String meetingNo) {
        ZoomSDK zoomSDK = ZoomSDK.getInstance();
        //判断SDK是否初始化成功
        if (!zoomSDK.isInitialized()) {
            showToast(getString(R.string.err_zoom_uninit));
            return;
        }
        MeetingService meetingService = zoomSDK.getMeetingService();
        MeetingOptions options = SettingManager.getInstance().getZoomOptions();
        String displayName = UserManager.getInstance().getMettingDisplayName();
        int ret = meetingService.joinMeeting(SplashActivity.this, meetingNo, displayName, "", options);
        Log.i("alnoVio","alnoVio join meeting resp: " + ret);
    }


    /**
     * Reached both after a successful SDK initialization and on recreation; nothing is registered
     * if the meeting service is null.
     */
    private void registerMeetingServiceListener() {
        ZoomSDK zoomSDK = ZoomSDK.getInstance();
        MeetingService meetingService = zoomSDK.getMeetingService();
        if(meetingService != null) {
            meetingService.addListener(this);
        }
    }

    @Override
    public void onZoomSDKInitializeResult(int errorCode, int internalErrorCode) {
        Log.i("alnoVio","onZoomSDKInitializeResult, errorCode=" + errorCode + ", internalErrorCode=" + internalErrorCode);

        // A failed initialization is only logged. Later join attempts then stop at the
        // isInitialized check in joinMettingByCode.
        if(errorCode != 0) {
            Log.e("alnoVio","Failed to initialize Zoom SDK. Error: " + errorCode + ", internalErrorCode=" + internalErrorCode);
        } else {
            Log.i("alnoVio","Initialize Zoom SDK successfully.");
            registerMeetingServiceListener();
        }
    }

    @Override
    public void onMeetingEvent(int meetingEvent, int errorCode, int internalErrorCode) {
        // Only the event and error pair 3 and 4 is acted on, and only with a log line.
        if(meetingEvent == 3) {
            if(errorCode == 4) {
                Log.e("alnoVio","Version of ZoomSDK is too low!");
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Logs the key press and leaves the default handling, such as back, unchanged.
        Log.i("splash","onkeydown");

        return super.onKeyDown(keyCode, event);

    }
}
