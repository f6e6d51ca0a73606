/*
 * Robolectric tests of the system-contact screen. Rows appended to Contacts.ROWS act as device
 * contacts. The screen lists them, matches their phones against the test server and stores each
 * contact's status in the app database. The tests then read the rendered adapter rows, the side
 * bar, the search box, the row buttons and that stored cache. The last test shows that once the
 * cache exists, later loads come from it and not from the device.
 */
package alnovio.com.alnovio;

import android.content.Intent;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

import alnovio.com.alnovio.activities.MainActivity;
import alnovio.com.alnovio.activities.SystemContactActivity;
import alnovio.com.alnovio.app.EApplication;
import alnovio.com.alnovio.entry.EntrySystemContact;
import alnovio.com.alnovio.tool.sort.PinyinComparator;
import alnovio.com.alnovio.entry.model.UserModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Phone contacts sorted by pinyin letter, side bar, search, matched with the server and cached. */
public class PhoneContactsTest extends AppTest {

    @Before
    public void resetContacts() {
        // Runs before each test so every test starts from the contact rows that setContacts
        // leaves, before it appends its own.
        setContacts();
    }

    /**
     * Asks the adapter for a fresh view with no recycled view. This works for any position,
     * including rows the ListView has not laid out on screen.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static Button button(ListView list, int position) {
        return (Button) row(list, position).findViewById(R.id.item_sys_contact_btn);
    }

    /**
     * Maps each cached contact's name to its stored status; a repeated name keeps the last value
     * read. The values seen in these tests are 0 for a phone not on the server, 1 for a registered
     * non-friend, and 2 for a friend or a contact just added.
     */
    private static Map<String, Integer> cachedStatuses() {
        Map<String, Integer> statuses = new HashMap<String, Integer>();
        for (EntrySystemContact c : EApplication.getDbService().getAllContacts()) {
            statuses.put(c.getName(), c.getApStatus());
        }
        return statuses;
    }

