package com.pelratix.YCNetCarPassenger.controller.order;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelratix.YCNetCarPassenger.R;
import com.pelratix.YCNetCarPassenger.TestSupport;
import com.pelratix.YCNetCarPassenger.controller.callcar.gsonfile.Response;
import com.pelratix.YCNetCarPassenger.controller.order.activity.OrderWaitActivity;
import com.pelratix.YCNetCarPassenger.push.PushService;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.Backend;
import stubserver.StubServer;

/** What the trip tests share: a passenger with an order, the push channel, the screens' Intents. */
final class Trip {
    /**
     * Tests compare map points and sent help positions to these exact doubles.
     */
    static final double START_LAT = 31.8206, START_LNG = 117.2272, END_LAT = 31.7981, END_LNG = 117.2903;
    /**
     * Every order placed here stays open until closeAll frees it after the test.
     */
    private static final List<Trip> open = new ArrayList<>();

    final Backend.Passenger passenger;
    final String phone;
    String orderId;
    Backend.Driver driver;

    /** A logged-in passenger with an open order placed on the server (city: carBusn 0, orderType "0"). */
    static Trip ordered(String phone, int carBusn, String orderType) {
        Trip t = new Trip(phone);
        // orderId is still null here, so this call sends the text "null". The new id is read back
        // from the server's last order.
        call(t, "order.placeCarOrder", "cityCode", "340100", "orderStartAddress", "合肥市政府", "orderStartLat", "" + START_LAT,
                "orderStartLng", "" + START_LNG, "orderEndAddress", "合肥南站", "orderEndLat", "" + END_LAT, "orderEndLng",
                "" + END_LNG, "carBusn", "" + carBusn, "carNat", "0", "carType", "1", "orderType", orderType, "preMile", "8");
        // This relies on no other order being placed between the call and this read.
        t.orderId = server().lastOrder().orderId;
        open.add(t);
        return t;
    }

    static Trip ordered(String phone) {
        return ordered(phone, 0, "0");
    }

    private Trip(String phone) {
        this.phone = phone;
        passenger = TestSupport.loggedIn(phone);
        // the app's log-in (LoginPopup, LoginMainActivity) also keeps the session under "Login"
        app().getSharedPreferences("Login", 0).edit().putString("passId", passenger.passId)
                .putString("tocken", passenger.tokenId).commit();
    }

    static void call(Trip t, String method, String... kv) {
        // Map.of rejects null values. Concatenating turns a null orderId into "null", so placing
        // the first order does not throw.
        Map<String, String> f = new HashMap<>(Map.of("method", method, "tokenId", t.passenger.tokenId, "orderId", "" + t.orderId));
        // kv alternates key and value. An odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < kv.length; i += 2) f.put(kv[i], kv[i + 1]);
        server().call(f, "api.carservice.example:8888");
    }

    /** Runs the PushService that BaseApplication asked for (Robolectric only records a started service). */
    Trip pushChannel() {
        Intent svc = shadowOf(app()).getNextStartedService();
        Robolectric.buildService(PushService.class, svc).create().startCommand(0, 1);
        TestSupport.await(() -> server().pushConnected(phone));
        return this;
    }

    /** The wait screen as CallcarMainActivity opens it for a new order. */
    OrderWaitActivity waitScreen() {
        return TestSupport.start(OrderWaitActivity.class, waitIntent());
    }

    Intent waitIntent() {
        return new Intent(app(), OrderWaitActivity.class)
                .putExtra("type", "CallcarMainActivity").putExtra("startString", "合肥市政府").putExtra("terminiString", "合肥南站")
                .putExtra("startLat", START_LAT).putExtra("startLon", START_LNG).putExtra("endLat", "" + END_LAT)
                .putExtra("endLon", "" + END_LNG).putExtra("orderId", orderId).putExtra("orderType", "0").putExtra("carNat", "0");
    }

    /** The driver list the wait screen hands to the pay and rating screens. */
    ArrayList<Response> driverInfo() {
        Response r = new Response();
        r.setDriverId(driver.driverId);
        r.setName(driver.name);
        r.setCasherNum(driver.casherNum);
        r.setPlateNum(driver.plateNum);
        ArrayList<Response> list = new ArrayList<>();
        list.add(r);
        return list;
    }

    /** A picture of the given width, uploaded as the app uploads one; its address on the server. */
    String picture(int width) {
        try {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // Height 8 is fixed. Tests read back only the width.
            ImageIO.write(new BufferedImage(width, 8, BufferedImage.TYPE_INT_RGB), "png", png);
            String files = "[{\"suffix\":\"png\",\"content\":\"" + Base64.getEncoder().encodeToString(png.toByteArray()) + "\"}]";
            String answer = server().call(new HashMap<>(Map.of("method", "common.appUpload", "tokenId", passenger.tokenId, "files", files)),
                    "files.rideapp.example:8887");
            // The server's path of the first uploaded file.
            return new JSONObject(answer).getJSONObject("response").getJSONArray("files").getJSONObject(0).getString("filePath");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The width of the picture a driver card shows (-1: none loaded). */
    static int pictureWidth(View card) {
        Drawable d = ((ImageView) card.findViewById(R.id.order_wait_driver_img)).getDrawable();
        // Returns -1 until a bitmap loads, so callers await until the width appears.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
    }

    Backend.Driver accept() {
        // Keeps the accepting driver on the Trip for driverInfo and the tests' asserts.
        return driver = server().driverAccept(orderId);
    }

    /**
     * Accept, start and end in that order, as the server moves the trip through its states.
     */
    Trip ended() {
        accept();
        server().driverStart(orderId);
        server().driverEnd(orderId);
        return this;
    }

    /** Frees the stand-in drivers the tests' orders hold: the server keeps them for the whole JVM. */
    static void closeAll() {
        for (Trip t : open) {
            Backend.Order o = server().orders.get(t.orderId);
            // A started trip ("1") is ended and any other open order is cancelled. Orders already
            // closed are left alone.
            if (o.open() && "1".equals(o.tripStatus)) server().driverEnd(t.orderId);
            else if (o.open()) call(t, "order.submitCancelOrder");
        }
        // Cleared so the next test does not free these orders again.
        open.clear();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static StubServer server() {
        return TestSupport.server();
    }

    static String text(Activity a, int id) {
        // The decor view covers the whole window, not just the content view.
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static Intent next(Activity a, Class<?> cls) {
        Intent i = TestSupport.nextStarted(a);
        assertNotNull("nothing started", i);
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    /** The popup the screen's "more" button opens. */
    static View menu(Activity a, int more) {
        a.findViewById(more).performClick();
        // The popup this click just opened is the latest one.
        return shadowOf(app()).getLatestPopupWindow().getContentView();
    }

    /** A private field of a map stand-in object (its overlays, a marker's position). */
    static Object field(Object o, String name) {
        try {
            java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
