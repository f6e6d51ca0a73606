/*
 * Covers group screens in two entry paths. The first test creates a group from the address book by
 * picking two friends through the create screen's picker, then checks the name validation, the
 * server record, the refreshed list, and the member screen's order and search. The second seeds
 * one group the user owns and one it only belongs to, opens the group list directly with an entry
 * flag, and checks search, opening a chat, and that delete is offered and works only for the owned
 * group. The helpers read the server list, find rows by title, open a row's control dialog, and
 * run one picker round trip.
 */
package alnovio.com.alnovio;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import alnovio.com.alnovio.activities.ChatActivity;
import alnovio.com.alnovio.activities.GroupActivity;
import alnovio.com.alnovio.activities.GroupCreateActivity;
import alnovio.com.alnovio.activities.GroupMembersActivity;
import alnovio.com.alnovio.activities.InvitedFriendListActivity;
import alnovio.com.alnovio.activities.MainActivity;
import alnovio.com.alnovio.entry.model.GroupModel;
import alnovio.com.alnovio.entry.model.UserModel;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Groups from the address book: create with picked friends, list, search, members, chat, owner deletes. */
public class GroupTest extends AppTest {

    private static JsonArray groupsOnServer(UserModel u) throws Exception {
        return call("groupList", "token", u.getUserId(), "page", 1, "length", 100)
                .getAsJsonObject("data").getAsJsonArray("dataList");
    }

    private static int indexOf(ListView list, String title) {
        // A linear scan that returns the first row with this title, failing with an AssertionError
        // naming the group if none matches.
        for (int i = 0; i < list.getCount(); i++) {
            if (((GroupModel) list.getItemAtPosition(i)).getGroupTitle().equals(title)) {
                return i;
            }
        }
        throw new AssertionError("no group " + title);
    }

    /** Taps the row's "more" control and returns the group control dialog. */
    private static Dialog more(ListView list, int position) {
        // Builds the row view fresh from the adapter and clicks its control; the dialog it opens
        // is then the latest one shown.
        list.getAdapter().getView(position, null, list).findViewById(R.id.item_addressbook_more).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /** Picks the friend with this nickname through the create screen's add cell. */
    private static void pick(GroupCreateActivity create, String nickName) throws Exception {
        GridView grid = (GridView) create.findViewById(R.id.group_create_grid);
        // The last grid cell is the add cell, which starts the friend picker for a result.
        grid.performItemClick(null, grid.getCount() - 1, 0);
        ShadowActivity.IntentForResult started = shadowOf(create).getNextStartedActivityForResult();
        InvitedFriendListActivity friends = Robolectric.buildActivity(InvitedFriendListActivity.class,
                started.intent).setup().get();
        final ListView list = (ListView) friends.findViewById(R.id.invitedfriend_list);
        // Both friends must be loaded before rows are matched by nickname.
        waitUntil(() -> list.getCount() == 2);
        for (int i = 0; i < list.getCount(); i++) {
            // Every row with a matching nickname is clicked, which is exactly one row here because
            // the names differ.
            if (((UserModel) list.getItemAtPosition(i)).getNick_name().equals(nickName)) {
                list.performItemClick(null, i, 0);
            }
        }
        // The picker was started for a result, so its result code and intent are copied back into
        // the create screen.
        shadowOf(create).receiveResult(started.intent, shadowOf(friends).getResultCode(), shadowOf(friends).getResultIntent());
    }

    @Test
    public void createsAGroupWithPickedFriendsAndListsItsMembers() throws Exception {
        UserModel me = logIn(registerUser("群主"));
        UserModel white = registerUser("小白");
        UserModel chen = registerUser("小陈");
        befriend(me, white);
        befriend(me, chen);

        MainActivity main = AddressBookTest.openAddressBook();
        final ListView friendList = (ListView) main.findViewById(R.id.addressbook_list);
        waitUntil(() -> friendList.getCount() == 2);
        main.findViewById(R.id.addressbook_group).performClick();
        ActivityController<GroupActivity> controller = Robolectric.buildActivity(GroupActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        final GroupActivity groups = controller.get();
        // With no groups yet, the empty-state layout becomes visible.
        waitUntil(() -> groups.findViewById(R.id.group_layout_nocontent).getVisibility() == View.VISIBLE);

        groups.findViewById(R.id.group_layout_create).performClick();
        final GroupCreateActivity create = Robolectric.buildActivity(GroupCreateActivity.class,
                shadowOf(groups).getNextStartedActivityForResult().intent).setup().get();
        pick(create, "小白");
        pick(create, "小陈");
        // Two picked friends plus the add cell make 3 cells.
        assertEquals(3, ((GridView) create.findViewById(R.id.group_create_grid)).getCount());
        create.findViewById(R.id.group_create_btn).performClick();
        // Members alone are not enough: a missing group name is rejected with a toast.
        assertEquals("请输入群组名称", ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.group_create_name)).setText("周末小组");
        create.findViewById(R.id.group_create_btn).performClick();
        waitUntil(create::isFinishing);
        assertEquals("创建群组成功", ShadowToast.getTextOfLatestToast());
        // The user owns only this group, so index 0 is it.
        JsonObject made = groupsOnServer(me).get(0).getAsJsonObject();
        assertEquals("周末小组", made.get("groupTitle").getAsString());

        // Pausing and resuming makes the group screen reload from the server.
        controller.pause().resume();
        final ListView list = (ListView) groups.findViewById(R.id.group_list);
        waitUntil(() -> list.getCount() == 1);
        assertEquals(View.GONE, groups.findViewById(R.id.group_layout_nocontent).getVisibility());

        more(list, 0).findViewById(R.id.dialog_group_details).performClick();
        // Running the main looper lets the dialog click's posted work start the member screen
        // before it is read.
        shadowOf(getMainLooper()).idle();
        GroupMembersActivity members = Robolectric.buildActivity(GroupMembersActivity.class,
                shadowOf(groups).getNextStartedActivity()).setup().get();
        final ListView memberList = (ListView) members.findViewById(R.id.group_member_list);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < memberList.getCount(); i++) {
            names.add(((UserModel) memberList.getItemAtPosition(i)).getNick_name());
        }
        // the owner first, then each member once
        assertEquals("群主", names.get(0));
        assertEquals(new HashSet<>(Arrays.asList("小白", "小陈")), new HashSet<>(names.subList(1, names.size())));
        assertEquals(3, names.size());
        ((EditText) members.findViewById(R.id.group_member_search)).setText("小陈");
        // The member search filters by nickname, down to the one matching user.
        waitUntil(() -> memberList.getCount() == 1);
        assertEquals(chen.getUserId(), ((UserModel) memberList.getItemAtPosition(0)).getUserId());
        ((EditText) members.findViewById(R.id.group_member_search)).setText("没有这人");
        waitUntil(() -> memberList.getCount() == 0);
    }

