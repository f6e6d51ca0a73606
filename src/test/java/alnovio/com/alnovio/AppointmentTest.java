/*
 * Drives meeting scheduling end to end in Robolectric. A logged-in organiser, a friend and a
 * server-side group are set up first, then the main screen launches the scheduling activity, whose
 * date and time dialog, list choices and invitee grid are filled before one create tap. That
 * single tap is checked through three channels: the last log line under tag "ids", the meeting the
 * server lists for a group-only invitee, and the IM messages sent. The main list is then resumed
 * to show the new row. The second test covers the two ways the screen refuses to finish.
 */
package alnovio.com.alnovio;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import alnovio.com.alnovio.activities.AppointmentActivity;
import alnovio.com.alnovio.activities.InvitedFriendListActivity;
import alnovio.com.alnovio.activities.MainActivity;
import alnovio.com.alnovio.entry.model.GroupModel;
import alnovio.com.alnovio.entry.model.UserModel;
import io.rong.eventbus.EventBus;
import io.rong.imlib.RongIMClient;

import static alnovio.com.alnovio.HostMeetingTest.cellName;
import static alnovio.com.alnovio.HostMeetingTest.inAddressBook;
import static alnovio.com.alnovio.HostMeetingTest.pickFromList;
import static alnovio.com.alnovio.HostMeetingTest.returnResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Schedule a meeting: time, duration, type, a friend and a group invited; it shows in the list. */
public class AppointmentTest extends AppTest {

