/*
 * Checks the logged-in main screen's meeting list against the server: order and section headers,
 * paging on scroll, pull-to-refresh, the start and join buttons, and delete by long press, plus
 * the logged-out view. The helpers list, item, row and header read a LoadMoreListView. list also
 * waits, because pages load asynchronously. The remaining tests each cover one helper behavior:
 * the avatar reset on recycled rows, load-more after a synchronous completion, closing stacked
 * loading dialogs, and releasing the meeting service listener when the screen is destroyed before
 * a delete answers.
 */
package alnovio.com.alnovio;

import android.app.Dialog;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import alnovio.com.alnovio.activities.LoginActivity;
import alnovio.com.alnovio.activities.MainActivity;
import alnovio.com.alnovio.activities.RegisterActivity;
import alnovio.com.alnovio.entry.EntryConference;
import alnovio.com.alnovio.entry.adapter.AdapaterConference;
import alnovio.com.alnovio.entry.model.MettingModel;
import alnovio.com.alnovio.entry.model.UserModel;
import alnovio.com.alnovio.views.DialogView;
import alnovio.com.alnovio.views.LoadMoreListView;
import in.srain.cube.views.ptr.PtrFrameLayout;
import us.zoom.sdk.MeetingService;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Meetings tab's list: paging and refresh, start or join a listed meeting, delete one. */
public class MeetingsTabTest extends AppTest {

    private static MainActivity open() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The meeting list once it holds that many rows (the load-more footer not counted). */
    private static LoadMoreListView list(MainActivity main, final int rows) throws Exception {
        final LoadMoreListView lv = (LoadMoreListView) main.findViewById(R.id.main_list);
        // getCount includes the load-more footer, so one is subtracted, and the wait ends only on
        // that exact row count.
        waitUntil(() -> lv.getCount() - 1 == rows);
        return lv;
    }

    private static MettingModel item(LoadMoreListView lv, int row) {
        return (MettingModel) lv.getItemAtPosition(row);
    }

    private static View row(LoadMoreListView lv, int row) {
        // A null convertView makes the adapter inflate a new row, so each call sees that row's
        // state fresh.
        return lv.getAdapter().getView(row, null, lv);
    }

    /** The row's section header, null when hidden. */
    private static String header(LoadMoreListView lv, int row) {
        View v = row(lv, row);
        // A row that continues a section hides its group title. The header text is read only when
        // the title is visible.
        if (v.findViewById(R.id.item_conf_group_title).getVisibility() != View.VISIBLE) {
            return null;
        }
        return ((TextView) v.findViewById(R.id.item_conf_header)).getText().toString();
    }

    @Test
    public void listsOwnAndInvitedRunningFirstWithPagingAndRefresh() throws Exception {
        UserModel me = logIn(registerUser("我"));
        UserModel other = registerUser("别人");
        // The setup creates 9 own meetings, one running meeting of another user that invites me,
        // 13 more own meetings, and one running meeting that invites nobody. The list shows 9 + 1
        // + 13 = 23 rows, and the last meeting never appears.
        for (int i = 0; i < 9; i++) {
            createMeeting(me, "自己" + i, false, "");
        }
        createMeeting(other, "邀请", true, me.getUserId() + ",");
        for (int i = 0; i < 13; i++) {
            createMeeting(me, "后" + i, false, "");
        }
        createMeeting(other, "无关", true, "");

        MainActivity main = open();
        // Pages hold 10 rows. Page 1 puts the running invited meeting first, then the own meetings
        // in creation order.
        LoadMoreListView lv = list(main, 10);
        assertEquals("邀请", item(lv, 0).getTopic());
        assertEquals("自己0", item(lv, 1).getTopic());
        assertEquals("进行中", header(lv, 0));
        assertEquals("未开始", header(lv, 1));
        // Row 2 continues the not-started section, so it has no header.
        assertNull(header(lv, 2));

        // scrolled to the end: page 2 is appended, then page 3
        scrollToEnd(lv);
        // Page 2 brings the list to 10 + 10 = 20 rows, and page 3 adds the last 3 for 23.
        list(main, 20);
        assertEquals("后0", item(lv, 10).getTopic());
        scrollToEnd(lv);
        list(main, 23);
        assertEquals("后12", item(lv, 22).getTopic());

        // pulled down (with no header animation either way, which the paused looper can't play
        // out): page 1 again, now with a second running meeting ahead
        call("synMettingStatus", "token", me.getUserId(), "meetingId", item(lv, 4).getMeetingId());
        PtrFrameLayout pull = (PtrFrameLayout) main.findViewById(R.id.main_pull_layout);
        pull.setDurationToCloseHeader(0);
        pull.autoRefresh(true, 0);
        // The refresh replaces the list with page 1 only, 10 rows.
        list(main, 10);
        assertEquals("自己3", item(lv, 0).getTopic());
        assertEquals("邀请", item(lv, 1).getTopic());
        assertEquals("进行中", header(lv, 0));
        // Both running meetings share one header, and the first not-started row opens its own
        // section at row 2.
        assertNull(header(lv, 1));
        assertEquals("未开始", header(lv, 2));
        // Paging still works after a refresh.
        scrollToEnd(lv);
        list(main, 20);
    }

