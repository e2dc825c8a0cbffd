package com.pelratix.YCNetCarPassenger;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * The start: does the host's part. Starts the back-end stand-in, boots the manifest's Application (Robolectric does that), starts
 * the launcher the package manager names, lets the main looper run so the splash routes on, and
 * saves a picture of each screen reached under target/screens/; then starts the launcher a second time.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        StubServer.start();
        android.content.Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String name = launch.getComponent().getClassName();
        Class<? extends Activity> cls;
        try {
            // The class is loaded by name so this test compiles without it; if it cannot be
            // loaded, the test ends without failing.
            cls = Class.forName(name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println("The launcher " + name + " does not compile yet: nothing to show.");
            return;
        }
        // The first start shows the guide; a later one goes straight to the main screen.
        for (int start = 1; start <= 2; start++) {
            // Both runs share one Application, so the second sees the preferences the first saved.
            run(cls, launch);
        }
    }

    private static void run(Class<? extends Activity> cls, Intent launch) throws Exception {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, launch).setup();
        Activity screen = controller.get();
        save(screen);
        // At most ten one-second steps, so no more than ten screen changes are followed even if
        // the app keeps routing.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // screen then moves to the new activity, so later starts are read from it rather than
            // from the launcher.
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next == null || next.getComponent() == null) { // none, or a system screen (a permission request)
                continue;
            }
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            save(screen);
        }
    }

    private static void save(Activity activity) throws Exception {
        View v = activity.getWindow().getDecorView();
        // createBitmap throws on a zero size, so each side is at least one pixel.
        Bitmap b = Bitmap.createBitmap(Math.max(v.getWidth(), 1), Math.max(v.getHeight(), 1), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        File dir = new File("target/screens");
        dir.mkdirs();
        // The file is named by class only, so a screen reached again, as on the second run,
        // overwrites the earlier picture.
        File f = new File(dir, activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen " + activity.getClass().getName() + " saved as " + f);
    }
}
