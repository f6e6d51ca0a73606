/*
 * Robolectric tests of RegisterActivity, reached from either of two register links in
 * MainActivity, with real requests to the test server. fill sets the four inputs, and submit waits
 * for the next toast. Local checks toast at once, while server checks answer later. The first test
 * follows a full registration through the SMS-code countdown, local save, push alias and
 * free-trial dialog. The second checks every refusal and that nobody is logged in afterwards.
 */
package alnovio.com.alnovio;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import alnovio.com.alnovio.activities.MainActivity;
import alnovio.com.alnovio.activities.RegisterActivity;
import alnovio.com.alnovio.entry.model.UserModel;
import alnovio.com.alnovio.tool.UserManager;
import cn.jpush.android.api.JPushInterface;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Registering from the Meetings or Me tab, and the register screen's rules and refusals. */
public class RegisterTest extends AppTest {

    /**
     * Asserts that the link really starts RegisterActivity, then builds the screen from that
     * intent.
     */
    private RegisterActivity openRegister(int linkId) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(linkId).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
    }

    private static void fill(RegisterActivity a, String phone, String code, String pw, String confirm) {
        ((EditText) a.findViewById(R.id.register_input_name)).setText(phone);
        ((EditText) a.findViewById(R.id.register_input_smscode)).setText(code);
        ((EditText) a.findViewById(R.id.register_input_pwd)).setText(pw);
        ((EditText) a.findViewById(R.id.register_input_pwd_confirm)).setText(confirm);
    }

    /** Submits and waits for the toast (a request answers later than a local check). */
    private static String submit(RegisterActivity a) throws Exception {
        // Clearing the toast first keeps an earlier step's toast from being read as this submit's
        // answer.
        ShadowToast.reset();
        a.findViewById(R.id.register_submit).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void registersFromMeetingsTab() throws Exception {
        // Clears the push alias so the later check shows that registration set it to the token.
        JPushInterface.setAliasAndTags(null, null, null);
        final RegisterActivity a = openRegister(R.id.main_register);
        String phone = newPhone();
        fill(a, phone, "", "", "");

        Button codeBtn = (Button) a.findViewById(R.id.register_input_codebtn);
        // After a code is sent, the button stays disabled for a 60-second countdown. After 15 s it
        // shows 45 s left, and after a further 46 s (61 in total) it is enabled again with its
        // first label.
        codeBtn.performClick();
        waitUntil(() -> "请查收验证短信".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(codeBtn.isEnabled());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals("(45s)重新获取", codeBtn.getText().toString());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(46));
        assertTrue(codeBtn.isEnabled());
        assertEquals("获取验证码", codeBtn.getText().toString());

        // smsCode reads the code the server issued for this phone.
        fill(a, phone, smsCode(phone), "secret1", "secret1");
        a.findViewById(R.id.register_submit).performClick();
        waitUntil(() -> UserManager.getInstance().getUser() != null);

        UserModel saved = UserManager.getInstance().readLocalUserInfo(RuntimeEnvironment.getApplication());
        assertEquals(phone, saved.getPhone());
        // The password is not kept locally, but the server accepts it at login with errcode 1.
        assertEquals(null, saved.getPassword());
        assertEquals(saved.getToken(), JPushInterface.getAlias());
        assertEquals(1, call("login", "phone", phone, "password", "secret1").get("errcode").getAsInt());

        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals("注册成功，您可以免费使用15天",
                ((TextView) tip.findViewById(R.id.dialog_freetip_message)).getText().toString());
        // After the free-trial tip is confirmed, the screen finishes once 300 ms of main-looper
        // time pass.
        tip.findViewById(R.id.dialog_freetip_makesure).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(a.isFinishing());
    }

    @Test
    public void registerRulesAndRefusals() throws Exception {
        RegisterActivity a = openRegister(R.id.self_btn_register);
        String phone = newPhone();

        // Each refusal is local and comes before any request. A number starting with 2 or missing
        // a digit is rejected, an empty code is rejected, and passwords of 5 or 17 characters fall
        // outside 6 to 16. Two different passwords are also refused.
        fill(a, "2" + phone.substring(1), "", "", "");
        a.findViewById(R.id.register_input_codebtn).performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        fill(a, phone.substring(1), "123456", "secret1", "secret1");
        assertEquals("请输入正确的手机号码", submit(a));
        fill(a, phone, "", "secret1", "secret1");
        assertEquals("请输入正确的验证码", submit(a));
        fill(a, phone, "123456", "12345", "12345");
        assertEquals("密码长度为6-16位", submit(a));
        fill(a, phone, "123456", "12345678901234567", "12345678901234567");
        assertEquals("密码长度为6-16位", submit(a));
        fill(a, phone, "123456", "secret1", "secret2");
        assertEquals("两次输入的密码不一致", submit(a));

        // Asks the server to issue a code, then picks a six-digit code that is sure to differ from
        // it, so only the code check can fail.
        call("getSmsCode", "type", "", "phone", phone, "dialCode", 0);
        String wrong = smsCode(phone).equals("000000") ? "111111" : "000000";
        fill(a, phone, wrong, "secret1", "secret1");
        assertEquals("验证码错误", submit(a));

        UserModel taken = registerUser(null);
        // A phone that is already registered is refused by the server; the screen stays open and
        // no user is logged in.
        fill(a, taken.getPhone(), "123456", "secret1", "secret1");
        assertEquals("该手机号已注册", submit(a));
        assertFalse(a.isFinishing());
        assertEquals(null, UserManager.getInstance().getUser());
    }
}
