package com.pelratix.YCNetCarPassenger;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stubserver.Backend;
import stubserver.StubServer;

/** What the job tests share: the back-end stand-in, a stored session, the main looper. */
public final class TestSupport {

    private TestSupport() {
    }

    public static StubServer server() {
        return StubServer.start();
    }

    /** A passenger known to the server, with the session stored as the app's log-in stores it. */
    public static Backend.Passenger loggedIn(String phone) {
        Backend.Passenger p = server().login(phone);
        Context app = RuntimeEnvironment.getApplication();
        // The keys, including the spelling tocken, must match what the app reads, or the app sees
        // no session.
        app.getSharedPreferences("config", 0).edit().putString("passId", p.passId)
                .putString("tocken", p.tokenId).putString("phoneNumber", phone)
                .putString("cashrNum", p.cashrNum).commit();
        return p;
    }

    /** Runs the main looper for the given time while the app's background calls come back. */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        // do-while runs at least once, so idle(0) still idles the looper once.
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                // The sleep gives background HTTP threads time to post their results; idleFor only
                // advances the looper's clock.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Waits up to thirty seconds for a condition the background calls bring about. */
    public static boolean await(java.util.function.BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            idle(50);
        }
        // Checked once more, so a condition met in the last pass still counts; false means thirty
        // seconds ran out.
        return done.getAsBoolean();
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    public static Intent nextStarted(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    private static Application servicesOf;
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    /** Does the system's part Robolectric leaves out: creates each service the app started (once) and
     *  hands it the start command; destroys those it stopped. */
    public static void runServices() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        // Each test gets a new Application, so controllers from an earlier one are dropped.
        if (app != servicesOf) {
            services.clear();
            servicesOf = app;
        }
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            String name = i.getComponent().getClassName();
            // A service is created only once; later starts just deliver another start command, as
            // on a device.
            if (!services.containsKey(name)) {
                services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), i).create());
            }
            // Every start command gets flags 0 and startId 1.
            services.get(name).withIntent(i).startCommand(0, 1);
        }
        for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null; ) {
            ServiceController<? extends Service> s = services.remove(i.getComponent().getClassName());
            // A stop for a service that was never created here is ignored.
            if (s != null) {
                s.destroy();
            }
        }
    }
}
