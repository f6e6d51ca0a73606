/*
 * Exercises the login screen and the bind screen that a first third-party login leads to. The
 * phone login test tries a rejected password and then an accepted one, and checks what is stored
 * locally, the IM connection token and the push alias. The third-party test logs in twice with the
 * same QQ profile. The first time the openId is unknown, so a fresh phone must be bound, after
 * which the server maps the openId to that user. After logout, the second login finishes directly
 * as the bound user. The rules test walks the bind form's checks one failure at a time.
 */
package alnovio.com.alnovio;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.google.gson.JsonObject;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import alnovio.com.alnovio.activities.BindThirdAccountActivity;
import alnovio.com.alnovio.app.EApplication;
import alnovio.com.alnovio.activities.LoginActivity;
import alnovio.com.alnovio.entry.model.ThirdUserModel;
import alnovio.com.alnovio.entry.model.UserModel;
import alnovio.com.alnovio.tool.UserManager;
import cn.jpush.android.api.JPushInterface;
import io.rong.imkit.RongIM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login with phone and password, third-party login and the bind screen's rules. */
public class LoginTest extends AppTest {

    /**
     * Builds LoginActivity through setup, so its lifecycle has reached resume and its views are
     * ready for input.
     */
    private static LoginActivity openLogin() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
        return Robolectric.buildActivity(LoginActivity.class, i).setup().get();
    }

    /**
     * Writes all four bind fields on every call, so each check sees only the current call's
     * values. Empty strings clear earlier input.
     */
    private static void fillBind(Activity a, String phone, String code, String pw, String confirm) {
        type(a, R.id.bind_account_phone, phone);
        type(a, R.id.bind_account_code, code);
        type(a, R.id.bind_account_pw, pw);
        type(a, R.id.bind_account_pw_confirm, confirm);
    }

    @Test
    public void logsInWithPhoneAndPassword() throws Exception {
        // Clears the IM connection and the push alias first, so the later assertions can only pass
        // because of this login.
        RongIM.getInstance().logout();
        JPushInterface.setAliasAndTags(null, null, null);
        UserModel user = registerUser("小红");
        final LoginActivity a = openLogin();

        type(a, R.id.login_name, user.getPhone());
        type(a, R.id.login_pwd, "wrong12");
        // A wrong password shows this toast and keeps the login screen open.
        assertEquals("手机号或密码错误", toastAfter(a, R.id.login_submit));
        assertFalse(a.isFinishing());

        type(a, R.id.login_pwd, "secret1");
        a.findViewById(R.id.login_submit).performClick();
        // Login completes asynchronously, so the local user is read only after the activity
        // finishes.
        waitUntil(() -> a.isFinishing());
        UserModel saved = UserManager.getInstance().readLocalUserInfo(a);
        assertEquals(user.getUserId(), saved.getUserId());
        // The password is not kept on the device.
        assertNull(saved.getPassword());
        assertFalse(EApplication.getUserPreference().getAll().containsValue("secret1"));
        assertEquals(user.getRy_token(), RongIM.getInstance().getConnectedToken());
        // The push alias is set to the user's token.
        assertEquals(user.getToken(), JPushInterface.getAlias());
    }

    @Test
    public void thirdPartyLoginBindsThenLogsStraightIn() throws Exception {
        // Built from a new phone number so that the openId carries no binding from an earlier run.
        String openId = "qq" + newPhone();
        Map<String, String> profile = new HashMap<String, String>();
        profile.put("openid", openId);
        profile.put("screen_name", "企鹅");
        profile.put("profile_image_url", "http://q.example/a.png");
        UMShareAPI.setProfile(SHARE_MEDIA.QQ, profile);

        LoginActivity a = openLogin();
        // With no QQ package installed, the QQ button only shows this toast and starts nothing.
        assertEquals("没有安装此应用", toastAfter(a, R.id.login_qq));
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(a.getPackageManager()).installPackage(qq);

        a.findViewById(R.id.login_qq).performClick();
        // The unknown openId makes login start BindThirdAccountActivity, and the test waits for
        // that intent.
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent bindIntent = shadowOf(a).getNextStartedActivity();
        assertEquals(BindThirdAccountActivity.class.getName(), bindIntent.getComponent().getClassName());

        // Built from the started intent so the bind screen receives the third-party extras.
        final BindThirdAccountActivity bind = Robolectric.buildActivity(BindThirdAccountActivity.class, bindIntent)
                .setup().get();
        String phone = newPhone();
        fillBind(bind, phone, "", "", "");
        // Requesting a code needs only the phone. The real code is then read with smsCode.
        assertEquals("请查收验证短信", toastAfter(bind, R.id.bind_account_getcode));
        fillBind(bind, phone, smsCode(phone), "secret1", "secret1");
        bind.findViewById(R.id.bind_account_submit).performClick();
        waitUntil(() -> bind.isFinishing());
        UserModel bound = UserManager.getInstance().readLocalUserInfo(bind);
        assertEquals(phone, bound.getPhone());
        // The server now maps the QQ openId to the bound user.
        JsonObject q = call("thirdQuery", "openId", openId);
        assertEquals(bound.getUserId(), q.getAsJsonObject("data").get("userId").getAsString());

        UserManager.getInstance().logout(bind);
        final LoginActivity again = openLogin();
        again.findViewById(R.id.login_qq).performClick();
        waitUntil(() -> again.isFinishing());
        // The second QQ login starts no bind screen, because the openId is already bound.
        assertNull(shadowOf(again).getNextStartedActivity());
        assertEquals(bound.getUserId(), UserManager.getInstance().readLocalUserInfo(again).getUserId());
        // The bound user is the current user, and IM is connected, as after a password login.
        assertEquals(bound.getUserId(), UserManager.getInstance().getUser().getUserId());
        assertEquals(bound.getRy_token(), RongIM.getInstance().getConnectedToken());
        // Clears the QQ profile so later tests start without one.
        UMShareAPI.setProfile(SHARE_MEDIA.QQ, null);
    }

    @Test
    public void bindRulesAndRefusals() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), BindThirdAccountActivity.class);
        // An empty ThirdUserModel is enough, because every case below is refused and the screen
        // never completes a bind.
        i.putExtra("thirdUser", new ThirdUserModel());
        Activity a = Robolectric.buildActivity(BindThirdAccountActivity.class, i).setup().get();
        String phone = newPhone();

        // Each case breaks one rule in turn: phone, code, password length, then match. A
        // four-digit phone fails first.
        fillBind(a, "1234", "", "", "");
        assertEquals("请输入正确的手机号码", toastAfter(a, R.id.bind_account_getcode));
        // Replacing the leading digit with 2 makes the phone invalid even though every other field
        // is valid.
        fillBind(a, "2" + phone.substring(1), "123456", "secret1", "secret1");
        assertEquals("请输入正确的手机号码", toastAfter(a, R.id.bind_account_submit));
        fillBind(a, phone, "", "secret1", "secret1");
        assertEquals("请输入验证码", toastAfter(a, R.id.bind_account_submit));
        fillBind(a, phone, "123456", "12345", "secret1");
        assertEquals("密码长度为6-16位", toastAfter(a, R.id.bind_account_submit));
        // A 17-character confirmation fails the length rule, so both password fields are checked
        // against 6 to 16.
        fillBind(a, phone, "123456", "secret1", "12345678901234567");
        assertEquals("密码长度为6-16位", toastAfter(a, R.id.bind_account_submit));
        fillBind(a, phone, "123456", "secret1", "secret2");
        assertEquals("两次输入的密码不一致", toastAfter(a, R.id.bind_account_submit));

        // A form valid in every field is still refused when the phone already belongs to a
        // registered user, and the screen stays open.
        UserModel taken = registerUser(null);
        fillBind(a, taken.getPhone(), "123456", "secret1", "secret1");
        assertEquals("该手机号已注册", toastAfter(a, R.id.bind_account_submit));
        assertFalse(a.isFinishing());
    }
}
