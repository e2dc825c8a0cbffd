/*
 * Drives logout end to end under Robolectric. A logged-in passenger with the push service
 * connected taps quit on the settings screen. The test then checks that the server got the logout
 * call with the old token, and that the passenger's token and the config preferences were cleared.
 * It also checks that the login screen was started, the push link dropped, and the login screen
 * stays open.
 */
package com.pelratix.YCNetCarPassenger.controller.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.pelratix.YCNetCarPassenger.R;
import com.pelratix.YCNetCarPassenger.TestSupport;
import com.pelratix.YCNetCarPassenger.controller.callcar.activity.CallcarMainActivity;
import com.pelratix.YCNetCarPassenger.controller.setting.activity.SettingActivity;
import com.pelratix.YCNetCarPassenger.ncpackage.activity.LoginMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Backend;

@RunWith(RobolectricTestRunner.class)
public class LogoutJobTest {

    @Test
    public void logOutEndsTheSessionAndOpensTheLogin() throws Exception {
        String phone = "13808000301";
        Backend.Passenger me = TestSupport.loggedIn(phone);
        Context app = RuntimeEnvironment.getApplication();
        TestSupport.runServices(); // the push service the Application started
        TestSupport.start(CallcarMainActivity.class, new Intent(app, CallcarMainActivity.class));
        // Runs the services the main screen started, so the push connection can be awaited.
        TestSupport.runServices();
        assertTrue(TestSupport.await(() -> TestSupport.server().pushConnected(phone)));
        // Read before quitting because the logout is expected to null this field; the saved value
        // is what the logout call must carry as sessionId.
        String token = me.tokenId;

        SettingActivity settings = TestSupport.start(SettingActivity.class, new Intent(app, SettingActivity.class));
        settings.findViewById(R.id.setting_qiut).performClick();
        assertTrue(TestSupport.await(settings::isFinishing));
        assertEquals(token, TestSupport.server().lastCall("passager.logout").get("sessionId"));
        assertNull(me.tokenId);
        assertTrue(app.getSharedPreferences("config", 0).getAll().isEmpty());
        Intent next = TestSupport.nextStarted(settings);
        assertEquals(LoginMainActivity.class.getName(), next.getComponent().getClassName());
        // Services run once more so the push service can react to the logout before its disconnect
        // is awaited.
        TestSupport.runServices();
        assertTrue(TestSupport.await(() -> !TestSupport.server().pushConnected(phone)));

        LoginMainActivity login = TestSupport.start(LoginMainActivity.class, next);
        // After 300 ms of idling the login screen must still be open, so it does not close itself
        // right after starting.
        TestSupport.idle(300);
        assertFalse(login.isFinishing());
    }
}