    private static void scrollToEnd(LoadMoreListView lv) {
        // Selecting the last position, the footer, and draining the looper lays the list out at
        // its end. An idle scroll state then triggers the load.
        lv.setSelection(lv.getCount() - 1);
        shadowOf(getMainLooper()).idle();
        lv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void loggedOutShowsLoginAndRegister() throws Exception {
        MainActivity main = open();
        // Logged out, the pull layout is hidden and the login and register group is shown.
        assertEquals(View.GONE, main.findViewById(R.id.main_pull_layout).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_group_unlogin).getVisibility());
        main.findViewById(R.id.main_login).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.main_register).performClick();
        assertEquals(RegisterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void startsOwnAndJoinsRunningListedMeetings() throws Exception {
        UserModel me = logIn(registerUser("我"));
        UserModel other = registerUser("别人");
        final String own = createMeeting(me, "我的会", false, "");
        // This meeting invites me but is not running, so its join button ends up disabled.
        createMeeting(other, "等待", false, me.getUserId());
        String running = createMeeting(other, "进行", true, me.getUserId());
        MeetingService service = meetingService();
        // The running invited meeting comes first, then the own meeting, and row 2 is the waiting
        // one.
        LoadMoreListView lv = list(open(), 3);
        assertEquals("进行", item(lv, 0).getTopic());
        assertEquals("我的会", item(lv, 1).getTopic());
        assertFalse(row(lv, 2).findViewById(R.id.item_conf_btn_join).isEnabled());

        View start = row(lv, 1).findViewById(R.id.item_conf_btn_join);
        assertTrue(start.isEnabled());
        // Starting one's own meeting uses the current user's name and the host role.
        start.performClick();
        assertEquals(own, service.getCurrentMeetingNumber());
        assertEquals("我", service.getCurrentDisplayName());
        assertTrue(service.isCurrentHost());
        // The started meeting's server status becomes 1 asynchronously.
        waitUntil(() -> call("mettingDetails", "id", own).getAsJsonObject("data").get("status").getAsInt() == 1);

        // Joining another user's running meeting happens as a participant, not as host.
        row(lv, 0).findViewById(R.id.item_conf_btn_join).performClick();
        assertEquals(running, service.getCurrentMeetingNumber());
        assertFalse(service.isCurrentHost());
    }

    @Test
    public void deletesOwnMeetingOnLongPress() throws Exception {
        UserModel me = logIn(registerUser("我"));
        String own = createMeeting(me, "要删的", false, "");
        createMeeting(registerUser("别人"), "别人的", false, me.getUserId());
        MainActivity main = open();
        LoadMoreListView lv = list(main, 2);
        // another's meeting offers no delete
        lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, 1), 1, 1);
        assertNull(ShadowDialog.getLatestDialog());

        lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, 0), 0, 0);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.dialog_makesuredelete_makesure).performClick();
        // Advances the main looper 200 ms so the delete proceeds, and the list then reloads with
        // one row.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        list(main, 1);
        assertEquals("删除会议成功", ShadowToast.getTextOfLatestToast());
        assertEquals("别人的", item(lv, 0).getTopic());
        // The server no longer returns the meeting: mettingDetails answers with errcode 0.
        assertEquals(0, call("mettingDetails", "id", own).get("errcode").getAsInt());
    }

    /** A recycled meeting row whose host has no avatar gets the default one, not the previous host's. */
    @Test
    public void recycledConferenceRowResetsTheAvatar() {
        // A minimal user with only userId u1 is logged in. The two entries are hosted by u2 and
        // u3, the first with an avatar URL and the second without.
        logIn(new Gson().fromJson("{\"userId\":\"u1\"}", UserModel.class));
        MainActivity main = open();
        ArrayList<EntryConference> data = new ArrayList<EntryConference>();
        data.add(new Gson().fromJson("{\"vzoomid\":\"u2\",\"vzoomavatar\":\"" + SERVER + "avatar/none.png\"}", EntryConference.class));
        data.add(new Gson().fromJson("{\"vzoomid\":\"u3\"}", EntryConference.class));
        // The shared AddressBookTest check receives this adapter and the avatar view id.
        AddressBookTest.recycledRowDropsTheAvatarLoad(new AdapaterConference(main, data), R.id.item_conf_avatar);
    }

    /** A page answered inside onLoad (onLoadComplete there) still lets the next page load. */
    @Test
    public void pageAnsweredAtOnceLetsTheNextOneLoad() {
        MainActivity main = open();
        final LoadMoreListView lv = new LoadMoreListView(main);
        lv.setAdapter(new ArrayAdapter<String>(main, android.R.layout.simple_list_item_1, new String[]{"a"}));
        // A standalone list with one item is put on screen and laid out before any scroll event.
        main.setContentView(lv);
        shadowOf(getMainLooper()).idle();
        final int[] loads = {0};
        // The listener completes the load synchronously, from inside onLoad.
        lv.setOnLoadListener(() -> {
            loads[0]++;
            lv.onLoadComplete();
        });
        // Both idle scroll events must start a load, so the count is 2.
        lv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        lv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(2, loads[0]);
    }

    /** A second spinner opened before the first closes does not leave the first on screen. */
    @Test
    public void dismissLoadingClosesEverySpinnerOpened() {
        MainActivity main = open();
        // Two loading dialogs are opened back to back, and a single dismissLoading must close
        // both.
        DialogView.loadingDialog(main, 1000);
        Dialog first = ShadowDialog.getLatestDialog();
        DialogView.loadingDialog(main, 1000);
        Dialog second = ShadowDialog.getLatestDialog();
        DialogView.dismissLoading();
        assertFalse(first.isShowing());
        assertFalse(second.isShowing());
    }

    @Test
    public void leavingBeforeTheDeleteAnswersEndsCleanly() throws Exception {
        UserModel me = logIn(registerUser("我"));
        final String own = createMeeting(me, "要删的", false, "");
        MeetingService service = meetingService();
        // Snapshot of the listeners registered before this screen exists.
        List<Object> before = new ArrayList<Object>(service.getListeners());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        LoadMoreListView lv = list(controller.get(), 1);
        // Opening the screen registers exactly one listener.
        assertEquals(before.size() + 1, service.getListeners().size());

        lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, 0), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_makesuredelete_makesure).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        // the screen is left while the delete is on its way; its answer then finds no activity
        controller.pause().stop().destroy();
        // Waits for the server to finish the delete.
        waitUntil(() -> call("mettingDetails", "id", own).get("errcode").getAsInt() == 0);
        settle();
        // and the meeting service no longer holds the page
        assertEquals(before, service.getListeners());
    }
}
