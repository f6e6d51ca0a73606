/*
 * Tests the main screen's address book tab against the server. Users are registered and befriended
 * through direct server calls, and one friend is starred and given a remark. The tab is then
 * opened, the test waits for its list to load, and it checks the row headers, titles and the
 * manager's lists before clicking the entries and doors and reading the intents they start. Other
 * tests check that a recycled row drops its avatar load and how the tab behaves when logged out or
 * under a refused login.
 */
package alnovio.com.alnovio;

import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import alnovio.com.alnovio.activities.GroupActivity;
import alnovio.com.alnovio.activities.MainActivity;
import alnovio.com.alnovio.activities.SystemContactActivity;
import alnovio.com.alnovio.activities.UserInfoActivity;
import alnovio.com.alnovio.adapters.UserAdapter;
import alnovio.com.alnovio.entry.model.UserModel;
import alnovio.com.alnovio.tool.AddressBookManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The address book tab: friends starred first under headers, and its three doors. */
public class AddressBookTest extends AppTest {

    /**
     * No looper idling happens here, so callers wait for the list themselves.
     */
    static MainActivity openAddressBook() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_addr).performClick();
        return main;
    }

    /**
     * Passing a null convertView inflates a fresh row, so the returned view reflects the adapter's
     * binding for that position only.
     */
    private static TextView rowText(ListView list, int position, int id) {
        return (TextView) list.getAdapter().getView(position, null, list).findViewById(id);
    }

    @Test
    public void listsFriendsStarredFirstAndOpensTheirDetailsGroupsAndPhoneContacts() throws Exception {
        UserModel me = logIn(registerUser("我"));
        UserModel b = registerUser("小北");
        UserModel c = registerUser("小草");
        // A null nickname skips the profile change, so this friend's row title is expected to be
        // its phone number.
        UserModel d = registerUser(null);
        befriend(me, b);
        befriend(me, c);
        befriend(me, d);
        // Starring c moves it into the starred section, and the remark becomes its displayed title
        // in row 0.
        call("starFriend", "token", me.getUserId(), "phone", c.getPhone(), "type", 1);
        call("remark", "token", me.getUserId(), "id", c.getUserId(), "remark", "老草");

        MainActivity main = openAddressBook();
        final ListView list = (ListView) main.findViewById(R.id.addressbook_list);
        // The list loads from a server reply, so the test polls until all three friends are
        // present.
        waitUntil(() -> list.getCount() == 3);
        // The first row of each section shows its header, while later rows in the same section
        // hide it, as rows 1 and 2 show.
        assertEquals("标星用户", rowText(list, 0, R.id.item_addressbook_index).getText().toString());
        assertEquals("老草", rowText(list, 0, R.id.item_addressbook_title).getText().toString());
        assertEquals("全部用户", rowText(list, 1, R.id.item_addressbook_index).getText().toString());
        assertEquals(View.VISIBLE, rowText(list, 1, R.id.item_addressbook_index).getVisibility());
        assertEquals(View.GONE, rowText(list, 2, R.id.item_addressbook_index).getVisibility());
        // The order of the two unstarred friends is left open, so their titles are compared as a
        // set.
        assertEquals(new HashSet<>(Arrays.asList("小北", d.getPhone())), new HashSet<>(Arrays.asList(
                rowText(list, 1, R.id.item_addressbook_title).getText().toString(),
                rowText(list, 2, R.id.item_addressbook_title).getText().toString())));
        // The full book counts all three friends, including the starred one, while the group list
        // holds only c.
        assertEquals(3, AddressBookManager.getInstance().getFullAddressBook().size());
        List<UserModel> starred = AddressBookManager.getInstance().getGroupAddressBook(main);
        assertEquals(1, starred.size());
        assertEquals(c.getUserId(), starred.get(0).getUserId());

        // Position 0 is the starred c, so the details screen must receive c as its user extra.
        list.performItemClick(null, 0, 0);
        Intent info = shadowOf(main).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(c.getUserId(), ((UserModel) info.getSerializableExtra("user")).getUserId());

        main.findViewById(R.id.addressbook_group).performClick();
        Intent groups = shadowOf(main).getNextStartedActivity();
        assertEquals(GroupActivity.class.getName(), groups.getComponent().getClassName());
        // The groups door must pass this exact flag value under the entry key.
        assertEquals(8195, groups.getIntExtra("group_entry_flag_key", 0));
        main.findViewById(R.id.addressbook_system_contact).performClick();
        assertEquals(SystemContactActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** A recycled friend row whose user has no avatar drops the load begun for its previous user. */
    @Test
    public void recycledFriendRowDropsThePreviousAvatarLoad() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Only a phone and an avatar URL are set, which is enough for the adapter to bind a row.
        UserModel withAvatar = new UserModel();
        withAvatar.setPhone("13900000001");
        withAvatar.setAvatar(SERVER + "avatar/none.png");
        UserModel without = new UserModel();
        without.setPhone("13900000002");
        recycledRowDropsTheAvatarLoad(new UserAdapter(main, Arrays.asList(withAvatar, without)), R.id.adapter_user_avatar);
    }

    /** Binds row 0 (with an avatar URL), then row 1 (without) into the same view: the load is dropped, the default shown. */
    static void recycledRowDropsTheAvatarLoad(Adapter adapter, int avatarId) {
        // The list serves only as the parent for inflation and is never given the adapter.
        ListView parent = new ListView(RuntimeEnvironment.getApplication());
        View row = adapter.getView(0, null, parent);
        ImageView avatar = (ImageView) row.findViewById(avatarId);
        // Binding row 0 sets the avatar's tag, which the test reads as the pending load.
        assertNotNull(avatar.getTag());
        adapter.getView(1, row, parent);
        assertNull(avatar.getTag());
        // The shadow reports which resource the drawable came from, confirming the default avatar.
        assertEquals(R.drawable.avatar_default, shadowOf(avatar.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void loggedOutDoorsAndRefusedList() throws Exception {
        // resetApp clears the user before each test, so the list makes no request and stays empty.
        MainActivity main = openAddressBook();
        assertEquals(0, ((ListView) main.findViewById(R.id.addressbook_list)).getCount());
        for (int id : new int[]{R.id.addressbook_group, R.id.addressbook_system_contact}) {
            // Resetting before each click ensures the toast read belongs to this door.
            ShadowToast.reset();
            main.findViewById(id).performClick();
            assertEquals(main.getString(R.string.err_need_login), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(main).getNextStartedActivity());
        }

        // a saved login the server no longer knows: its refusal is shown
        UserModel stale = new UserModel();
        // The id is only saved locally and never registered, so the server will not recognize it.
        stale.setUserId("gone-" + newPhone());
        logIn(stale);
        ShadowToast.reset();
        openAddressBook();
        // The refusal arrives from a background request, so the test waits for the toast before
        // comparing it.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("用户不存在，请重新登录", ShadowToast.getTextOfLatestToast());
    }
}
