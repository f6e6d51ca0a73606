/*
 * Opens the Me tab's share dialog and checks what each item does. The four social items share
 * through a ShareAction for their platform, and the email item starts a chooser around a send
 * intent. The text-message item opens a contact list that texts the tapped number. Sign-in per
 * platform is set with UMShareAPI.setProfile, each share is read back through
 * ShareAction.getLastShare, and answers that arrive later are awaited with settle().
 */
package alnovio.com.alnovio;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import alnovio.com.alnovio.activities.MainActivity;
import alnovio.com.alnovio.activities.ShareSysContactsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Me tab's share item: WeChat, Moments, QQ, Sina, SMS to a phone contact, email. */
public class ShareTest extends AppTest {

    /**
     * Runs both before and after each test, so no platform keeps a profile across tests; the
     * failed WeChat sign-in in the last test depends on starting without one.
     */
    @Before
    @After
    public void noSignIns() {
        for (SHARE_MEDIA p : SHARE_MEDIA.values()) {
            UMShareAPI.setProfile(p, null);
        }
    }

    private static Dialog openShare(MainActivity main) {
        main.findViewById(R.id.self_menu_share).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Registers the package with Robolectric's package manager so the app finds that client
     * installed; the last test leaves it out and gets the missing-client toast instead.
     */
    private static void install(MainActivity main, String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(main.getPackageManager()).installPackage(info);
    }

    @Test
    public void sharesTheAppToEachPlatformAndByEmail() throws Exception {
        MainActivity main = openMeTab();
        install(main, "com.sina.weibo");
        int[] items = {R.id.dialog_share_wx, R.id.dialog_share_wxcircle, R.id.dialog_share_qq, R.id.dialog_share_sina};
        SHARE_MEDIA[] platforms = {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.SINA};
        for (int i = 0; i < items.length; i++) {
            // each platform signs in on its first share, then shares
            UMShareAPI.setProfile(platforms[i], Collections.singletonMap("openid", "id-" + i));
            // Resetting the last share and the toasts makes each assertion in this pass see only
            // this platform's share.
            ShareAction.clearLastShare();
            ShadowToast.reset();
            Dialog dialog = openShare(main);
            dialog.findViewById(items[i]).performClick();
            assertFalse(dialog.isShowing());
            // The first settle lets the sign-in answer arrive so the share can run. The second
            // settle delivers the share result posted to the main looper, which shows the toast,
            // for example "QQ 分享成功" in the QQ pass.
            settle();
            ShareAction share = ShareAction.getLastShare();
            assertEquals(platforms[i], share.getPlatform());
            assertTrue(share.getText(), share.getText().startsWith("【入目】") && share.getText().contains("http://www.meeting.example"));
            assertEquals("http://www.meeting.example", share.getTargetUrl());
            assertEquals("【入目】", share.getTitle());
            assertEquals(R.drawable.app_icon, share.getImage().getResId());
            settle();
            assertEquals(platforms[i] + " 分享成功", ShadowToast.getTextOfLatestToast());
        }

        // Email uses no ShareAction: the item starts a chooser whose EXTRA_INTENT is an
        // ACTION_SEND carrying subject and text.
        openShare(main).findViewById(R.id.dialog_share_email).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("【入目】分享", email.getStringExtra(Intent.EXTRA_SUBJECT));
        // The last share at this point is the Sina pass, so the email body must be the same text
        // that share carried.
        assertEquals(ShareAction.getLastShare().getText(), email.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void sharesByTextMessageToAPhoneContact() throws Exception {
        // The taps below show the numbers reaching the SMS intent as bare digits: "+86
        // 139-0000-1111" becomes 13900001111, and "138 0013 8000" becomes 13800138000.
        setContacts(new String[]{"王五", "138 0013 8000"}, new String[]{"李四", "+86 139-0000-1111"});
        MainActivity main = openMeTab();
        openShare(main).findViewById(R.id.dialog_share_msg).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ShareSysContactsActivity.class.getName(), open.getComponent().getClassName());
        ShareSysContactsActivity contacts = Robolectric.buildActivity(ShareSysContactsActivity.class, open).setup().get();

        final ListView list = (ListView) contacts.findViewById(R.id.sysshare_contacts_list);
        // The list fills some time after setup, so the test polls the adapter until both contacts
        // are in.
        waitUntil(() -> list.getAdapter().getCount() == 2);
        // Only the position matters, and row 0 turns out to be the +86 contact, not the first one
        // passed to setContacts.
        list.performItemClick(null, 0, 0);
        Intent sms = shadowOf(contacts).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13900001111", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").startsWith("【入目】"));

        // A search narrows the list; the tapped row is a row of the narrowed list.
        ((EditText) contacts.findViewById(R.id.sysshare_contacts_searchedit)).setText("王");
        // The filter leaves one row, so position 0 is now the other contact.
        waitUntil(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        assertEquals("smsto:13800138000", shadowOf(contacts).getNextStartedActivity().getDataString());
    }

    @Test
    public void sinaNeedsWeiboAndOnlyASignedInPlatformSharesAtOnce() throws Exception {
        MainActivity main = openMeTab();
        openShare(main).findViewById(R.id.dialog_share_sina).performClick();
        assertEquals("没有安装微博", ShadowToast.getTextOfLatestToast());
        assertNull(ShareAction.getLastShare());

        // not signed in, and the sign-in fails: nothing is shared
        openShare(main).findViewById(R.id.dialog_share_wx).performClick();
        settle();
        assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
        assertNull(ShareAction.getLastShare());

        UMShareAPI.setProfile(SHARE_MEDIA.WEIXIN, Collections.singletonMap("openid", "wx-1"));
        // Signs WeChat in directly, so the tap below finds it already signed in.
        UMShareAPI.get(main).doOauthVerify(main, SHARE_MEDIA.WEIXIN, null);
        settle();
        // signed in: shared at once, with no second sign-in (which answers later)
        openShare(main).findViewById(R.id.dialog_share_wx).performClick();
        // This is read before any settle, because the share is made during the click itself with
        // no sign-in step first.
        assertEquals(SHARE_MEDIA.WEIXIN, ShareAction.getLastShare().getPlatform());
        settle();
        // Unlike the toasts after a first-time sign-in in the first test, this toast has no
        // platform name in front.
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }
}
