package com.pelratix.YCNetCarPassenger.controller.setting;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.pelratix.YCNetCarPassenger.TestSupport;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import stubserver.Backend;

/** What the settings job tests share. */
final class SettingSupport {

    private SettingSupport() {
    }

    /** The last call of the method made for this passenger, or null. */
    static Map<String, String> sent(String method, Backend.Passenger p) {
        Map<String, String> c = TestSupport.server().lastCall(method);
        return c != null && p.passId.equals(c.get("passId")) ? c : null;
    }

    /** A call to the back end made for the passenger outside the app, to set up its state. */
    static void serverCall(Backend.Passenger p, String method, String... kv) {
        Map<String, String> f = new HashMap<>();
        f.put("method", method);
        f.put("tokenId", p.tokenId);
        f.put("passId", p.passId);
        for (int i = 0; i < kv.length; i += 2) f.put(kv[i], kv[i + 1]);
        TestSupport.server().call(f, "api.ridehail.example:8888");
    }

    /** A finger held on the view at (x, y) past the long-press time, then lifted. */
    static void longPress(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        TestSupport.idle(200);
    }
}
