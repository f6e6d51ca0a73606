/*
 * Follows one friend through the user-info screen opened from the address book, checking after
 * each action both the UI and the server's friend list (star flag, contactRemarks, and finally an
 * empty list). Screens started for a result get that result handed back with receiveResult.
 * openChat is a package-private static that GroupTest also uses for group chats.
 */
package alnovio.com.alnovio;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import alnovio.com.alnovio.activities.AvatarActivity;
import alnovio.com.alnovio.activities.ChatActivity;
import alnovio.com.alnovio.activities.MainActivity;
import alnovio.com.alnovio.activities.UserInfoActivity;
import alnovio.com.alnovio.activities.UserModifyActivity;
import alnovio.com.alnovio.entry.model.UserModel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A friend's details from the address book: star, remark, chat, avatar preview, delete. */
public class FriendTest extends AppTest {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The caller's friends on the server. */
    private static JsonArray friends(UserModel me) throws Exception {
        // Page 1 with length 100 is more than this test's single friend needs.
        return call("friendList", "token", me.getUserId(), "page", 1, "length", 100)
                .getAsJsonObject("data").getAsJsonArray("dataList");
    }

    /** The IM kit's rong:// conversation link that the activity started, routed by the manifest. */
    static ChatActivity openChat(Activity from) {
        Intent link = shadowOf(from).getNextStartedActivity();
        // The link carries no component, so resolving it through the manifest's intent filters
        // checks that ChatActivity claims it; setting the component then lets Robolectric build
        // that activity from the same intent.
        ResolveInfo target = from.getPackageManager().resolveActivity(link, 0);
        assertEquals(ChatActivity.class.getName(), target.activityInfo.name);
        link.setComponent(new ComponentName(from, target.activityInfo.name));
        return Robolectric.buildActivity(ChatActivity.class, link).setup().get();
    }

    @Test
    public void starsRemarksChatsPreviewsAndDeletesAFriend() throws Exception {
        final UserModel me = logIn(registerUser("我"));
        UserModel friend = registerUser("小北");
        befriend(me, friend);

        MainActivity main = AddressBookTest.openAddressBook();
        final ListView list = (ListView) main.findViewById(R.id.addressbook_list);
        // Exactly one friend is expected, so row 0 is the friend.
        waitUntil(() -> list.getCount() == 1);
        list.performItemClick(null, 0, 0);
        final UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("小北", text(info, R.id.user_info_name));
        // With no remark yet, the name line shows the nickname and the separate nickname line
        // stays hidden.
        assertEquals(View.GONE, info.findViewById(R.id.user_info_nickname).getVisibility());
        assertEquals(friend.getPhone(), text(info, R.id.user_txt_phone));

        info.findViewById(R.id.user_btn_star).performClick();
        // The button label flips between the unstar and star texts, and the server's star field
        // follows as 1 and then 0.
        waitUntil(() -> "取消标星".equals(text(info, R.id.user_btn_star)));
        assertEquals(1, ((JsonObject) friends(me).get(0)).get("star").getAsInt());
        info.findViewById(R.id.user_btn_star).performClick();
        waitUntil(() -> "标星".equals(text(info, R.id.user_btn_star)));
        assertEquals(0, ((JsonObject) friends(me).get(0)).get("star").getAsInt());

        info.findViewById(R.id.user_info_layout).performClick();
        // The remark editor is started for a result, so its result is copied back into the info
        // screen by hand below.
        ShadowActivity.IntentForResult edit = shadowOf(info).getNextStartedActivityForResult();
        final UserModifyActivity modify = Robolectric.buildActivity(UserModifyActivity.class, edit.intent).setup().get();
        assertEquals("备注", text(modify, R.id.common_title));
        ((EditText) modify.findViewById(R.id.modify_input)).setText("");
        modify.findViewById(R.id.common_btn_right).performClick();
        // Empty input is rejected with a toast, and the editor stays open.
        assertEquals("输入内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) modify.findViewById(R.id.modify_input)).setText("北北");
        modify.findViewById(R.id.common_btn_right).performClick();
        waitUntil(modify::isFinishing);
        shadowOf(info).receiveResult(edit.intent, shadowOf(modify).getResultCode(), shadowOf(modify).getResultIntent());
        assertEquals("北北", text(info, R.id.user_info_name));
        // Once a remark is set, the name line shows the remark and the nickname line reveals the
        // original nickname.
        assertEquals(View.VISIBLE, info.findViewById(R.id.user_info_nickname).getVisibility());
        assertEquals("小北", text(info, R.id.user_info_nickname));
        assertEquals("北北", ((JsonObject) friends(me).get(0)).get("contactRemarks").getAsString());

        info.findViewById(R.id.user_btn_chat).performClick();
        ChatActivity chat = openChat(info);
        // The chat's target is the friend's userId from the link's query, and its title uses the
        // remark rather than the nickname.
        assertEquals(friend.getUserId(), chat.getIntent().getData().getQueryParameter("targetId"));
        assertEquals("北北", ((TextView) chat.findViewById(R.id.common_title)).getText().toString());

        info.findViewById(R.id.user_info_avatar).performClick();
        Intent preview = shadowOf(info).getNextStartedActivity();
        assertEquals(AvatarActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(friend.getUserId(), ((UserModel) preview.getSerializableExtra("user")).getUserId());
        AvatarActivity avatar = Robolectric.buildActivity(AvatarActivity.class, preview).setup().get();
        // The preview of someone else's avatar shows empty right-button text.
        assertEquals("", text(avatar, R.id.common_btn_right));

        info.findViewById(R.id.user_btn_delete).performClick();
        // Deleting finishes the info screen, and the server then reports no friends.
        waitUntil(info::isFinishing);
        assertEquals(0, friends(me).size());
    }
}
