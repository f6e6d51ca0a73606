package alnovio.com.alnovio;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.umeng.socialize.ShareAction;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import alnovio.com.alnovio.activities.MainActivity;
import alnovio.com.alnovio.entry.model.UserModel;
import alnovio.com.alnovio.tool.UserManager;
import io.rong.imlib.RongIMClient;
import us.zoom.sdk.MeetingService;
import us.zoom.sdk.ZoomSDK;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: a fresh logged-out app per test, a bounded wait that idles the main looper
 * while RequestUtils answers from its thread, and direct calls to the stand-in server (started by
 * Maven beside the tests) to make users and their data.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final String SERVER = "http://meet.example:8080/VideoMeeting/";
    private static final Random RANDOM = new Random();
    private static final Gson GSON = new Gson();

    @Before
    public void resetApp() {
        UserManager.getInstance().setUser(null);
        RongIMClient.getInstance().getSentMessages().clear();
        ShareAction.clearLastShare();
    }

    /** Idles the main looper until the condition holds; fails after 10 s. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached within 10 s");
            }
            Thread.sleep(20);
        }
    }

    /** Lets pending replies arrive and the main looper run them. */
    protected static void settle() throws Exception {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected static String http(String method, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(SERVER + path).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        in.transferTo(buf);
        return buf.toString("UTF-8");
    }

    /** Posts one command to the server, as RequestUtils would. */
    protected static JsonObject call(String cmd, Object... fields) throws Exception {
        JsonObject req = new JsonObject();
        req.addProperty("cmd", cmd);
        for (int i = 0; i < fields.length; i += 2) {
            req.add((String) fields[i], GSON.toJsonTree(fields[i + 1]));
        }
        return GSON.fromJson(http("POST", "services/rest/", req.toString()), JsonObject.class);
    }

    /** The last SMS code the server sent to the phone (the stand-in's inbox). */
    protected static String smsCode(String phone) throws Exception {
        return http("GET", "sms?phone=" + phone, null).trim();
    }

    protected static String newPhone() {
        return "139" + String.format("%08d", RANDOM.nextInt(100000000));
    }

    /** Registers a new user on the server; the model carries the password it was made with. */
    protected static UserModel registerUser(String nickName) throws Exception {
        String phone = newPhone();
        call("getSmsCode", "type", "", "phone", phone, "dialCode", 0);
        JsonObject reply = call("register", "phone", phone, "password", "secret1", "smsCode", smsCode(phone));
        UserModel user = GSON.fromJson(reply.get("data"), UserModel.class);
        if (nickName != null) {
            user = GSON.fromJson(call("modifyUserInfo", "token", user.getUserId(), "type", 2, "content", nickName)
                    .get("data"), UserModel.class);
        }
        user.setPassword("secret1");
        return user;
    }

    /** Makes the user the app's logged-in user, as a login does. */
    protected static UserModel logIn(UserModel user) {
        UserManager.getInstance().saveLocalUserInfo(RuntimeEnvironment.getApplication(), user);
        UserManager.getInstance().setUser(user);
        return user;
    }

    /** MainActivity as the app opens it, switched to its third tab (Me). */
    protected static MainActivity openMeTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_self).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    protected static void befriend(UserModel a, UserModel b) throws Exception {
        call("addFriend", "token", a.getUserId(), "phone", b.getPhone(), "content", "");
    }

    /** The meeting SDK stand-in's service (the SDK initialized), its last meeting forgotten. */
    protected static MeetingService meetingService() {
        ZoomSDK.getInstance().initialize(RuntimeEnvironment.getApplication(), "k", "s", "d", null);
        MeetingService service = ZoomSDK.getInstance().getMeetingService();
        service.clearCurrentMeeting();
        return service;
    }

    /** Creates a meeting on the server (invitees: user ids, comma separated); running = synced as started. Returns its number. */
    protected static String createMeeting(UserModel creator, String topic, boolean running, String userIds) throws Exception {
        JsonObject m = call("createMetting", "token", creator.getUserId(), "topic", topic, "startTime", "2030-01-01 10:00",
                "duration", "60", "userIds", userIds, "type", 1).getAsJsonObject("data");
        if (running) {
            call("synMettingStatus", "token", creator.getUserId(), "meetingId", m.get("meetingId").getAsString());
        }
        return m.get("id").getAsString();
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Clicks the view and returns the toast that follows. */
    protected static String toastAfter(Activity a, int id) throws Exception {
        ShadowToast.reset();
        a.findViewById(id).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Gives the device these contacts ({name, number} rows), as ContactsContract serves them. */
    protected static void setContacts(String[]... rows) {
        Contacts.ROWS.clear();
        Contacts.ROWS.addAll(Arrays.asList(rows));
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    }

    /** The device's contacts: answers Phone.CONTENT_URI queries with DISPLAY_NAME and NUMBER. */
    public static class Contacts extends ContentProvider {
        static final List<String[]> ROWS = new ArrayList<String[]>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] row : ROWS) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = Phone.NUMBER.equals(projection[i]) ? row[1] : row[0];
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
