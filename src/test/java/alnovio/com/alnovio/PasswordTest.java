/*
 * Tests recovering a password by SMS from the login screen and changing it from the Me tab, then
 * the validation both forms apply. fillFind and fillModify overwrite every field of their form, so
 * each case sees only its own values. login asks the server directly and returns its errcode. The
 * paired assertions show that 1 means the password was accepted and 0 that it was refused. A
 * password change is checked both in the locally held user and on the server.
 */
package alnovio.com.alnovio;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import alnovio.com.alnovio.activities.FindPwActivity;
import alnovio.com.alnovio.activities.LoginActivity;
import alnovio.com.alnovio.activities.MainActivity;
import alnovio.com.alnovio.activities.ModifyPwActivity;
import alnovio.com.alnovio.entry.model.UserModel;
import alnovio.com.alnovio.tool.UserManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Find password from the login screen, change password from the Me tab, and their rules. */
public class PasswordTest extends AppTest {

    private static void fillFind(Activity a, String phone, String code, String pw, String confirm) {
        type(a, R.id.find_pw_phone, phone);
        type(a, R.id.find_pw_code, code);
        type(a, R.id.find_pw_new, pw);
        type(a, R.id.find_pw_confirm, confirm);
    }

    private static void fillModify(Activity a, String old, String pw, String confirm) {
        type(a, R.id.modify_pw_old, old);
        type(a, R.id.modify_pw_new, pw);
        type(a, R.id.modify_pw_confirm, confirm);
    }

    /**
     * Bypasses the UI. errcode 1 is an accepted login and 0 a refused one.
     */
    private static int login(String phone, String password) throws Exception {
        return call("login", "phone", phone, "password", password).get("errcode").getAsInt();
    }

    /**
     * Reaches the find-password screen the way a user does, from the login screen's forgot link,
     * and builds it from the intent that link starts.
     */
    private static Activity openFindPw() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, i).setup().get();
        login.findViewById(R.id.login_forgotpw).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(FindPwActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(FindPwActivity.class, next).setup().get();
    }

    @Test
    public void findsPasswordBySms() throws Exception {
        UserModel user = registerUser(null);
        Activity a = openFindPw();
        fillFind(a, user.getPhone(), "", "", "");
        assertEquals("请查收验证短信", toastAfter(a, R.id.find_pw_getcode));
        // Once the code is requested, its button is disabled.
        assertFalse(a.findViewById(R.id.find_pw_getcode).isEnabled());

        // smsCode reads the code just sent to this phone.
        fillFind(a, user.getPhone(), smsCode(user.getPhone()), "newpass1", "newpass1");
        assertEquals("找回密码成功", toastAfter(a, R.id.find_pw_submit));
        assertTrue(a.isFinishing());
        // The new password works, and the old secret1 no longer does.
        assertEquals(1, login(user.getPhone(), "newpass1"));
        assertEquals(0, login(user.getPhone(), "secret1"));
    }

    @Test
    public void changesPasswordFromMeTab() throws Exception {
        UserModel user = logIn(registerUser(null));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.self_modyfypassword).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ModifyPwActivity.class.getName(), next.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(ModifyPwActivity.class, next).setup().get();

        fillModify(a, "wrong12", "newpass1", "newpass1");
        // A wrong old password is refused and the screen stays open.
        assertEquals("修改密码失败", toastAfter(a, R.id.modify_pw_submit));
        assertFalse(a.isFinishing());

        fillModify(a, "secret1", "newpass1", "newpass1");
        assertEquals("密码修改成功", toastAfter(a, R.id.modify_pw_submit));
        assertTrue(a.isFinishing());
        // After a change, the in-memory current user holds the new password.
        assertEquals("newpass1", UserManager.getInstance().getUser().getPassword());
        assertEquals(1, login(user.getPhone(), "newpass1"));
    }

    @Test
    public void findAndModifyRules() throws Exception {
        Activity a = openFindPw();
        String phone = newPhone();
        // A 10-digit prefix of a valid phone is too short.
        fillFind(a, phone.substring(0, 10), "", "", "");
        assertEquals("请输入正确的手机号码", toastAfter(a, R.id.find_pw_getcode));
        // Replacing the leading digit with 2 makes the number invalid even though every other
        // field is valid.
        fillFind(a, "2" + phone.substring(1), "123456", "secret1", "secret1");
        assertEquals("请输入正确的手机号码", toastAfter(a, R.id.find_pw_submit));
        fillFind(a, phone, "", "secret1", "secret1");
        assertEquals("请输入验证码", toastAfter(a, R.id.find_pw_submit));
        fillFind(a, phone, "123456", "12345", "secret1");
        assertEquals("密码长度为6-16位", toastAfter(a, R.id.find_pw_submit));
        // The confirmation is length-checked too, so 17 characters fail.
        fillFind(a, phone, "123456", "secret1", "12345678901234567");
        assertEquals("密码长度为6-16位", toastAfter(a, R.id.find_pw_submit));
        fillFind(a, phone, "123456", "secret1", "secret2");
        assertEquals("两次输入的密码不一致", toastAfter(a, R.id.find_pw_submit));
        UserModel user = registerUser(null);
        // Sends a real code so the guess below is wrong against an existing code, not a missing
        // one.
        call("getSmsCode", "type", "", "phone", user.getPhone(), "dialCode", 1);
        // Picks whichever of the two fixed codes differs from the one sent.
        String wrong = smsCode(user.getPhone()).equals("000000") ? "111111" : "000000";
        fillFind(a, user.getPhone(), wrong, "newpass1", "newpass1");
        assertEquals("找回密码失败", toastAfter(a, R.id.find_pw_submit));
        // A failed recovery leaves the old password working.
        assertEquals(1, login(user.getPhone(), "secret1"));

        logIn(user);
        // Built directly after logging in, without going through the Me tab.
        Activity m = Robolectric.buildActivity(ModifyPwActivity.class).setup().get();
        fillModify(m, "12345", "newpass1", "newpass1");
        assertEquals("密码长度为6-16位", toastAfter(m, R.id.modify_pw_submit));
        fillModify(m, "secret1", "12345678901234567", "12345678901234567");
        assertEquals("密码长度为6-16位", toastAfter(m, R.id.modify_pw_submit));
        // An empty confirmation fails the length rule rather than the match rule.
        fillModify(m, "secret1", "newpass1", "");
        assertEquals("密码长度为6-16位", toastAfter(m, R.id.modify_pw_submit));
        fillModify(m, "secret1", "newpass1", "newpass2");
        assertEquals("两次输入的密码不一致", toastAfter(m, R.id.modify_pw_submit));
        // None of the refused changes reached the server.
        assertEquals(1, login(user.getPhone(), "secret1"));
    }
}
