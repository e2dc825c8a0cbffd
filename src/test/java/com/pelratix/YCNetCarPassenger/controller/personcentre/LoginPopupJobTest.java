/*
 * Drives the login popup on the call-car home screen under Robolectric, against the stub server
 * that TestSupport provides. The @Before step resets the shared countdown, starts the home
 * activity and its services, and clicks the login view. That click must raise the "not logged in"
 * toast and also launch the login activity. The helpers fill the popup's phone field and request a
 * code, build an incoming SMS broadcast, and submit a typed code. One test logs in with the code
 * arriving only by SMS; the other checks that a short phone number, a short code and a wrong code
 * are each refused.
 */
package com.pelratix.YCNetCarPassenger.controller.personcentre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.pelratix.YCNetCarPassenger.R;
import com.pelratix.YCNetCarPassenger.TestSupport;
import com.pelratix.YCNetCarPassenger.controller.callcar.activity.CallcarMainActivity;
import com.pelratix.YCNetCarPassenger.controller.personcentre.utils.TimeButton;
import com.pelratix.YCNetCarPassenger.ncpackage.activity.LoginMainActivity;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginPopupJobTest {
    private CallcarMainActivity home;

    @Before
    public void openThePopup() throws Exception {
        TimeButton.time = 0; // a fresh process: no countdown running
        TestSupport.server();
        Context app = RuntimeEnvironment.getApplication();
        home = TestSupport.start(CallcarMainActivity.class, new Intent(app, CallcarMainActivity.class));
        // Started services and posted work must run before the click, or the home screen may not
        // yet react to it.
        TestSupport.runServices();
        TestSupport.idle(300);
        home.findViewById(R.id.callcar_main_login).performClick();
        assertEquals("您还未登录", ShadowToast.getTextOfLatestToast());
        // the login screen opens as well, under the popup
        assertEquals(LoginMainActivity.class.getName(), TestSupport.nextStarted(home).getComponent().getClassName());
    }

    /**
     * Reads the latest popup each time it is called, so after the home screen opens a newer one
     * this returns that window's content view.
     */
    private View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /**
     * Requires the button to be enabled first, which shows the number was accepted. It returns the
     * same button so callers can check the countdown.
     */
    private Button requestCode(String phone) {
        ((EditText) popup().findViewById(R.id.pop_phone_number_ed)).setText(phone);
        Button code = popup().findViewById(R.id.login_time_button);
        assertTrue(code.isEnabled());
        code.performClick();
        // Fails the test if the server never records a code for this number within the wait.
        assertTrue(TestSupport.await(() -> TestSupport.server().lastCode(phone) != null));
        return code;
    }

    /** The SMS as the radio hands it over: a 3GPP SMS-DELIVER from 1234 in UCS-2. */
    private static Intent sms(String text) {
        byte[] head = {0, 4, 4, (byte) 0x81, 0x21, 0x43, 0, 8, 0x52, 0x10, 0x10, 0x11, 0, 0, 0}, body = text.getBytes(StandardCharsets.UTF_16BE);
        // The PDU is the fixed header, then one length byte, then the UTF-16BE body; for example
        // "ab" gives 4 body bytes, a 20-byte PDU and pdu[15] = 4.
        byte[] pdu = Arrays.copyOf(head, head.length + 1 + body.length);
        pdu[head.length] = (byte) body.length;
        System.arraycopy(body, 0, pdu, head.length + 1, body.length);
        // The "pdus" array with one entry and the "3gpp" format are the extras that
        // Telephony.Sms.Intents.getMessagesFromIntent reads.
        return new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[]{pdu}).putExtra("format", "3gpp");
    }

    private void logIn(String code) {
        ((EditText) popup().findViewById(R.id.verify_number_ed)).setText(code);
        popup().findViewById(R.id.log_in_bt).performClick();
    }

    @Test
    public void logInFromTheHomeScreen() {
        String phone = "13808000101";
        Button code = requestCode(phone);
        // The countdown starts at 60 seconds and follows main-looper time, so idling one second
        // turns the text to 59.
        assertEquals("60秒可重发", code.getText().toString());
        assertFalse(code.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59秒可重发", code.getText().toString());

        // Keeps a reference to the current window, because popup() will later return a newer one;
        // this reference is what the wait for closing checks.
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // No code is typed before the login click below, so that click succeeds only if the app
        // took the code from this message.
        home.sendBroadcast(sms("您的验证码为" + TestSupport.server().lastCode(phone) + "。")); // the code comes by SMS
        TestSupport.idle(100);
        popup().findViewById(R.id.log_in_bt).performClick();
        assertTrue(TestSupport.await(() -> !window.isShowing()));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        SharedPreferences config = home.getSharedPreferences("config", 0);
        // The app stores the token under the key "tocken", spelled as it is written here.
        assertEquals(TestSupport.server().byPhone(phone).tokenId, config.getString("tocken", ""));
        assertEquals(TestSupport.server().byPhone(phone).cashrNum, config.getString("cashrNum", ""));
        assertTrue(TestSupport.await(() -> TestSupport.server().pushConnected(phone)));
        assertEquals(phone, JPushInterface.alias);

        // Once logged in, the same view opens a popup that shows the number with its middle four
        // digits masked: 13808000101 becomes 138****0101.
        home.findViewById(R.id.callcar_main_login).performClick();
        TextView name = popup().findViewById(R.id.sliding_number_tv);
        assertTrue(TestSupport.await(() -> "138****0101".equals(name.getText().toString())));
    }

    @Test
    public void aBadPhoneOrAWrongCodeIsTold() {
        ((EditText) popup().findViewById(R.id.pop_phone_number_ed)).setText("1380800010");
        // Ten digits are one short, so the code button stays disabled; logging in anyway is
        // refused with the number toast.
        assertFalse(popup().findViewById(R.id.login_time_button).isEnabled());
        logIn("123456");
        assertEquals("号码不满足要求", ShadowToast.getTextOfLatestToast());

        requestCode("13808000102");
        // A two-digit code fails the local check before any request is made.
        logIn("12");
        assertEquals("验证码为空或不满足要求", ShadowToast.getTextOfLatestToast());
        // Picks a six-digit code that cannot equal the one the server issued.
        String wrong = TestSupport.server().lastCode("13808000102").equals("000000") ? "111111" : "000000";
        logIn(wrong);
        TextView state = popup().findViewById(R.id.login_state_tv);
        assertTrue(TestSupport.await(() -> "验证码错误".equals(state.getText().toString())));
        // A failed login must leave no passId in the "config" preferences.
        assertEquals("", home.getSharedPreferences("config", 0).getString("passId", ""));
    }
}