    @Test
    public void sortsMatchesSearchesInvitesAndAdds() throws Exception {
        // Three server users: "我" is logged in, Bob is registered but not a friend, and 李四 is
        // already a friend.
        final UserModel me = logIn(registerUser("我"));
        final UserModel bob = registerUser("Bob");
        UserModel li = registerUser("李四");
        befriend(me, li);
        String aunt = newPhone();
        // Writes 李四's phone in a formatted style, for example 13812345678 becomes "+86 138-1234
        // 5678". The list is later expected to show the bare number, so the loader must strip the
        // prefix and separators before matching.
        String liFormatted = "+86 " + li.getPhone().substring(0, 3) + "-" + li.getPhone().substring(3, 7)
                + " " + li.getPhone().substring(7);
        // Eight device rows, but only seven are expected on screen: the "短号" row with the
        // five-digit number is never listed.
        String[][] rows = {{"张三", newPhone()}, {"阿姨", aunt}, {"123", newPhone()}, {"李四", liFormatted},
                {"我", me.getPhone()}, {"bob", bob.getPhone()}, {"赵六", newPhone()}, {"短号", "10086"}};
        for (String[] r : rows) {
            Contacts.ROWS.add(r);
        }

        MainActivity main = AddressBookTest.openAddressBook();
        main.findViewById(R.id.addressbook_system_contact).performClick();
        final SystemContactActivity a = Robolectric.buildActivity(SystemContactActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        final ListView list = (ListView) a.findViewById(R.id.system_contact_list);
        // Waits for bob's cached status as well as the row count, because the server match
        // finishes after the list first fills.
        waitUntil(() -> list.getCount() == 7 && Integer.valueOf(1).equals(cachedStatuses().get("bob")));

        // Contacts are grouped by their first pinyin letter, and "123" sorts last under "#". 赵六
        // shares Z with 张三, so only the first row of a group shows its header.
        String[] order = {"阿姨", "bob", "李四", "我", "张三", "赵六", "123"};
        String[] headers = {"A", "B", "L", "W", "Z", null, "#"};
        for (int i = 0; i < order.length; i++) {
            assertEquals(order[i], ((EntrySystemContact) list.getItemAtPosition(i)).getName());
            TextView header = (TextView) row(list, i).findViewById(R.id.item_sys_contact_prename);
            assertEquals(headers[i] == null ? View.GONE : View.VISIBLE, header.getVisibility());
            if (headers[i] != null) {
                assertEquals(headers[i], header.getText().toString());
            }
        }
        assertEquals(li.getPhone(), ((EntrySystemContact) list.getItemAtPosition(2)).getPhone());
        // Row buttons follow the match: 阿姨 is not on the server (invite), bob is registered (add),
        // 李四 is a friend (added), and 我 is the user. Only the first two are enabled.
        String[] labels = {"邀请", "添加", "已添加", "自己"};
        for (int i = 0; i < labels.length; i++) {
            assertEquals(labels[i], button(list, i).getText().toString());
            assertEquals(i < 2, button(list, i).isEnabled());
        }
        assertEquals(0, (int) cachedStatuses().get("阿姨"));
        assertEquals(2, (int) cachedStatuses().get("李四"));

        // the side bar's "Z" selects the first contact under it
        View bar = a.findViewById(R.id.system_contact_sidebar);
        TextView letter = (TextView) a.findViewById(R.id.system_contact_az);
        // The side bar is taken as 27 equal slots, A to Z at indexes 0 to 25 with "#" last.
        // 25.5/27 of the height is the middle of slot 25, which is "Z".
        float y = bar.getHeight() * 25.5f / 27;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, y, 0));
        assertEquals("Z", letter.getText().toString());
        assertEquals(View.VISIBLE, letter.getVisibility());
        // Position 4 is 张三, the first contact under Z.
        assertEquals(4, list.getSelectedItemPosition());
        // a letter without contacts leaves the list where it is
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1, bar.getHeight() * 2.5f / 27, 0));
        assertEquals("C", letter.getText().toString());
        assertEquals(4, list.getSelectedItemPosition());
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, y, 0));
        // Lifting the finger hides the overlay letter but keeps the list position.
        assertEquals(View.INVISIBLE, letter.getVisibility());

        EditText search = (EditText) a.findViewById(R.id.system_contact_search);
        // Search matches by name, and also by part of a phone number, using bob's number from its
        // fifth digit on.
        search.setText("李");
        waitUntil(() -> list.getCount() == 1);
        search.setText(bob.getPhone().substring(4));
        waitUntil(() -> list.getCount() == 1 && list.getItemAtPosition(0) != null
                && ((EntrySystemContact) list.getItemAtPosition(0)).getPhone().equals(bob.getPhone()));
        search.setText("");
        waitUntil(() -> list.getCount() == 7);

        // The invite button starts an SMS to the contact's raw number, with a body that starts
        // with the app's bracketed tag.
        button(list, 0).performClick();
        Intent sms = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:" + aunt, sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").startsWith("【入目】"));

        // a search that lands before the add answers does not move the answer to another row
        search.setText("李");
        // After 300 ms the filter has not yet been applied (still 7 rows), so the add click hits
        // bob's row in the full list. The filtered result then arrives before the add answer does.
        Thread.sleep(300);
        assertEquals(7, list.getCount());
        button(list, 1).performClick();
        // The answer must update bob himself, not whatever is now in row 1: the cache shows bob as
        // 2, and the filtered list still holds only 李四.
        waitUntil(() -> list.getCount() == 1 && Integer.valueOf(2).equals(cachedStatuses().get("bob")));
        assertEquals("李四", ((EntrySystemContact) list.getItemAtPosition(0)).getName());
        search.setText("");
        waitUntil(() -> list.getCount() == 7);
        assertEquals("已添加", button(list, 1).getText().toString());
        assertFalse(button(list, 1).isEnabled());
        JsonArray friends = call("friendList", "token", me.getUserId(), "page", 1, "length", 100)
                .getAsJsonObject("data").getAsJsonArray("dataList");
        // The server's friend list now has 李四 and bob.
        assertEquals(2, friends.size());
    }

    @Test
    public void pinyinOrderTreatsTheSameSpecialLetterAsEqual() {
        // Contacts whose sort letter is the same special symbol compare equal in both directions.
        // "@" sorts before "A" and "#" sorts after it.
        PinyinComparator order = new PinyinComparator();
        for (String letter : new String[]{"@", "#"}) {
            EntrySystemContact a = new EntrySystemContact("甲", "1", letter);
            EntrySystemContact b = new EntrySystemContact("乙", "2", letter);
            assertEquals(0, order.compare(a, b));
            assertEquals(0, order.compare(b, a));
        }
        assertTrue(order.compare(new EntrySystemContact("甲", "1", "@"), new EntrySystemContact("乙", "2", "A")) < 0);
        assertTrue(order.compare(new EntrySystemContact("甲", "1", "#"), new EntrySystemContact("乙", "2", "A")) > 0);
    }

    @Test
    public void readsTheDeviceOnceThenTheCache() throws Exception {
        logIn(registerUser("我"));
        Contacts.ROWS.add(new String[]{"甲", newPhone()});
        // Built without an intent, straight into the contact screen.
        ActivityController<SystemContactActivity> controller = Robolectric.buildActivity(SystemContactActivity.class).setup();
        final SystemContactActivity a = controller.get();
        final ListView list = (ListView) a.findViewById(R.id.system_contact_list);
        final View loading = a.findViewById(R.id.system_contact_loading);
        waitUntil(() -> list.getCount() == 1);

        // a contact added on the device later is not read again: the list comes from the database
        Contacts.ROWS.add(new String[]{"乙", newPhone()});
        // Pausing and resuming reloads the list: the loading view shows at once and hides when
        // done. The reload uses the database, so the device row 乙 appended before it is not picked
        // up.
        controller.pause().resume();
        assertEquals(View.VISIBLE, loading.getVisibility());
        waitUntil(() -> loading.getVisibility() == View.GONE);
        assertEquals(1, list.getCount());
        assertEquals(1, EApplication.getDbService().getAllContacts().size());
    }
}
