/*
 * Tests binding an email address from the profile screen. Each test logs a passenger in, starts
 * the profile, and clicks its mailbox entry. It then starts BindMailboxActivity with the intent
 * the profile launched, so both screens stay alive. The first test checks address validation, the
 * code request, a successful bind, and the updates that reach the server, the profile, the
 * preferences and the next launch's title. The second test checks that a short code and a rejected
 * code change nothing.
 */
package com.pelratix.YCNetCarPassenger.controller.personcentre.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.pelratix.YCNetCarPassenger.R;
import com.pelratix.YCNetCarPassenger.TestSupport;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MailboxJobTest {

    /**
     * Screens earlier tests left open stay on the bus (Robolectric never destroys them); a wallet screen
     * among them would take the posted address for an amount. A new process starts with an empty bus.
     */
    @Before
    public void freshBus() throws Exception {
        // The static field is cleared through reflection on a null receiver.
        Field bus = BusFactory.class.getDeclaredField("bus");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /**
     * setText fires the field's text watchers, so button enabling reacts as it would to typing.
     */
    private static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    /**
     * Toasts that follow a server reply arrive later, so this polls until the latest toast
     * matches.
     */
    private static boolean toast(String s) {
        return TestSupport.await(() -> s.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aValidAddressGetsACodeAndIsBoundOnTheProfile() {
        TestSupport.loggedIn("13812000007");
        PersionMessageActivity profile = TestSupport.start(PersionMessageActivity.class, new Intent());
        profile.findViewById(R.id.show_mailbox).performClick();
        BindMailboxActivity bind = TestSupport.start(BindMailboxActivity.class, TestSupport.nextStarted(profile));
        assertEquals("绑定邮箱", ((TextView) bind.findViewById(R.id.title_tv)).getText().toString());
        View getCode = bind.findViewById(R.id.mailbox_bt);
        assertFalse(getCode.isEnabled());
        type(bind, R.id.mailbox_et, "p7@mail");
        assertFalse(getCode.isEnabled());
        type(bind, R.id.mailbox_et, "p7@mail.example");
        assertTrue(getCode.isEnabled());
        getCode.performClick();
        assertTrue(toast("发送成功，请查收"));
        assertEquals("p7@mail.example", TestSupport.server().lastCall("passager.sendEmail").get("email"));
        // The button is disabled again once the code has been sent.
        assertFalse(getCode.isEnabled());

        type(bind, R.id.auth_code_ed, TestSupport.server().lastCode("p7@mail.example"));
        bind.findViewById(R.id.next_bt).performClick();
        assertTrue(toast("绑定成功"));
        assertTrue(bind.isFinishing());
        assertEquals("p7@mail.example", TestSupport.server().byPhone("13812000007").email);
        // The profile under the bind screen is updated in place, not reloaded.
        assertEquals("p7@mail.example", ((TextView) profile.findViewById(R.id.mailbox_tv)).getText().toString());
        assertEquals("p7@mail.example", RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).getString("email", ""));

        // With an address bound, the entry launches with "BindMailbox" set to "修改邮箱". The back
        // click then closes the bind screen left open.
        profile.findViewById(R.id.show_mailbox).performClick();
        assertEquals("修改邮箱", TestSupport.nextStarted(profile).getStringExtra("BindMailbox"));
        bind.findViewById(R.id.back_bn).performClick();
    }

    @Test
    public void aShortOrWrongCodeLeavesTheAddressUnbound() {
        TestSupport.loggedIn("13812000008");
        PersionMessageActivity profile = TestSupport.start(PersionMessageActivity.class, new Intent());
        profile.findViewById(R.id.show_mailbox).performClick();
        BindMailboxActivity bind = TestSupport.start(BindMailboxActivity.class, TestSupport.nextStarted(profile));
        type(bind, R.id.mailbox_et, "p8@mail.example");
        bind.findViewById(R.id.mailbox_bt).performClick();
        assertTrue(toast("发送成功，请查收"));

        // Five digits fail the local length check; the six-digit "000000" below reaches the
        // server, which refuses it.
        type(bind, R.id.auth_code_ed, "12345");
        bind.findViewById(R.id.next_bt).performClick();
        assertEquals("验证码为空或不满足要求", ShadowToast.getTextOfLatestToast());
        type(bind, R.id.auth_code_ed, "000000");
        bind.findViewById(R.id.next_bt).performClick();
        assertTrue(toast("更换失败，请重试!"));
        // A failure keeps the screen open and leaves the address empty everywhere.
        assertFalse(bind.isFinishing());
        assertEquals("", TestSupport.server().byPhone("13812000008").email);
        assertEquals("", ((TextView) profile.findViewById(R.id.mailbox_tv)).getText().toString());
        bind.findViewById(R.id.back_bn).performClick();
    }
}
