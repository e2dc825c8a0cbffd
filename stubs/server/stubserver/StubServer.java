// Stand-in for the app's servers: the HTTP back end on every host port the code names, the push socket, and a driver side that tests drive.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer extends Backend {
    /** HTTP ports of the hosts in utils/Constant, utils/Path, the activities and DownLoadUtils. */
    public static final int[] HTTP_PORTS = {8888, 8080, 8887, 9999, 19351};
    public static final int PUSH_PORT = 37264;
    private static StubServer running;

    /** Every call received, as its form and query fields (method first), oldest first. */
    public final List<Map<String, String>> calls = Collections.synchronizedList(new ArrayList<>());
    private final List<HttpServer> http = new ArrayList<>();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stub-http");
        t.setDaemon(true);
        return t;
    });
    private PushStub pushStub;

    private StubServer() {
    }

    /** Starts all listeners on 127.0.0.1; a second start in the same JVM returns the running server. */
    public static synchronized StubServer start() {
        if (running != null) return running;
        StubServer s = new StubServer();
        try {
            InetAddress local = InetAddress.getByAddress(new byte[]{127, 0, 0, 1});
            for (int port : HTTP_PORTS) {
                HttpServer h = HttpServer.create(new InetSocketAddress(local, port), 0);
                h.createContext("/", s::handle);
                h.setExecutor(s.pool);
                h.start();
                s.http.add(h);
            }
            s.pushStub = new PushStub(local, PUSH_PORT, s::pushSession);
        } catch (IOException e) {
            s.close();
            throw new IllegalStateException("stub server cannot listen: " + e, e);
        }
        return running = s;
    }

    public static synchronized void stop() {
        if (running != null) running.close();
        running = null;
    }

    private void close() {
        for (HttpServer h : http) h.stop(0);
        if (pushStub != null) pushStub.stop();
        pool.shutdownNow();
    }

    static void daemon(Runnable r) {
        Thread t = new Thread(r, "stub-push");
        t.setDaemon(true);
        t.start();
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            byte[] body = ex.getRequestBody().readAllBytes(), out;
            String path = ex.getRequestURI().getPath(), type = "application/json; charset=UTF-8";
            Map<String, String> p = new LinkedHashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            form(new String(body, StandardCharsets.UTF_8), p);
            if (path.startsWith("/files/") && p.isEmpty()) {
                synchronized (this) {
                    out = files.get(path.substring(7));
                }
                if (out == null) {
                    ex.sendResponseHeaders(404, -1);
                    return;
                }
                type = "image/jpeg";
            } else {
                calls.add(p);
                String host = ex.getRequestHeaders().getFirst("Host");
                out = call(p, host == null ? "files.rideapp.example:8887" : host).getBytes(StandardCharsets.UTF_8);
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        }
    }

    /** Adds url-encoded fields; the first value of a repeated field wins. */
    private static void form(String raw, Map<String, String> p) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            p.putIfAbsent(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private synchronized boolean pushSession(String phone, String token) {
        Passenger ps = byToken(token);
        return ps != null && ps.phone.equals(phone);
    }

    @Override
    void push(String phone, String json) {
        pushStub.send(phone, json);
    }

    // ---------------- for tests and the start ----------------

    /** The fields of the last call of that method, or null. */
    public Map<String, String> lastCall(String method) {
        synchronized (calls) {
            for (int k = calls.size() - 1; k >= 0; k--) if (method.equals(calls.get(k).get("method"))) return calls.get(k);
        }
        return null;
    }

    /** The last SMS code issued for the phone (or e-mail code for the address), null if none is pending. */
    public synchronized String lastCode(String phoneOrEmail) {
        return codes.get(phoneOrEmail);
    }

    /** Credits the passenger's wallet (a top-up received), as a test's own payment. */
    public synchronized void credit(String phoneOrPassId, double amount) {
        Passenger ps = byPhone(phoneOrPassId) != null ? byPhone(phoneOrPassId) : passengers.get(phoneOrPassId);
        record(ps, true, 2, amount, "", ps.cashrNum);
    }

    /** Marks a third-party (Alipay or WeChat) trade as paid, so the app's report of it is accepted. */
    public synchronized void confirmPayment(String outTradeNo) {
        paidTradeNos.add(outTradeNo);
    }

    public synchronized void setNewestVersion(int versionCode, String versionName) {
        newestVersionCode = versionCode;
        newestVersionName = versionName;
    }

    public synchronized void addNotice(String phone, String title, String content) {
        notice(byPhone(phone), title, content);
    }

    public synchronized Order lastOrder() {
        Order last = null;
        for (Order o : orders.values()) last = o;
        return last;
    }

    public boolean pushConnected(String phone) {
        return pushStub.connected(phone);
    }

    /** Drops the passenger's push connection, as a network loss would. */
    public void dropPushSession(String phone) {
        pushStub.drop(phone);
    }

    /** Sends the push server's heartbeat frame to the passenger's live push session. */
    public void pushHeartbeat(String phone) {
        pushStub.heartbeat(phone);
    }

    /** What the passenger's app sent on the push channel besides logins and keep-alives. */
    public List<String> pushAnswers(String phone) {
        return pushStub.answers(phone);
    }

    /** Sends a raw push message (optionType, msg) to the passenger. */
    public void sendPush(String phone, String optionType, String msg) {
        push(phone, G.toJson(m("code", "0000", "msg", msg, "optionType", optionType)));
    }

    // ---------------- the driver side ----------------

    private synchronized Order openOrder(String orderId, boolean needDriver) {
        Order o = orders.get(orderId);
        if (o == null || !o.open() || needDriver == (o.driver == null))
            throw new IllegalStateException("order " + orderId + (o == null ? " unknown" : " not in a state for this"));
        return o;
    }

    private void notify(Order o, Driver dr, String optionType, String msg) {
        String phone;
        synchronized (this) {
            phone = passengers.get(o.passId).phone;
        }
        push(phone, G.toJson(m("code", "0000", "msg", msg, "optionType", optionType, "driverId", dr.driverId,
                "orderId", o.orderId, "response", driverMap(dr))));
    }

    /** A free driver the passenger has not blacklisted accepts the order (push optionType 1). */
    public Driver driverAccept(String orderId) {
        Order o = openOrder(orderId, false);
        Driver dr;
        synchronized (this) {
            Passenger ps = passengers.get(o.passId);
            dr = drivers.stream().filter(d -> openOrderOf(d) == null
                    && ps.blacklist.stream().noneMatch(b -> b.get("drvId").equals(d.driverId))).findFirst()
                    .orElseThrow(() -> new IllegalStateException("no free driver"));
            o.driver = dr;
            o.orderStatus = 1;
            o.tripStatus = "0";
            dr.lat = o.startLat + 0.01;
            dr.lng = o.startLng + 0.01;
        }
        notify(o, dr, "1", "司机已接单");
        return dr;
    }

    /** The driver reaches the pickup point (tripStatus 5, push optionType 3). */
    public void driverArrive(String orderId) {
        Order o = openOrder(orderId, true);
        synchronized (this) {
            o.tripStatus = "5";
            o.driver.lat = o.startLat;
            o.driver.lng = o.startLng;
        }
        notify(o, o.driver, "3", "司机已到达上车点");
    }

    /** The trip starts (tripStatus 1, push optionType 4). */
    public void driverStart(String orderId) {
        Order o = openOrder(orderId, true);
        synchronized (this) {
            o.tripStatus = "1";
            o.startAt = System.currentTimeMillis();
        }
        notify(o, o.driver, "4", "行程已开始");
    }

    /** The trip ends: the bill is made and the order awaits payment (tripStatus 2, push optionType 5). */
    public void driverEnd(String orderId) {
        Order o = openOrder(orderId, true);
        synchronized (this) {
            if (!"1".equals(o.tripStatus)) throw new IllegalStateException("trip of " + orderId + " not started");
            o.tripStatus = "2";
            o.endAt = System.currentTimeMillis();
            o.driver.lat = o.endLat;
            o.driver.lng = o.endLng;
            makeBill(o);
            notice(passengers.get(o.passId), "行程已结束", "您从" + o.startAddress + "到" + o.endAddress + "的行程已结束，费用"
                    + o.bill.get("totalMoney") + "元。");
        }
        notify(o, o.driver, "5", "行程已结束");
    }

    /** The driver gives the order up; it waits for another driver (push optionType 6). */
    public void driverCancel(String orderId) {
        Order o = openOrder(orderId, true);
        Driver dr = o.driver;
        synchronized (this) {
            o.driver = null;
            o.orderStatus = 0;
            o.tripStatus = null;
        }
        notify(o, dr, "6", "司机取消订单");
    }

    /** No driver found yet: asks the passenger to keep waiting or cancel (push optionType 7). */
    public void askContinueWaiting(String orderId) {
        Order o = openOrder(orderId, false);
        String phone;
        synchronized (this) {
            phone = passengers.get(o.passId).phone;
        }
        sendPush(phone, "7", "附近暂无司机，是否继续等待？");
    }

    /** The passenger logged in on another device: the session ends (push optionType 8). */
    public void loggedInElsewhere(String phone) {
        synchronized (this) {
            byPhone(phone).tokenId = null;
        }
        sendPush(phone, "8", "您的账号已在其他设备登录");
    }
}
