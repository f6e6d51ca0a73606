/*
 * Robolectric tests of the Me tab in MainActivity and of the screens it opens without forms of
 * their own: help, about, feedback and the service phone line. Logged-in tests register a user on
 * the test server and log in before opening the tab; logged-out tests open it with no user. The
 * last test inflates the about layout directly to check how SelfItem rows read their icon, title
 * and arrow. The text and arrowRes helpers read a TextView's text and the resource an arrow
 * drawable came from.
 */
package alnovio.com.alnovio;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

import alnovio.com.alnovio.activities.AboutActivity;
import alnovio.com.alnovio.activities.FeedbackActivity;
import alnovio.com.alnovio.activities.HelpActivity;
import alnovio.com.alnovio.activities.LoginActivity;
import alnovio.com.alnovio.activities.MainActivity;
import alnovio.com.alnovio.activities.RegisterActivity;
import alnovio.com.alnovio.entry.model.UserModel;
import alnovio.com.alnovio.views.SelfItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Me tab and the screens it opens without a form of their own: help, about, feedback, the phone line. */
public class SelfTabTest extends AppTest {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The shadow records which drawable resource built the arrow, so the test can tell the down
     * arrow from the right one.
     */
    private static int arrowRes(View item) {
        Drawable d = ((ImageView) item.findViewById(R.id.self_item_arrow)).getDrawable();
        return shadowOf(d).getCreatedFromResId();
    }

    @Test
    public void meTabShowsTheLoggedInUser() throws Exception {
        UserModel u = registerUser("小红");
        // Reads the app icon through a path relative to the working directory and sends it as
        // Base64 PNG. The returned URL is set on the user before logIn, so the tab has an avatar
        // to load.
        String png = Base64.getEncoder().encodeToString(Files.readAllBytes(Paths.get("res/drawable/app_icon.png")));
        u.setAvatar(call("modifyUserAvatar", "token", u.getUserId(), "avatar", png, "format", "png")
                .getAsJsonObject("data").get("avatar").getAsString());
        logIn(u);

        MainActivity main = openMeTab();
        final ImageView avatar = (ImageView) main.findViewById(R.id.self_avatar);
        assertEquals("小红", text(main, R.id.self_nickname));
        // A new registration leaves 15 days of service.
        assertEquals("会员服务还有15天到期", text(main, R.id.self_deadline));
        assertEquals(View.VISIBLE, main.findViewById(R.id.self_group_login).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.self_group_unlogin).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.self_profile).getVisibility());
        // The avatar loads asynchronously through Glide, so the test waits until the view holds a
        // Glide drawable.
        waitUntil(() -> avatar.getDrawable() instanceof GlideDrawable);
    }

    @Test
    public void meTabNameFallsBackToThePhone() throws Exception {
        // A user registered with no name shows the phone as the nickname.
        UserModel u = logIn(registerUser(null));
        assertEquals(u.getPhone(), text(openMeTab(), R.id.self_nickname));
    }

    @Test
    public void meTabLoggedOutOffersLoginAndRefusesItemsThatNeedIt() throws Exception {
        MainActivity main = openMeTab();
        assertEquals(View.VISIBLE, main.findViewById(R.id.self_group_unlogin).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.self_group_login).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.self_profile).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.self_modyfypassword).getVisibility());

        main.findViewById(R.id.self_btn_login).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.self_btn_register).performClick();
        assertEquals(RegisterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Settings and feedback need a login: each click shows the error toast and starts no
        // activity. Help opens either way.
        for (int id : new int[]{R.id.self_syssettings, R.id.self_menu_feedback}) {
            ShadowToast.reset();
            main.findViewById(id).performClick();
            assertEquals(main.getString(R.string.err_need_login), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(main).getNextStartedActivity());
        }
        main.findViewById(R.id.self_help).performClick();
        assertEquals(HelpActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void helpSectionsOpenAndClose() throws Exception {
        MainActivity main = openMeTab();
        main.findViewById(R.id.self_help).performClick();
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        View title1 = help.findViewById(R.id.help_section1);
        View detail1 = help.findViewById(R.id.help_detail1);
        View detail2 = help.findViewById(R.id.help_detail2);
        // Each section opens and closes on its own: opening section 1 leaves section 2 hidden, and
        // the arrow turns down when open and right when closed.
        assertEquals(View.GONE, detail1.getVisibility());
        title1.performClick();
        assertEquals(View.VISIBLE, detail1.getVisibility());
        assertEquals(R.drawable.icon_arrow_down, arrowRes(title1));
        assertEquals(View.GONE, detail2.getVisibility());
        title1.performClick();
        assertEquals(View.GONE, detail1.getVisibility());
        assertEquals(R.drawable.icon_arrow_right, arrowRes(title1));

        help.findViewById(R.id.help_section2).performClick();
        assertEquals(View.VISIBLE, detail2.getVisibility());
        assertEquals(R.drawable.icon_arrow_down, arrowRes(help.findViewById(R.id.help_section2)));
    }

    @Test
    public void aboutShowsTheVersionAndFindsNoNewerRelease() throws Exception {
        MainActivity main = openMeTab();
        main.findViewById(R.id.self_menu_about).performClick();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("V1.0.0", ((TextView) about.findViewById(R.id.about_item_version)
                .findViewById(R.id.self_item_value)).getText().toString());

        ShadowToast.reset();
        // The update check answers through the server. The test waits for its toast, and by then
        // the last dialog shown is closed.
        about.findViewById(R.id.about_item_update).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void feedbackReachesTheServer() throws Exception {
        final UserModel u = logIn(registerUser("反馈者"));
        MainActivity main = openMeTab();
        main.findViewById(R.id.self_menu_feedback).performClick();
        FeedbackActivity fb = Robolectric.buildActivity(FeedbackActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        ((EditText) fb.findViewById(R.id.feedback_input)).setText("会议声音有回声");
        fb.findViewById(R.id.common_btn_right).performClick();
        // The screen closes at once while the feedback is sent in the background. The test polls
        // the server's feedback log until the JSON body with the user id and text appears.
        assertTrue(fb.isFinishing());
        final String expected = "{\"userId\":\"" + u.getUserId() + "\",\"contents\":\"会议声音有回声\"}";
        waitUntil(() -> http("GET", "feedback", null).contains(expected));
    }

    @Test
    public void phoneLineCallsTheService() throws Exception {
        MainActivity main = openMeTab();
        // Without the call permission the dialer opens with the number; a direct call would throw.
        main.findViewById(R.id.self_phone).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());

        // Once CALL_PHONE is granted, the same row places the call directly instead of opening the
        // dialer.
        shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.CALL_PHONE);
        main.findViewById(R.id.self_phone).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4000000000", call.getDataString());
    }

    /** SelfItem reads its icon, title and arrow flag; the Me tab, profile, help and about rows rest on it. */
    @Test
    public void selfItemReadsIconTitleAndArrow() {
        // Inflated with no activity. The version row hides its arrow, and the update row shows an
        // arrow but no icon.
        View about = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.activity_about, null);
        SelfItem version = (SelfItem) about.findViewById(R.id.about_item_version);
        SelfItem update = (SelfItem) about.findViewById(R.id.about_item_update);
        assertEquals("当前版本", ((TextView) version.findViewById(R.id.self_item_title)).getText().toString());
        assertEquals(View.GONE, version.findViewById(R.id.self_item_arrow).getVisibility());
        assertEquals(View.VISIBLE, update.findViewById(R.id.self_item_arrow).getVisibility());
        assertEquals(View.GONE, update.findViewById(R.id.self_item_icon).getVisibility());
    }
}
