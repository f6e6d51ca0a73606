/*
 * Hosts an immediate meeting and also holds helpers shared with AppointmentTest: address-book
 * lookup, picking a row from SimpleListActivity, returning a finished screen's result, reading a
 * grid cell's name, and fetching meeting details. The main test picks a friend through the
 * picker's search and a group through the picker's group screen, then creates the meeting. It
 * checks the logged invitee ids and the screen's result, feeds that result to the main screen so
 * the meeting service starts the meeting, and verifies server status and IM invitations. The
 * second test covers a repeated pick, an empty topic and a server refusal.
 */
package alnovio.com.alnovio;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import alnovio.com.alnovio.activities.GroupActivity;
import alnovio.com.alnovio.activities.HostConfActivity;
import alnovio.com.alnovio.activities.InvitedFriendListActivity;
import alnovio.com.alnovio.activities.MainActivity;
import alnovio.com.alnovio.activities.SimpleListActivity;
import alnovio.com.alnovio.entry.model.UserModel;
import alnovio.com.alnovio.tool.AddressBookManager;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import us.zoom.sdk.MeetingService;
import us.zoom.sdk.ZoomSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Host a meeting now, picking a friend (with search) and a group as invitees. */
public class HostMeetingTest extends AppTest {

    @Test
    public void hostsMeetingWithPickedFriendAndGroup() throws Exception {
        UserModel me = logIn(registerUser("主持人"));
        UserModel friend = registerUser("小红");
        UserModel other = registerUser("小刚");
        UserModel member = registerUser(null);
        befriend(me, other);
        // the owner is in the group's list by its userId; the friend is also a member
        String groupId = call("addGroup", "token", me.getUserId(), "title", "项目组",
                "userIds", friend.getUserId() + "," + member.getUserId()).getAsJsonObject("data").get("groupId").getAsString();

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Waiting on the earlier friend first means the address book is loaded before the second
        // friendship exists, so the main screen does not know the later friend.
        waitUntil(() -> inAddressBook(other));
        // a friend made after the main screen loaded, known to the picker alone
        befriend(me, friend);
        // Clearing the meeting service's current meeting lets the later checks see only this
        // test's meeting.
        ZoomSDK.getInstance().getMeetingService().clearCurrentMeeting();
        main.get().findViewById(R.id.main_hostmetting).performClick();
        Intent hostIntent = shadowOf(main.get()).getNextStartedActivity();
        HostConfActivity host = Robolectric.buildActivity(HostConfActivity.class, hostIntent).setup().get();
        // The topic is prefilled with the meeting prefix followed by exactly 12 digits.
        assertTrue(((EditText) host.findViewById(R.id.host_input_topic)).getText().toString().matches("会议\\d{12}"));

        host.findViewById(R.id.host_input_type).performClick();
        pickFromList(host, 1);
        assertEquals("一对一会议", ((TextView) host.findViewById(R.id.host_input_type)).getText().toString());

        GridView grid = (GridView) host.findViewById(R.id.host_grid);
        grid.performItemClick(null, grid.getCount() - 1, 0);
        Intent friendsIntent = shadowOf(host).getNextStartedActivity();
        assertEquals("invited", friendsIntent.getStringExtra("flag"));
        InvitedFriendListActivity friends = Robolectric.buildActivity(InvitedFriendListActivity.class, friendsIntent).setup().get();
        final ListView friendList = (ListView) friends.findViewById(R.id.invitedfriend_list);
        // Both friends appear, including the one added after the main screen loaded.
        waitUntil(() -> friendList.getCount() == 2);
        // a search with no match shows no friend
        ((EditText) friends.findViewById(R.id.invitedfriend_search)).setText("没有这人");
        waitUntil(() -> friendList.getCount() == 0);
        ((EditText) friends.findViewById(R.id.invitedfriend_search)).setText("小红");
        waitUntil(() -> friendList.getCount() == 1);
        friendList.performItemClick(null, 0, 0);
        returnResult(host, friendsIntent, friends);

        grid = (GridView) host.findViewById(R.id.host_grid);
        grid.performItemClick(null, grid.getCount() - 1, 0);
        InvitedFriendListActivity friends2 = Robolectric.buildActivity(InvitedFriendListActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        friends2.findViewById(R.id.invitedfriend_group).performClick();
        Intent groupIntent = shadowOf(friends2).getNextStartedActivity();
        // The picker opens the group screen with entry flag 8194, and one tap there finishes both
        // the group screen and the picker.
        assertEquals(8194, groupIntent.getIntExtra("group_entry_flag_key", 0));
        GroupActivity groups = Robolectric.buildActivity(GroupActivity.class, groupIntent).setup().get();
        final ListView groupList = (ListView) groups.findViewById(R.id.group_list);
        waitUntil(() -> groupList.getCount() == 1);
        groupList.performItemClick(null, 0, 0);
        assertTrue(groups.isFinishing() && friends2.isFinishing());

        grid = (GridView) host.findViewById(R.id.host_grid);
        // Group cell, friend cell and the add cell make 3.
        assertEquals(3, grid.getCount());
        assertEquals("项目组", cellName(grid, 0));
        assertEquals("小红", cellName(grid, 1));

        host.findViewById(R.id.host_btn_create).performClick();
        waitUntil(host::isFinishing);
        // Success ends the host screen with result code 2 and the meeting number in the confCode
        // extra.
        assertEquals(2, shadowOf(host).getResultCode());
        String code = shadowOf(host).getResultIntent().getStringExtra("confCode");
        // the group's members without the host, the friend once
        List<ShadowLog.LogItem> ids = ShadowLog.getLogsForTag("ids");
        List<String> sent = Arrays.asList(ids.get(ids.size() - 1).msg.split(","));
        assertEquals(2, sent.size());
        assertEquals(new HashSet<>(Arrays.asList(friend.getUserId(), member.getUserId())), new HashSet<>(sent));

        // Handing result 2 back to the main screen makes it start the meeting, which is hosted by
        // this user under the host's nickname.
        shadowOf(main.get()).receiveResult(hostIntent, 2, shadowOf(host).getResultIntent());
        MeetingService meetings = ZoomSDK.getInstance().getMeetingService();
        assertEquals(code, meetings.getCurrentMeetingNumber());
        assertTrue(meetings.isCurrentHost());
        assertEquals("主持人", meetings.getCurrentDisplayName());
        // The server's status for the meeting becomes 1 once the meeting is running.
        waitUntil(() -> details(code).get("status").getAsInt() == 1);

        String invitation = "【入目】" + details(code).get("join_url").getAsString();
        final List<RongIMClient.SentMessage> messages = RongIMClient.getInstance().getSentMessages();
        waitUntil(() -> messages.size() == 2);
        // Every message carries the same invitation; a group conversation must target the group id
        // and any other conversation the friend's id, and the two types differ, so there is one
        // message of each.
        for (RongIMClient.SentMessage m : messages) {
            assertEquals(invitation, m.content.getContent());
            assertEquals(m.conversationType == Conversation.ConversationType.GROUP ? groupId : friend.getUserId(), m.targetId);
        }
        assertTrue(messages.get(0).conversationType != messages.get(1).conversationType);
    }

    @Test
    public void keepsScreenOnRepeatedFriendEmptyTopicAndRefusal() throws Exception {
        // a saved login the server no longer knows (its data lives in memory)
        UserModel stale = new UserModel();
        stale.setUserId("gone-" + newPhone());
        logIn(stale);
        UserModel friend = registerUser("小美");
        // The address book is set directly because no main screen loads it in this test; picked
        // ids resolve against it.
        AddressBookManager.getInstance().setFullAddressBook(Arrays.asList(friend));
        HostConfActivity host = Robolectric.buildActivity(HostConfActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HostConfActivity.class)).setup().get();

        // The same friend is returned twice: the second pick is rejected with a toast, and the
        // grid stays at the friend plus the add cell, 2 cells.
        for (int i = 0; i < 2; i++) {
            GridView grid = (GridView) host.findViewById(R.id.host_grid);
            grid.performItemClick(null, grid.getCount() - 1, 0);
            Intent picked = new Intent().putExtra("userid", friend.getUserId());
            // No picker is built; a result with code 1 and a userid extra stands in for its
            // answer.
            shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivity(), 1, picked);
        }
        assertEquals("您已选该好友,请不要重复选择", ShadowToast.getTextOfLatestToast());
        assertEquals(2, ((GridView) host.findViewById(R.id.host_grid)).getCount());

