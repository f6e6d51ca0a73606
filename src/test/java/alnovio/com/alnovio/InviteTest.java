/*
 * Drives the invite dialog of a meeting row on the main screen and checks each way the meeting's
 * join link leaves the app: third-party share on two platforms, clipboard, an email chooser, SMS
 * through the contacts screen, and a group IM message. showMeeting must run first. It logs in,
 * creates one meeting on the server, records the expected invite text in link and opens
 * MainActivity into main, and invite then reads that screen. invite rebuilds row 0's view, clicks
 * its invite button and then the chosen entry in the newest dialog, so each call works on a
 * freshly opened dialog.
 */
package alnovio.com.alnovio;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

import alnovio.com.alnovio.activities.GroupActivity;
import alnovio.com.alnovio.activities.MainActivity;
import alnovio.com.alnovio.activities.ShareSysContactsActivity;
import alnovio.com.alnovio.entry.model.UserModel;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Invite to a listed meeting through the row's invite dialog. */
public class InviteTest extends AppTest {
    /**
     * Set by showMeeting. invite reads its list, and the tests read its started intents and
     * clipboard.
     */
    private MainActivity main;
    /**
     * The invite text every channel must carry: a four-character prefix followed by the join_url
     * the server returned.
     */
    private String link;

    /** Logs the user in with one meeting of theirs and shows the Meetings tab with it listed. */
    private void showMeeting(UserModel me) throws Exception {
        logIn(me);
        // Creates a meeting with no invitees. The prefix is four characters, so link.substring(4)
        // is the bare join URL.
        link = "【入目】" + call("createMetting", "token", me.getUserId(), "topic", "评审会", "startTime", "2030-01-01 10:00:00",
                "duration", "60", "userIds", "", "type", 2).getAsJsonObject("data").get("join_url").getAsString();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = (ListView) main.findViewById(R.id.main_list);
        // getCount includes the footer, so this waits until at least one meeting row has loaded.
        waitUntil(() -> list.getCount() > list.getFooterViewsCount());
    }

    /** Taps the row's invite button, then the dialog entry. */
    private void invite(int entry) {
        ListView list = (ListView) main.findViewById(R.id.main_list);
        // getView with a null convertView builds a fresh row for position 0, the only meeting, and
        // its invite button opens the dialog.
        list.getAdapter().getView(0, null, list).findViewById(R.id.item_conf_btn_invited).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(entry).performClick();
    }

    @Test
    public void sharesCopiesAndMailsLink() throws Exception {
        // not signed in with either platform yet: each signs in on its first share
        UMShareAPI.setProfile(SHARE_MEDIA.WEIXIN, null);
        UMShareAPI.setProfile(SHARE_MEDIA.QQ, null);
        // Each platform gets a profile with an openid so its share can complete.
        UMShareAPI.setProfile(SHARE_MEDIA.WEIXIN, Collections.singletonMap("openid", "wx-1"));
        UMShareAPI.setProfile(SHARE_MEDIA.QQ, Collections.singletonMap("openid", "qq-1"));
        showMeeting(registerUser(null));

        invite(R.id.dialog_invited_metting_wx);
        settle();
        ShareAction share = ShareAction.getLastShare();
        assertEquals(SHARE_MEDIA.WEIXIN, share.getPlatform());
        assertEquals(link, share.getText());
        // The share's target URL is the link without its prefix, while the share text keeps the
        // prefix.
        assertEquals(link.substring(4), share.getTargetUrl());
        settle();
        assertEquals("WEIXIN 分享成功", ShadowToast.getTextOfLatestToast());
        invite(R.id.dialog_invited_metting_qq);
        settle();
        assertEquals(SHARE_MEDIA.QQ, ShareAction.getLastShare().getPlatform());

        invite(R.id.dialog_invited_metting_copy);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());

        invite(R.id.dialog_invited_metting_email);
        // Email goes through a chooser that wraps an ACTION_SEND intent carrying the full invite
        // text.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals(link, email.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void sendsLinkBySmsAndToGroup() throws Exception {
        UserModel me = registerUser(null);
        // A second registered user is the group's other member. The group id is kept to check the
        // message's target.
        String groupId = call("addGroup", "token", me.getUserId(), "title", "评审组", "userIds", registerUser(null).getUserId())
                .getAsJsonObject("data").get("groupId").getAsString();
        // One device contact with a formatted number. The SMS intent must reach it with the spaces
        // and the +86 country code removed.
        setContacts(new String[]{"王五", "+86 138 0013 8000"});
        showMeeting(me);

        invite(R.id.dialog_invited_metting_msg);
        Intent contactsIntent = shadowOf(main).getNextStartedActivity();
        assertEquals("1", contactsIntent.getStringExtra("type"));
        // The started intent is replayed into a real ShareSysContactsActivity, so its list and
        // click handler run.
        ShareSysContactsActivity contacts = Robolectric.buildActivity(ShareSysContactsActivity.class, contactsIntent).setup().get();
        final ListView contactList = (ListView) contacts.findViewById(R.id.sysshare_contacts_list);
        waitUntil(() -> contactList.getCount() == 1);
        contactList.performItemClick(null, 0, 0);
        Intent sms = shadowOf(contacts).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // +86 138 0013 8000 ends up as smsto:13800138000.
        assertEquals(Uri.parse("smsto:13800138000"), sms.getData());
        assertEquals(link, sms.getStringExtra("sms_body"));

        invite(R.id.dialog_invited_metting_group);
        Intent groupIntent = shadowOf(main).getNextStartedActivity();
        // The group screen is started with this flag value, and GroupActivity is built from the
        // same intent so it acts on it.
        assertEquals(8193, groupIntent.getIntExtra("group_entry_flag_key", 0));
        GroupActivity groups = Robolectric.buildActivity(GroupActivity.class, groupIntent).setup().get();
        final ListView groupList = (ListView) groups.findViewById(R.id.group_list);
        waitUntil(() -> groupList.getCount() == 1);
        groupList.performItemClick(null, 0, 0);
        // Picking the group sends the link and finishes the group screen, so the toast and the
        // message are checked only after that.
        waitUntil(groups::isFinishing);
        assertEquals("邀请成功", ShadowToast.getTextOfLatestToast());
        List<RongIMClient.SentMessage> sent = RongIMClient.getInstance().getSentMessages();
        // Exactly one IM message was sent. It went to the new group's conversation and carries the
        // full invite text.
        assertEquals(1, sent.size());
        assertEquals(Conversation.ConversationType.GROUP, sent.get(0).conversationType);
        assertEquals(groupId, sent.get(0).targetId);
        assertEquals(link, sent.get(0).content.getContent());
    }
}
