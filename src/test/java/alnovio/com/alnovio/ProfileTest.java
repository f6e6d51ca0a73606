/*
 * Robolectric tests of the profile screen and the avatar screen, run against the test server. Each
 * test logs in a newly registered user and reaches the screens through the Me tab. It then checks
 * three things: what the screen shows, what the server's userInfo returns, and what UserManager
 * has saved locally. The edit helper goes through the full round trip of opening the edit screen,
 * submitting and returning a result. addCropApp registers a crop activity with the shadow package
 * manager so the avatar screen can resolve a crop intent.
 */
package alnovio.com.alnovio;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

import alnovio.com.alnovio.activities.AvatarActivity;
import alnovio.com.alnovio.activities.LoginActivity;
import alnovio.com.alnovio.activities.MainActivity;
import alnovio.com.alnovio.activities.ProfileActivity;
import alnovio.com.alnovio.activities.UserModifyActivity;
import alnovio.com.alnovio.entry.model.UserModel;
import alnovio.com.alnovio.tool.UserManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Profile (nickname, phone, email, edits, log out) and own avatar (photo or camera, crop, upload). */
public class ProfileTest extends AppTest {

    /**
     * Reads the value text inside a profile row, which holds a self_item_value view.
     */
    private static String value(Activity a, int item) {
        return ((TextView) a.findViewById(item).findViewById(R.id.self_item_value)).getText().toString();
    }