        ((EditText) host.findViewById(R.id.host_input_topic)).setText("");
        host.findViewById(R.id.host_btn_create).performClick();
        assertEquals("请输入会议主题", ShadowToast.getTextOfLatestToast());

        ((EditText) host.findViewById(R.id.host_input_topic)).setText("周会");
        host.findViewById(R.id.host_btn_create).performClick();
        waitUntil(() -> "创建会议失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(host.isFinishing());
    }

    static boolean inAddressBook(UserModel user) {
        // False while the full address book is still null, i.e. not yet loaded, as well as when
        // the user is absent from it.
        return AddressBookManager.getInstance().getFullAddressBook() != null && AddressBookManager.getInstance().getUserById(user.getUserId()) != null;
    }

    /** Opens the SimpleListActivity the screen just started, taps a row and hands its result back. */
    static void pickFromList(Activity screen, int row) {
        Intent request = shadowOf(screen).getNextStartedActivity();
        SimpleListActivity list = Robolectric.buildActivity(SimpleListActivity.class, request).setup().get();
        ((ListView) list.findViewById(R.id.simple_list)).performItemClick(null, row, row);
        returnResult(screen, request, list);
    }

    static void returnResult(Activity caller, Intent request, Activity finished) {
        // The finished screen must already be finishing before its result code and intent are
        // copied to the caller.
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    static String cellName(GridView grid, int i) {
        // The cell view is built fresh from the adapter, and its name is read from item_grid_name.
        return ((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.item_grid_name)).getText().toString();
    }

    static JsonObject details(String code) throws Exception {
        // Meeting details are looked up by meeting code, and only the response's data object is
        // returned.
        return call("mettingDetails", "id", code).getAsJsonObject("data");
    }
}