    @Test
    public void searchesChatsAndOnlyTheOwnerDeletes() throws Exception {
        UserModel me = logIn(registerUser("我"));
        UserModel wang = registerUser("老王");
        UserModel white = registerUser("小白");
        // The user owns one group and is a plain member of another owned by someone else; the
        // second group's id is kept for the checks below.
        call("addGroup", "token", me.getUserId(), "title", "周末小组", "userIds", white.getUserId());
        String club = call("addGroup", "token", wang.getUserId(), "title", "读书会", "userIds", me.getUserId())
                .getAsJsonObject("data").get("groupId").getAsString();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupActivity.class);
        // With entry flag 8195, tapping a row opens the group chat rather than returning the
        // group.
        intent.putExtra("group_entry_flag_key", 8195);
        final GroupActivity groups = Robolectric.buildActivity(GroupActivity.class, intent).setup().get();
        final ListView list = (ListView) groups.findViewById(R.id.group_list);
        waitUntil(() -> list.getCount() == 2);
        EditText search = (EditText) groups.findViewById(R.id.group_search);
        search.setText("读书");
        // Search narrows the list by title, and clearing the text brings both groups back.
        waitUntil(() -> list.getCount() == 1);
        assertEquals(club, ((GroupModel) list.getItemAtPosition(0)).getGroupId());
        search.setText("没有");
        waitUntil(() -> list.getCount() == 0);
        search.setText("");
        waitUntil(() -> list.getCount() == 2);

        // Rows are located by title because the list order is not fixed by this test.
        list.performItemClick(null, indexOf(list, "读书会"), 0);
        ChatActivity chat = FriendTest.openChat(groups);
        assertEquals(club, chat.getIntent().getData().getQueryParameter("targetId"));
        assertEquals("读书会", ((TextView) chat.findViewById(R.id.common_title)).getText().toString());

        // a member is not offered the delete the server keeps for the owner
        Dialog control = more(list, indexOf(list, "读书会"));
        // The delete choice is hidden in the dialog for the group the user does not own.
        assertEquals(View.GONE, control.findViewById(R.id.dialog_group_delete).getVisibility());
        control.findViewById(R.id.dialog_group_cancle).performClick();

        control = more(list, indexOf(list, "周末小组"));
        assertEquals(View.VISIBLE, control.findViewById(R.id.dialog_group_delete).getVisibility());
        control.findViewById(R.id.dialog_group_delete).performClick();
        // The looper must run so the confirm dialog is shown before getLatestDialog reads it.
        shadowOf(getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_makesuredelete_makesure).performClick();
        // Advancing the main looper clock 200 ms lets delayed work after the confirm run before
        // the list is awaited.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        waitUntil(() -> list.getCount() == 1);
        assertEquals("读书会", ((GroupModel) list.getItemAtPosition(0)).getGroupTitle());
        // the deleted group does not come back with a search
        search.setText("周末");
        waitUntil(() -> list.getCount() == 0);
        // On the server only the group the user belongs to as a member remains.
        JsonArray left = groupsOnServer(me);
        assertEquals(1, left.size());
        assertEquals(club, left.get(0).getAsJsonObject().get("groupId").getAsString());
    }
}
