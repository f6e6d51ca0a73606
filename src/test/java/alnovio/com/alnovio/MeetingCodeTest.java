/*
 * Covers joining a meeting by a typed code and by a code found on the clipboard when MainActivity
 * opens. Joins are observed through the MeetingService from meetingService, which records the last
 * join's meeting number, display name, host flag and options. Typed codes of 10 and 11 characters
 * are accepted, while codes of 9 and 12 are refused. A clipboard code is offered in a dialog, and
 * the clipboard is emptied whether the user confirms or cancels.
 */
package alnovio.com.alnovio;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import alnovio.com.alnovio.activities.MainActivity;
import alnovio.com.alnovio.fragment.MainFragment;
import alnovio.com.alnovio.tool.SettingManager;
import us.zoom.sdk.MeetingOptions;
import us.zoom.sdk.MeetingService;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Meetings tab's meeting codes: join by code, join from the clipboard. */
public class MeetingCodeTest extends AppTest {

    /**
     * Puts disabledriver back to true after every test, because joinsByCodeWithNameAndSettings
     * changes this shared setting.
     */
    @After
    public void resetSettings() {
        SettingManager.getInstance().getSettings().disabledriver = true;
    }

    private static MainActivity open() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void join(Activity main, String code) {
        ((EditText) main.findViewById(R.id.main_input_conf)).setText(code);
        main.findViewById(R.id.main_joinmetting).performClick();
    }

    private static void copy(String text) {
        clipboard().setPrimaryClip(ClipData.newPlainText(null, text));
    }

    private static ClipboardManager clipboard() {
        return (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    @Test
    public void joinsByCodeWithNameAndSettings() throws Exception {
        logIn(registerUser("小李"));
        // With disabledriver false, the join's no_driving_mode option is false as well.
        SettingManager.getInstance().getSettings().disabledriver = false;
        MeetingService service = meetingService();
        join(open(), "12345678901");
        assertEquals("12345678901", service.getCurrentMeetingNumber());
        assertEquals("小李", service.getCurrentDisplayName());
        // A join by code does not make the user host.
        assertFalse(service.isCurrentHost());
        MeetingOptions options = service.getCurrentOptions();
        assertFalse(options.no_driving_mode);
        assertTrue(options.no_dial_in_via_phone);
        assertTrue(options.no_dial_out_to_phone);
        // the loading dialog is closed again
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void codeLengthRule() throws Exception {
        MeetingService service = meetingService();
        MainActivity main = open();
        join(main, "");
        assertEquals("请输入会议号码", ShadowToast.getTextOfLatestToast());
        // a second wrong press within 3 s shows no toast
        join(main, "123456789");
        assertEquals(1, ShadowToast.shownToastCount());

        // A new screen each time avoids the 3 s limit, so the 9- and 12-character codes each show
        // a toast, three in all.
        join(open(), "123456789");
        assertEquals("请输入正确格式的会议ID", ShadowToast.getTextOfLatestToast());
        join(open(), "123456789012");
        assertEquals(3, ShadowToast.shownToastCount());
        // Neither refused code reached the meeting service.
        assertNull(service.getCurrentMeetingNumber());

        // ten characters join, logged out as "Guest"
        join(main, "1234567890");
        assertEquals("1234567890", service.getCurrentMeetingNumber());
        assertEquals("Guest", service.getCurrentDisplayName());
    }

    @Test
    public void joinsCodeFromClipboard() throws Exception {
        MeetingService service = meetingService();
        // The ten-digit run is found inside the surrounding text, and opening the screen shows the
        // tip dialog.
        copy("会议号码：1234567890，请加入");
        open();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        tip.findViewById(R.id.dialog_mettingtip_makesure).performClick();
        // The join runs on the main looper, so the looper is drained before checking.
        shadowOf(getMainLooper()).idle();
        assertEquals("1234567890", service.getCurrentMeetingNumber());
        // Confirming replaces the clipboard with empty text.
        assertEquals("", clipboard().getPrimaryClip().getItemAt(0).getText().toString());

        // Resets the recorded meeting so the cancel path can show that no join happens.
        service.clearCurrentMeeting();
        copy("0987654321");
        open();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_mettingtip_cancle).performClick();
        shadowOf(getMainLooper()).idle();
        assertNull(service.getCurrentMeetingNumber());
        // Cancelling empties the clipboard as well.
        assertEquals("", clipboard().getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void clipboardCodeRule() throws Exception {
        // only a single ten-digit run is offered
        copy("1234567890 0987654321");
        open();
        // Neither the two-run text nor a nine-digit code produces a dialog, so the latest dialog
        // stays null.
        copy("123456789");
        open();
        assertNull(ShadowDialog.getLatestDialog());
        // getNumber outcomes: two separated runs come back joined, eleven digits give the first
        // ten, a run split by a space gives empty, and null gives empty.
        assertEquals("12345678900987654321", MainFragment.getNumber("1234567890 0987654321"));
        assertEquals("1234567890", MainFragment.getNumber("12345678901"));
        assertEquals("", MainFragment.getNumber("12345 67890"));
        assertEquals("", MainFragment.getNumber(null));
    }
}