    /**
     * Taps the Me tab's profile row and builds ProfileActivity from the intent MainActivity
     * started.
     */
    private static ProfileActivity openProfile() {
        MainActivity main = openMeTab();
        main.findViewById(R.id.self_profile).performClick();
        return Robolectric.buildActivity(ProfileActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Taps a profile row, types the value in the edit screen it opens, submits, and returns to the profile. */
    private static UserModifyActivity edit(ProfileActivity profile, int item, String text) throws Exception {
        profile.findViewById(item).performClick();
        // The edit screen is opened for a result, so the request is taken from the for-result
        // queue and its intent builds UserModifyActivity.
        ShadowActivity.IntentForResult req = shadowOf(profile).getNextStartedActivityForResult();
        final UserModifyActivity modify = Robolectric.buildActivity(UserModifyActivity.class, req.intent).setup().get();
        ((EditText) modify.findViewById(R.id.modify_input)).setText(text);
        modify.findViewById(R.id.common_btn_right).performClick();
        // An empty value is refused and the edit screen stays open, so waiting for it to finish
        // would time out. Only a non-empty value waits for the save and returns to the profile.
        // That return is cancelled with no data, yet the profile is expected to show the new
        // value.
        if (!text.isEmpty()) {
            waitUntil(modify::isFinishing);
            shadowOf(profile).receiveResult(req.intent, Activity.RESULT_CANCELED, null);
        }
        return modify;
    }

    private static void addCropApp(Activity a) {
        ResolveInfo crop = new ResolveInfo();
        crop.activityInfo = new ActivityInfo();
        crop.activityInfo.packageName = "com.example.gallery";
        crop.activityInfo.name = "com.example.gallery.CropActivity";
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(
                new Intent("com.android.camera.action.CROP").setType("image/*"), crop);
    }

    @Test
    public void profileEditsNicknameAndEmailThenLogsOut() throws Exception {
        UserModel u = logIn(registerUser("老王"));
        ProfileActivity profile = openProfile();
        assertEquals("老王", value(profile, R.id.profile_nickname));
        assertEquals(u.getPhone(), value(profile, R.id.profile_phone));
        assertEquals(profile.getString(R.string.profile_none), value(profile, R.id.profile_email));

        // Each accepted edit shows the success toast after the server saves it.
        edit(profile, R.id.profile_nickname, "老王头");
        assertEquals(profile.getString(R.string.modify_tips_success), ShadowToast.getTextOfLatestToast());
        edit(profile, R.id.profile_email, "wang@example.com");
        assertEquals("老王头", value(profile, R.id.profile_nickname));
        assertEquals("wang@example.com", value(profile, R.id.profile_email));
        // The server returns the fields as nick_name and e_mail; both edits must reach it and the
        // locally saved user.
        JsonObject server = call("userInfo", "token", u.getUserId()).getAsJsonObject("data");
        assertEquals("老王头", server.get("nick_name").getAsString());
        assertEquals("wang@example.com", server.get("e_mail").getAsString());
        UserModel saved = UserManager.getInstance().readLocalUserInfo(profile);
        assertEquals("老王头", saved.getNick_name());
        assertEquals("wang@example.com", saved.getE_mail());

        // Log out starts LoginActivity with CLEAR_TOP, finishes the profile and clears the
        // logged-in state.
        profile.findViewById(R.id.profile_logout).performClick();
        Intent login = shadowOf(profile).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(profile.isFinishing());
        assertFalse(UserManager.getInstance().isLogin(profile));
    }

    @Test
    public void emptyEditIsRefusedAndNothingIsSent() throws Exception {
        // A user registered with no name shows the phone in the nickname row.
        UserModel u = logIn(registerUser(null));
        ProfileActivity profile = openProfile();
        assertEquals(u.getPhone(), value(profile, R.id.profile_nickname));

        UserModifyActivity modify = edit(profile, R.id.profile_nickname, "");
        assertEquals(modify.getString(R.string.err_modify_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(modify.isFinishing());
        // settle lets any request that was started finish. The server still holds the empty
        // nickname it had after registration, which shows the empty edit was never sent.
        settle();
        assertEquals("", call("userInfo", "token", u.getUserId()).getAsJsonObject("data").get("nick_name").getAsString());
    }

    @Test
    public void avatarFromAPhotoIsCroppedAndUploaded() throws Exception {
        UserModel u = logIn(registerUser("头像"));
        MainActivity main = openMeTab();
        main.findViewById(R.id.self_avatar).performClick();
        final AvatarActivity avatar = Robolectric.buildActivity(AvatarActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        Button save = (Button) avatar.findViewById(R.id.common_btn_right);
        // Before a picture is chosen, the right button reads "..." and only opens the choice
        // panel. After a crop it shows the save label, and a second click uploads.
        assertEquals("...", save.getText().toString());
        save.performClick();
        assertEquals(View.VISIBLE, avatar.findViewById(R.id.avatar_panel_operator).getVisibility());

        addCropApp(avatar);
        avatar.findViewById(R.id.avatar_btn_photo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(avatar).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // The picked image Uri becomes the data of the crop intent, and that intent is aimed at
        // the registered crop activity.
        shadowOf(avatar).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        ShadowActivity.IntentForResult crop = shadowOf(avatar).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(photo, crop.intent.getData());
        assertEquals("com.example.gallery.CropActivity", crop.intent.getComponent().getClassName());

        Bitmap cropped = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(Color.BLUE);
        // The crop result carries a 300×300 bitmap in the "data" extra; this is what gets
        // uploaded.
        shadowOf(avatar).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        assertEquals(avatar.getString(R.string.avatar_save), save.getText().toString());
        save.performClick();
        waitUntil(avatar::isFinishing);

        String url = UserManager.getInstance().getUser().getAvatar();
        // The uploaded file lives under the server's avatar path, and its URL is saved both
        // locally and on the server. The first four bytes are the PNG signature, so the bitmap is
        // sent as PNG.
        assertTrue(url, url.startsWith(SERVER + "avatar/"));
        assertEquals(url, UserManager.getInstance().readLocalUserInfo(avatar).getAvatar());
        assertEquals(url, call("userInfo", "token", u.getUserId()).getAsJsonObject("data").get("avatar").getAsString());
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(in.readAllBytes(), 4));
        }
    }

    @Test
    public void cameraShotGoesToCropOnlyWhenACropAppIsThere() throws Exception {
        logIn(registerUser("相机"));
        MainActivity main = openMeTab();
        main.findViewById(R.id.self_avatar).performClick();
        AvatarActivity avatar = Robolectric.buildActivity(AvatarActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        View panel = avatar.findViewById(R.id.avatar_panel_operator);
        // Opens the choice panel, and cancel hides it again as INVISIBLE.
        avatar.findViewById(R.id.common_btn_right).performClick();
        avatar.findViewById(R.id.avatar_btn_cancel).performClick();
        assertEquals(View.INVISIBLE, panel.getVisibility());

        avatar.findViewById(R.id.avatar_btn_camera).performClick();
        ShadowActivity.IntentForResult shot = shadowOf(avatar).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // A cancelled capture starts nothing.
        shadowOf(avatar).receiveResult(shot.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(avatar).getNextStartedActivityForResult());
        // A successful capture with no crop app shows a toast and starts nothing.
        shadowOf(avatar).receiveResult(shot.intent, Activity.RESULT_OK, null);
        assertEquals("can't find crop app", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(avatar).getNextStartedActivityForResult());

        addCropApp(avatar);
        avatar.findViewById(R.id.avatar_btn_camera).performClick();
        shot = shadowOf(avatar).getNextStartedActivityForResult();
        shadowOf(avatar).receiveResult(shot.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = shadowOf(avatar).getNextStartedActivityForResult();
        // With a crop app present, the crop intent's data is the same Uri the camera was told to
        // write to via EXTRA_OUTPUT.
        assertEquals(shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.intent.getData());
    }
}