    @Test
    public void schedulesMeetingAndListsIt() throws Exception {
        // The group's userIds hold the friend and a user registered without a nickname, so the
        // group brings one invitee who is not a friend.
        UserModel me = logIn(registerUser("预约人"));
        UserModel friend = registerUser("小丽");
        UserModel member = registerUser(null);
        befriend(me, friend);
        JsonElement group = call("addGroup", "token", me.getUserId(), "title", "周会组",
                "userIds", friend.getUserId() + "," + member.getUserId()).get("data");

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The friend picker later expects exactly one row, so the address book must already hold
        // the friend before the screen opens.
        waitUntil(() -> inAddressBook(friend));
        main.get().findViewById(R.id.main_appointmentmetting).performClick();
        AppointmentActivity screen = Robolectric.buildActivity(AppointmentActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup().get();
        ((EditText) screen.findViewById(R.id.appoint_input_topoc)).setText("季度评审");

        screen.findViewById(R.id.appoint_input_time).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        View pickers = picker.getWindow().getDecorView();
        // DatePicker months are zero-based, so month 4 is May, which is why the expected text
        // reads "05".
        find(pickers, DatePicker.class).updateDate(2030, 4, 6);
        TimePicker time = find(pickers, TimePicker.class);
        time.setHour(14);
        time.setMinute(30);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        // The field shows yyyy-MM-dd HH:mm:ss with seconds always zero, and the server later
        // returns the same string as start_time.
        assertEquals("2030-05-06 14:30:00", text(screen, R.id.appoint_input_time));

        screen.findViewById(R.id.appoint_input_duration).performClick();
        // Row 2 of the duration list reads two hours, and the server later stores "120", so the
        // duration is sent in minutes.
        pickFromList(screen, 2);
        assertEquals("2小时", text(screen, R.id.appoint_input_duration));
        screen.findViewById(R.id.appoint_input_type).performClick();
        // Row 1 of the type list is stored on the server as type 2, so the sent type code is not
        // the row index.
        pickFromList(screen, 1);
        assertEquals("一对一会议", text(screen, R.id.appoint_input_type));

        GridView grid = (GridView) screen.findViewById(R.id.appoint_grid);
        // The grid's last cell is the add cell, and clicking it starts the invitee picker.
        grid.performItemClick(null, grid.getCount() - 1, 0);
        Intent friendsIntent = shadowOf(screen).getNextStartedActivity();
        InvitedFriendListActivity friends = Robolectric.buildActivity(InvitedFriendListActivity.class, friendsIntent).setup().get();
        final ListView friendList = (ListView) friends.findViewById(R.id.invitedfriend_list);
        waitUntil(() -> friendList.getCount() == 1);
        friendList.performItemClick(null, 0, 0);
        returnResult(screen, friendsIntent, friends);
        // GroupActivity hands the picked group over this bus
        EventBus.getDefault().post(new Gson().fromJson(group, GroupModel.class));
        grid = (GridView) screen.findViewById(R.id.appoint_grid);
        // The group cell comes before the friend cell even though the friend was picked first.
        assertEquals("周会组", cellName(grid, 0));
        assertEquals("小丽", cellName(grid, 1));

        screen.findViewById(R.id.appoint_btn_create).performClick();
        // The screen finishing is the only success signal, and waitUntil polls for it.
        waitUntil(screen::isFinishing);
        List<ShadowLog.LogItem> ids = ShadowLog.getLogsForTag("ids");
        // The friend is both picked directly and a member of the group, yet appears once, and the
        // organiser is absent: two ids in total.
        List<String> sent = Arrays.asList(ids.get(ids.size() - 1).msg.split(","));
        assertEquals(2, sent.size());
        assertEquals(new HashSet<>(Arrays.asList(friend.getUserId(), member.getUserId())), new HashSet<>(sent));

        // The meeting is read through the user who was invited only via the group, which proves
        // the group expansion reached the server.
        JsonObject meeting = call("mettingList", "token", member.getUserId(), "page", 1, "length", 10)
                .getAsJsonObject("data").getAsJsonArray("dataList").get(0).getAsJsonObject();
        assertEquals("季度评审", meeting.get("topic").getAsString());
        assertEquals("2030-05-06 14:30:00", meeting.get("start_time").getAsString());
        assertEquals("120", meeting.get("duration").getAsString());
        assertEquals(2, meeting.get("type").getAsInt());
        final List<RongIMClient.SentMessage> messages = RongIMClient.getInstance().getSentMessages();
        // One message goes to each invitee target (the friend and the group); the first carries
        // the server's join_url behind the bracketed prefix.
        waitUntil(() -> messages.size() == 2);
        assertEquals("【入目】" + meeting.get("join_url").getAsString(), messages.get(0).content.getContent());

        // Pausing and resuming the main screen makes it reload, and rows beyond the footer views
        // mean data has arrived.
        main.pause().resume();
        final ListView list = (ListView) main.get().findViewById(R.id.main_list);
        waitUntil(() -> list.getCount() > list.getFooterViewsCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("季度评审", ((TextView) row.findViewById(R.id.item_conf_title)).getText().toString());
    }

    @Test
    public void keepsScreenOnEmptyTopicAndRefusal() throws Exception {
        // a saved login the server no longer knows (its data lives in memory)
        UserModel stale = new UserModel();
        stale.setUserId("gone-" + newPhone());
        // The user id was never registered, so the server rejects the later create.
        logIn(stale);
        AppointmentActivity screen = Robolectric.buildActivity(AppointmentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AppointmentActivity.class)).setup().get();
        ((EditText) screen.findViewById(R.id.appoint_input_topoc)).setText("");
        screen.findViewById(R.id.appoint_btn_create).performClick();
        // The empty topic is rejected with a toast before anything is sent.
        assertEquals("请输入会议主题", ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.appoint_input_topoc)).setText("周会");
        screen.findViewById(R.id.appoint_btn_create).performClick();
        waitUntil(() -> "创建会议失败".equals(ShadowToast.getTextOfLatestToast()));
        // A refused create shows the failure toast and leaves the screen open for another try.
        assertFalse(screen.isFinishing());
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first, pre-order search that returns the root itself if it matches, otherwise the
     * first match among its descendants, or null; in the picker dialog's decor view the DatePicker
     * and TimePicker are each found by their class.
     */
    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
