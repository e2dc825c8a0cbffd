/*
 * Tests changing a passenger's phone number. The first test goes from the profile to the number
 * screen and then to the replace screen. There it checks number validation, the code request and
 * the countdown, and confirms with the server's code. It then checks the server, the preferences,
 * and the profile relaunched after a delay with the new masked number. The second test starts the
 * replace screen directly and checks that a short number is refused locally and a wrong code by
 * the server, with nothing changed and no screen launched. The @Before step clears the static
 * countdown shared with the login popup.
 */
package com.pelratix.YCNetCarPassenger.controller.personcentre.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pelratix.YCNetCarPassenger.R;
import com.pelratix.YCNetCarPassenger.TestSupport;
import com.pelratix.YCNetCarPassenger.controller.personcentre.utils.TimeButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhoneJobTest {

    /** A countdown another test left running (the log-in's uses the same static) ends with its process. */
    @Before
    public void noCountdown() {
        // Zero means no countdown is running, so code buttons start out enabled.
        TimeButton.time = 0;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    /**
     * Returns the first Button in depth-first order under v, or null if the tree has none.
     */
    private static Button button(View v) {
        if (v instanceof Button) return (Button) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = button(((ViewGroup) v).getChildAt(i));
                if (b != null) return b;
            }
        return null;
    }

    @Test
    public void aNewNumberWithItsCodeReplacesTheOldOneAndTheProfileShowsIt() {
        TestSupport.loggedIn("13812000003");
        PersionMessageActivity profile = TestSupport.start(PersionMessageActivity.class, new Intent());
        profile.findViewById(R.id.phone_number).performClick();
        PhoneNumberActivity phone = TestSupport.start(PhoneNumberActivity.class, TestSupport.nextStarted(profile));
        assertEquals("138****0003", text(phone, R.id.phone_number_tv));
        button(phone.findViewById(android.R.id.content)).performClick();
        ReplaceNumberActivity replace = TestSupport.start(ReplaceNumberActivity.class, TestSupport.nextStarted(phone));

        View getCode = replace.findViewById(R.id.time_button_bt);
        // Ten digits keep the code button disabled; eleven enable it.
        type(replace, R.id.replace_phone_number, "1381200000");
        assertFalse(getCode.isEnabled());
        type(replace, R.id.replace_phone_number, "13812000004");
        assertTrue(getCode.isEnabled());
        getCode.performClick();
        assertTrue(TestSupport.await(() -> "验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("13812000004", TestSupport.server().lastCall("common.getCodeByPhone").get("loginMobile"));
        assertFalse(getCode.isEnabled());
        // Only the format is checked here, not which second the countdown shows.
        assertTrue(text(replace, R.id.time_button_bt).matches("\\d+秒可重发"));

        type(replace, R.id.auth_code_ed, TestSupport.server().lastCode("13812000004"));
        replace.findViewById(R.id.confirm_change_bt).performClick();
        assertTrue(TestSupport.await(() -> "手机号修改成功".equals(ShadowToast.getTextOfLatestToast())));
        // The server now finds the passenger under the new number.
        assertNotNull(TestSupport.server().byPhone("13812000004"));
        assertEquals("13812000004", RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).getString("phoneNumber", ""));
        // After 2.1 seconds, the replace screen has launched the profile again.
        TestSupport.idle(2100);
        Intent again = TestSupport.nextStarted(replace);
        assertEquals(PersionMessageActivity.class.getName(), again.getComponent().getClassName());
        // Both the profile still on the stack and the newly started one show 138****0004.
        assertEquals("138****0004", text(profile, R.id.number_tv));
        assertEquals("138****0004", text(TestSupport.start(PersionMessageActivity.class, again), R.id.number_tv));
        replace.findViewById(R.id.back_bn).performClick();
    }

    @Test
    public void badNumberAndWrongCodeAreRefusedAsTheAppShowsThem() {
        TestSupport.loggedIn("13812000005");
        ReplaceNumberActivity replace = TestSupport.start(ReplaceNumberActivity.class, new Intent());
        // Both fields are filled, so the toast comes from the number check alone.
        type(replace, R.id.replace_phone_number, "1381200");
        type(replace, R.id.auth_code_ed, "123456");
        replace.findViewById(R.id.confirm_change_bt).performClick();
        assertEquals("号码不满足要求", ShadowToast.getTextOfLatestToast());

        type(replace, R.id.replace_phone_number, "13812000006");
        replace.findViewById(R.id.time_button_bt).performClick();
        assertTrue(TestSupport.await(() -> "验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast())));
        // The code field still holds "123456" from above, so this confirmation sends that code and
        // the server refuses it.
        replace.findViewById(R.id.confirm_change_bt).performClick();
        assertTrue(TestSupport.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(TestSupport.server().byPhone("13812000006"));
        assertEquals("13812000005", RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).getString("phoneNumber", ""));
        TestSupport.idle(2100);
        // After the same delay, a failed change launches nothing.
        assertNull(TestSupport.nextStarted(replace));
        replace.findViewById(R.id.back_bn).performClick();
    }
}
