package com.pelratix.YCNetCarPassenger.controller.order;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.pelratix.YCNetCarPassenger.TestSupport;
import com.pelratix.YCNetCarPassenger.controller.callcar.gsonfile.Response;
import com.pelratix.YCNetCarPassenger.controller.order.activity.OrderWaitActivity;
import com.pelratix.YCNetCarPassenger.push.PushService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.Backend;
import stubserver.StubServer;

/** What the trip tests share: a passenger with an order, the push channel, the wait screen's Intent. */
final class Trip {
    static final double START_LAT = 31.8206, START_LNG = 117.2272, END_LAT = 31.7981, END_LNG = 117.2903;

    final Backend.Passenger passenger;
    final String phone;
    String orderId;
    Backend.Driver driver;
    private static final List<Trip> open = new ArrayList<>();

    private Trip(String phone) {
        this.phone = phone;
        passenger = TestSupport.loggedIn(phone);
        // the app's log-in (LoginPopup, LoginMainActivity) also keeps the session under "Login"
        app().getSharedPreferences("Login", 0).edit().putString("passId", passenger.passId)
                .putString("tocken", passenger.tokenId).commit();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static StubServer server() {
        return TestSupport.server();
    }

    /** A logged-in passenger with an open city order (carBusn 0, orderType 0). */
    static Trip ordered(String phone) {
        return ordered(phone, 0, "0");
    }

    static Trip ordered(String phone, int carBusn, String orderType) {
        Trip t = new Trip(phone);
        Map<String, String> f = new LinkedHashMap<>();
        String[] kv = {"method", "order.placeCarOrder", "tokenId", t.passenger.tokenId, "cityCode", "340100",
                "orderStartAddress", "合肥市政府", "orderStartLat", "" + START_LAT, "orderStartLng", "" + START_LNG,
                "orderEndAddress", "合肥南站", "orderEndLat", "" + END_LAT, "orderEndLng", "" + END_LNG,
                "carBusn", "" + carBusn, "carNat", "0", "carType", "1", "orderType", orderType, "preMile", "8"};
        for (int i = 0; i < kv.length; i += 2) f.put(kv[i], kv[i + 1]);
        server().call(f, "api.ridehail.example:8888");
        t.orderId = server().lastOrder().orderId;
        open.add(t);
        return t;
    }

    /** Runs the PushService that BaseApplication asked for (Robolectric records a started service only). */
    Trip pushChannel() {
        Intent svc = shadowOf(app()).getNextStartedService();
        Robolectric.buildService(PushService.class, svc).create().startCommand(0, 1);
        TestSupport.await(() -> server().pushConnected(phone));
        return this;
    }

    /** The wait screen as CallcarMainActivity opens it for a new order. */
    Intent waitIntent() {
        return new Intent(app(), OrderWaitActivity.class).putExtra("type", "CallcarMainActivity")
                .putExtra("startString", "合肥市政府").putExtra("terminiString", "合肥南站")
                .putExtra("startLat", START_LAT).putExtra("startLon", START_LNG)
                .putExtra("endLat", "" + END_LAT).putExtra("endLon", "" + END_LNG)
                .putExtra("orderId", orderId).putExtra("orderType", "0").putExtra("carNat", "0");
    }

    OrderWaitActivity waitScreen() {
        return TestSupport.start(OrderWaitActivity.class, waitIntent());
    }

    /** The driver list the wait screen hands to the pay and rating screens. */
    ArrayList<Response> driverInfo() {
        Backend.Driver d = server().orders.get(orderId).driver;
        Response r = new Response();
        r.setDriverId(d.driverId);
        r.setName(d.name);
        r.setCasherNum(d.casherNum);
        r.setLoginMobile(d.phone);
        r.setPlateNum(d.plateNum);
        r.setPlateColor(d.color);
        r.setBrand(d.brand);
        r.setAvgEvalStar(d.level);
        ArrayList<Response> list = new ArrayList<>();
        list.add(r);
        return list;
    }

    /** A free stand-in driver takes the order. */
    Backend.Driver accept() {
        return driver = server().driverAccept(orderId);
    }

    /** Drives the order to its end through the stand-in driver. */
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
            if (!o.open()) continue;
            if ("1".equals(o.tripStatus)) server().driverEnd(t.orderId);
            else server().call(new LinkedHashMap<>(Map.of("method", "order.submitCancelOrder", "tokenId",
                    t.passenger.tokenId, "orderId", t.orderId)), "api.carservice.example:8888");
        }
        open.clear();
    }

    /** The markers' positions and the lines' points on the map stand-in. */
    static List<Object> overlays(AMap map) {
        return (List<Object>) field(map, "overlays");
    }

    static LatLng position(Marker m) {
        return (LatLng) field(m, "position");
    }

    private static Object field(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
