/*
 * Starts SplashActivity with a launcher intent or a meeting link and checks where it routes.
 * openSplash steps the main looper until the splash starts an activity, then asserts that the
 * activity is MainActivity and that the splash finishes. Before routing, a saved user is logged
 * in, which connects the chat client and sets the push alias. A link's meeting code either makes
 * the meeting service join or shows a toast saying why not. One test backs out during the wait,
 * and the last starts MainActivity alone to check the version dialog.
 */
package alnovio.com.alnovio;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import alnovio.com.alnovio.activities.MainActivity;
import alnovio.com.alnovio.activities.SplashActivity;
import alnovio.com.alnovio.entry.model.UserModel;
import alnovio.com.alnovio.tool.UserManager;
import cn.jpush.android.api.JPushInterface;
import io.rong.imkit.RongIM;
import us.zoom.sdk.MeetingService;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Open the app, open a meeting link, update check at MainActivity start. */
public class SplashTest extends AppTest {
    /**
     * The meeting code is appended as the mettingCode query value, and link() wraps the result in
     * an ACTION_VIEW intent.
     */
    private static final String LINK = "http://meet.example:8080/VideoMeeting/index.jsp?mettingCode=";

    /** Starts the splash with the intent and lets it route (auto-login, then 2 s); returns the started intent. */
    private static Intent openSplash(Intent intent) throws Exception {
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        // Advancing the main looper by 500 ms per poll lets the login answer arrive and then the 2
        // s routing delay run out, without waiting in real time.
        waitUntil(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
            return shadowOf(splash).peekNextStartedActivity() != null;
        });
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    private static Intent link(String code) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(LINK + code));
    }

    @Test
    public void opensAppLoggedInFromSavedUser() throws Exception {
        UserModel user = registerUser("老王");
        saveOnly(user);
        Intent next = openSplash(new Intent(Intent.ACTION_MAIN));
        // The chat client connects with the user's ry_token, while the push alias is the login
        // token.
        assertEquals(user.getRy_token(), RongIM.getInstance().getConnectedToken());
        assertEquals("老王", RongIM.getInstance().getCurrentUserInfo().getName());
        assertEquals(user.getToken(), JPushInterface.getAlias());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.index_pager);
        // Three pages: the taps check that tab_addr shows page 1, tab_self page 2 and tab_conf
        // page 0 again.
        assertEquals(3, pager.getAdapter().getCount());
        main.findViewById(R.id.tab_addr).performClick();
        assertEquals(1, pager.getCurrentItem());
        main.findViewById(R.id.tab_self).performClick();
        assertEquals(2, pager.getCurrentItem());
        main.findViewById(R.id.tab_conf).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_pull_layout).getVisibility());
    }

    @Test
    public void backOnTheSplashOpensNothingLater() throws Exception {
        // Copying the listener list first lets the end compare it with what remains after destroy,
        // so any listener the splash added must be gone.
        MeetingService service = meetingService();
        List<Object> before = new ArrayList<Object>(service.getListeners());
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup();
        // auto-login has answered and the routing waits its 2 s
        waitUntil(() -> shadowOf(getMainLooper()).getNextScheduledTaskTime().compareTo(Duration.ZERO) > 0);
        // Back is pressed while the delay is pending. Idling 3 s after destroy passes the 2 s
        // delay, and still no activity may start.
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        assertEquals(before, service.getListeners());
    }

    /** Saves the user as a past login left it, without the in-memory user. */
    private static void saveOnly(UserModel user) {
        // logIn stores the user, and clearing the in-memory copy leaves only the stored login for
        // the splash's auto-login to use.
        logIn(user);
        UserManager.getInstance().setUser(null);
    }

    @Test
    public void meetingLinkJoinsRunningMeeting() throws Exception {
        UserModel host = registerUser("主持人");
        // With true, the guest can join from the link; with false, in the next test, only the
        // creator joins.
        String id = createMeeting(host, "周会", true, "");
        saveOnly(registerUser("来宾"));
        MeetingService service = meetingService();
        openSplash(link(id));
        assertEquals(id, service.getCurrentMeetingNumber());
        assertEquals("来宾", service.getCurrentDisplayName());
        assertFalse(service.isCurrentHost());
    }

    @Test
    public void meetingLinkToWaitingMeetingJoinsOnlyItsCreator() throws Exception {
        UserModel host = registerUser("主持人");
        String id = createMeeting(host, "周会", false, "");
        saveOnly(registerUser("来宾"));
        MeetingService service = meetingService();
        openSplash(link(id));
        // A guest following a link to a meeting created with false joins nothing and is told to
        // wait for the host.
        assertNull(service.getCurrentMeetingNumber());
        assertEquals("等待主持人进入会议", ShadowToast.getTextOfLatestToast());

        // The same link, now with the creator saved, joins that meeting.
        saveOnly(host);
        openSplash(link(id));
        assertEquals(id, service.getCurrentMeetingNumber());
    }

    @Test
    public void meetingLinkLoggedOutOrUnknown() throws Exception {
        // No user is saved in this test, and a link to the waiting meeting still gives the wait
        // toast and no join.
        String id = createMeeting(registerUser(null), "周会", false, "");
        MeetingService service = meetingService();
        openSplash(link(id));
        assertNull(service.getCurrentMeetingNumber());
        assertEquals("等待主持人进入会议", ShadowToast.getTextOfLatestToast());

        // A code the server does not know gives the no-such-meeting toast instead.
        openSplash(link("9999999999x"));
        assertEquals("会议不存在", ShadowToast.getTextOfLatestToast());
        assertNull(service.getCurrentMeetingNumber());
    }

    @Test
    public void updateCheckAtStart() throws Exception {
        // The server's release is 1.0.0, as installed (versionCode 100): no dialog.
        Robolectric.buildActivity(MainActivity.class).setup();
        // With equal versions nothing is shown, so one settle is enough to be sure no dialog
        // comes.
        settle();
        assertNull(ShadowDialog.getLatestDialog());

        // An older install (0.9.9) gets the same answer as a newer release.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionCode = 99;
        // The dialog appears once the version check answers, so the test polls until it is shown.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("版本号: V1.0.0", ((TextView) dialog.findViewById(R.id.dialog_version_code)).getText().toString());
        // isforce 0: no cancel; the update opens the download link and the dialog stays.
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_version_cancle).getVisibility());
        dialog.findViewById(R.id.dialog_version_update).performClick();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The update button opens this exact APK download address.
        assertEquals("http://meet.example:8080/VideoMeeting/download/alnovio.apk", view.getDataString());
        assertTrue(dialog.isShowing());
    }
}
