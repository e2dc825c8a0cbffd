/*
 * Robolectric tests drive the login screen against the stub backend: requesting an SMS code,
 * logging in with the code the server issued, skipping the form when a session is already stored,
 * and the messages for a malformed phone, a short phone and a wrong code. Each test builds the
 * screen with login(), fills fields with type(), clicks buttons, and then polls with
 * TestSupport.await for results that arrive asynchronously. A successful login is checked in five
 * places: the next screen, the "config" preferences, the calls the server recorded, the push
 * connection and the push alias.
 */
package com.pelratix.YCNetCarPassenger.ncpackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.pelratix.YCNetCarPassenger.R;
import com.pelratix.YCNetCarPassenger.TestSupport;
import com.pelratix.YCNetCarPassenger.controller.callcar.activity.CallcarMainActivity;
import com.pelratix.YCNetCarPassenger.ncpackage.activity.LoginMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Backend;

@RunWith(RobolectricTestRunner.class)
public class LoginMainJobTest {

    /**
     * Gets the stub server before the screen starts, starts LoginMainActivity from an explicit
     * intent, and runs services before returning it.
     */
    private static LoginMainActivity login() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        TestSupport.server();
        LoginMainActivity login = TestSupport.start(LoginMainActivity.class, new Intent(app, LoginMainActivity.class));
        TestSupport.runServices();
        return login;
    }

    /**
     * setText replaces the field's text directly, with no key events, though any TextWatcher on
     * the field still fires.
     */
    private static void type(LoginMainActivity login, int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
    }

    @Test
    public void logInByCodeOpensTheHomeScreen() throws Exception {
        String phone = "13808000201";
        LoginMainActivity login = login();
        type(login, R.id.phone_textview, phone);
        TextView code = login.findViewById(R.id.getkey_button);
        code.performClick();
        // The code request finishes off the main thread, so the toast is polled for rather than
        // read at once.
        assertTrue(TestSupport.await(() -> "发送验证码成功".equals(ShadowToast.getTextOfLatestToast())));
        // While the countdown runs, the button is disabled and its label ends with the seconds
        // unit.
        assertFalse(code.isEnabled());
        assertTrue(code.getText().toString().endsWith("秒"));

        // Reads the code the server recorded for this phone, so the test does not depend on how
        // codes are generated.
        type(login, R.id.verif_code_textview, TestSupport.server().lastCode(phone));
        login.findViewById(R.id.login_button).performClick();
        // A successful login finishes this screen and starts CallcarMainActivity.
        assertTrue(TestSupport.await(login::isFinishing));
        assertEquals(CallcarMainActivity.class.getName(), TestSupport.nextStarted(login).getComponent().getClassName());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        Backend.Passenger me = TestSupport.server().byPhone(phone);
        SharedPreferences config = login.getSharedPreferences("config", 0);
        // The session is stored under the keys "passId" and "tocken", with the key spelled as it
        // stands.
        assertEquals(me.passId, config.getString("passId", ""));
        assertEquals(me.tokenId, config.getString("tocken", ""));
        // After login, the app fetches the passenger's info by passId.
        assertEquals(me.passId, TestSupport.server().lastCall("passager.showPassInfo").get("passId"));
        // Login also opens the push channel, and the JPush alias is set to the passId.
        assertTrue(TestSupport.await(() -> TestSupport.server().pushConnected(phone)));
        assertEquals(me.passId, JPushInterface.alias);
    }

    @Test
    public void aStoredSessionSkipsToTheHomeScreen() throws Exception {
        // A stored session for another number makes the screen move on without any input.
        TestSupport.loggedIn("13808000202");
        LoginMainActivity login = login();
        assertTrue(TestSupport.await(login::isFinishing));
        assertEquals(CallcarMainActivity.class.getName(), TestSupport.nextStarted(login).getComponent().getClassName());
    }

    @Test
    public void aBadPhoneOrAWrongCodeIsTold() throws Exception {
        LoginMainActivity login = login();
        // The number has 11 digits but starts with 148, and it is rejected when a code is asked
        // for.
        type(login, R.id.phone_textview, "14808000203");
        login.findViewById(R.id.getkey_button).performClick();
        assertEquals("您输入的手机号有误，请重新输入", ShadowToast.getTextOfLatestToast());
        type(login, R.id.verif_code_textview, "123456");
        // A 10-digit number is rejected at the login button, with a different message from the one
        // above.
        type(login, R.id.phone_textview, "1380800020");
        login.findViewById(R.id.login_button).performClick();
        assertEquals("号码不满足要求", ShadowToast.getTextOfLatestToast());

        String phone = "13808000203";
        type(login, R.id.phone_textview, phone);
        login.findViewById(R.id.getkey_button).performClick();
        assertTrue(TestSupport.await(() -> TestSupport.server().lastCode(phone) != null));
        // Chooses a code that cannot match the one issued: if the server sent 000000 it types
        // 111111, otherwise 000000.
        type(login, R.id.verif_code_textview, TestSupport.server().lastCode(phone).equals("000000") ? "111111" : "000000");
        login.findViewById(R.id.login_button).performClick();
        // A wrong code is reported in a dialog rather than a toast, and the screen stays open.
        assertTrue(TestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog told = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("验证码错误", ((TextView) told.findViewById(android.R.id.message)).getText().toString());
        assertFalse(login.isFinishing());
    }
}
