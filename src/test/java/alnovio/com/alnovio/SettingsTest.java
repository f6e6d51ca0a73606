/*
 * Checks that the settings screen's switches change the options the meeting service gets, both
 * when joining by number and when starting a meeting as host. The test flips two switches in
 * SettingsActivity and closes it. It then joins from MainActivity's meeting tab, and hosts a
 * meeting created by a server call and handed back as an activity result. The disable flags sit on
 * the SettingManager singleton, so they are reset around the test.
 */
package alnovio.com.alnovio;

import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import alnovio.com.alnovio.activities.MainActivity;
import alnovio.com.alnovio.activities.SettingsActivity;
import alnovio.com.alnovio.entry.EntrySettings;
import alnovio.com.alnovio.entry.model.UserModel;
import alnovio.com.alnovio.tool.SettingManager;
import us.zoom.sdk.MeetingOptions;
import us.zoom.sdk.MeetingService;
import us.zoom.sdk.ZoomSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The three switches of the settings screen set the options a meeting is joined and started with. */
public class SettingsTest extends AppTest {

    /**
     * The EntrySettings object belongs to the SettingManager singleton and outlives a test, so
     * every flag goes back to true for whatever runs next.
     */
    @After
    public void restoreSettings() {
        EntrySettings s = SettingManager.getInstance().getSettings();
        s.disabledriver = true;
        s.disableincome = true;
        s.disableoutcome = true;
    }

    @Test
    public void switchesSetTheOptionsAMeetingIsJoinedWith() throws Exception {
        // @After only runs after a test, so this call makes the test start from all three flags
        // true whatever ran before it.
        restoreSettings();
        UserModel u = logIn(registerUser("设置"));
        MainActivity main = openMeTab();
        main.findViewById(R.id.self_syssettings).performClick();
        // Robolectric records the started intent but does not launch it, so the settings screen is
        // built from that intent by hand.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Starting from all-true flags, one tap each on the driver and outcome switches gives
        // no_driving_mode false and no_dial_out_to_phone false. The untouched income switch leaves
        // no_dial_in_via_phone true, as asserted below.
        settings.findViewById(R.id.setting_switch_driver).performClick();
        settings.findViewById(R.id.setting_switch_outcome).performClick();
        settings.findViewById(R.id.common_btn_left).performClick();
        assertTrue(settings.isFinishing());

        main.findViewById(R.id.tab_conf).performClick();
        MeetingService meetings = ZoomSDK.getInstance().getMeetingService();
        // Clears the meeting the service remembers, so the number read back below comes from this
        // join only.
        meetings.clearCurrentMeeting();
        ((EditText) main.findViewById(R.id.main_input_conf)).setText("1234567890");
        main.findViewById(R.id.main_joinmetting).performClick();
        assertEquals("1234567890", meetings.getCurrentMeetingNumber());
        MeetingOptions options = meetings.getCurrentOptions();
        assertFalse(options.no_driving_mode);
        assertTrue(options.no_dial_in_via_phone);
        assertFalse(options.no_dial_out_to_phone);

        // The host screen returns the meeting it created (result code 2); the SDK starts it with the same options.
        JsonObject m = call("createMetting", "token", u.getUserId(), "topic", "周会", "startTime", "",
                "duration", "60", "userIds", "", "type", 1).getAsJsonObject("data");
        // The host button starts an activity for result, and receiveResult answers it with result
        // code 2 and the meeting's id and meetingId.
        main.findViewById(R.id.main_hostmetting).performClick();
        Intent host = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(host, 2, new Intent().putExtra("confCode", m.get("id").getAsString())
                .putExtra("confId", m.get("meetingId").getAsString()));
        // The started meeting's number is the server's id field, not its meetingId.
        assertEquals(m.get("id").getAsString(), meetings.getCurrentMeetingNumber());
        assertTrue(meetings.isCurrentHost());
        assertFalse(meetings.getCurrentOptions().no_driving_mode);
        assertTrue(meetings.getCurrentOptions().no_dial_in_via_phone);
        assertFalse(meetings.getCurrentOptions().no_dial_out_to_phone);
    }
}
