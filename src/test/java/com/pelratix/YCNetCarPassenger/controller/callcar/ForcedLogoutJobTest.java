/*
 * Tests what happens when the account logs in on another device while the home screen is open.
 * kickedOut logs in, runs the push service, waits until the server sees the push connection, and
 * then has the server report a login elsewhere. The home screen finishes and starts itself again,
 * and the new screen shows the kicked-out alert. One test presses the alert's positive button and
 * expects the stored session cleared, a logout call and the login popup. The other presses the
 * negative button with System.exit trapped and checks the exit status.
 */
package com.pelratix.YCNetCarPassenger.controller.callcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.pelratix.YCNetCarPassenger.R;
import com.pelratix.YCNetCarPassenger.TestSupport;
import com.pelratix.YCNetCarPassenger.controller.callcar.activity.CallcarMainActivity;

import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ForcedLogoutJobTest {
    /**
     * Set by kickedOut so the logout test can compare it with the session id sent to
     * passager.logout.
     */
    private String token;

    /** Logged in on the home screen with the push channel up; then the account logs in elsewhere. */
    private AlertDialog kickedOut(String phone) throws Exception {
        token = TestSupport.loggedIn(phone).tokenId;
        Context app = RuntimeEnvironment.getApplication();
        // Services are run both before and after the home screen starts, so the push connection
        // can come up before the await below.
        TestSupport.runServices(); // the push service the Application started
        CallcarMainActivity home = TestSupport.start(CallcarMainActivity.class, new Intent(app, CallcarMainActivity.class));
        TestSupport.runServices();
        assertTrue(TestSupport.await(() -> TestSupport.server().pushConnected(phone)));
        TestSupport.server().loggedInElsewhere(phone);
        assertTrue(TestSupport.await(home::isFinishing));
        Intent again; // the restart, past any implicit intent (a dial, a settings page) an earlier screen left
        // Each call takes the next queued Intent off the application's list, so the loop stops at
        // the first Intent that names a component.
        do {
            again = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (again.getComponent() == null);
        assertEquals(CallcarMainActivity.class.getName(), again.getComponent().getClassName());
        TestSupport.start(CallcarMainActivity.class, again);
        AlertDialog told = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您的账号已在其他设备登录，请退出或重新登录！", ((TextView) told.findViewById(android.R.id.message)).getText().toString());
        return told;
    }

    @Test
    public void logInAgainOffersTheLoginPopup() throws Exception {
        kickedOut("13808000401").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Application app = RuntimeEnvironment.getApplication();
        // Pressing log-in-again empties the config preferences and leaves the login popup showing
        // its phone field.
        assertTrue(TestSupport.await(() -> app.getSharedPreferences("config", 0).getAll().isEmpty()));
        assertNotNull(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pop_phone_number_ed));
        assertEquals(token, TestSupport.server().lastCall("passager.logout").get("sessionId"));
    }

    @Test
    public void exitEndsTheProcess() throws Exception {
        AlertDialog told = kickedOut("13808000402");
        // The current manager is kept so the finally block can restore it and later tests run
        // without the trap.
        SecurityManager none = System.getSecurityManager();
        int[] status = {-1};
        // checkPermission allows everything, so only exit is intercepted. checkExit records the
        // status and throws, which keeps the JVM running.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit");
            }
        });
        try {
            told.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            // status starts at -1, so if exit is never called the await gives up and the assertion
            // below fails.
            TestSupport.await(() -> status[0] >= 0);
        } catch (SecurityException exited) {
            // System.exit as trapped above
        } finally {
            System.setSecurityManager(none);
        }
        // The process exits with status 0, and the config preferences are already empty by then.
        assertEquals(0, status[0]);
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).getAll().isEmpty());
    }
}
