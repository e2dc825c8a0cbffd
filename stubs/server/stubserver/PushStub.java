// Stand-in for the push server: takes the app's 0x0100 login frame, answers its keep-alive and sends framed JSON (and 0x8990 heartbeat frames) as push/BunProtocalDecoder reads it.
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiPredicate;

class PushStub {
    static final int LOGIN = 0x0100, MESSAGE = 0x0200, KEEP_ALIVE = 0x8103, HEARTBEAT = 0x8990;
    private final ServerSocket server;
    private final BiPredicate<String, String> session;          // (loginMobile, tokenId) -> is a live session
    private final Map<String, Socket> byPhone = new ConcurrentHashMap<>();
    private final Map<String, List<String>> pending = new HashMap<>();
    private final Set<Socket> sockets = ConcurrentHashMap.newKeySet();
    private final Set<String> lost = ConcurrentHashMap.newKeySet(); // phones whose session was dropped
    private final Map<String, List<String>> answers = new ConcurrentHashMap<>(); // per phone: what came in besides logins and keep-alives
    private int serial;

    PushStub(InetAddress host, int port, BiPredicate<String, String> session) throws IOException {
        this.session = session;
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(host, port));
        StubServer.daemon(this::accept);
    }

    private void accept() {
        try {
            while (true) {
                Socket s = server.accept();
                s.setTcpNoDelay(true);
                sockets.add(s);
                StubServer.daemon(() -> read(s));
            }
        } catch (IOException closed) {
            // server stopped
        }
    }

    /** Reads frames (0x7E...) and 4-byte keep-alive ints (0x00...); skips any other byte. */
    private void read(Socket s) {
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            for (int b; (b = in.read()) >= 0; ) {
                if (b == 0x7E) {
                    int cmd = in.readUnsignedShort(), len = in.readUnsignedShort();
                    in.readFully(new byte[8]);
                    byte[] body = new byte[len];
                    in.readFully(body);
                    in.readFully(new byte[2]);
                    if (cmd == LOGIN) login(s, new String(body, StandardCharsets.UTF_8));
                    else answered(s, String.format("frame %04X", cmd));
                } else if (b == 0 && ((in.read() << 16) | in.readUnsignedShort()) == KEEP_ALIVE) {
                    synchronized (s) {
                        s.getOutputStream().write(new byte[]{0, 0, (byte) 0x81, 0x03});
                        Thread.sleep(30); // so the next frame is not read together with this 4-byte answer
                    }
                } else {
                    answered(s, String.format("byte %02X", b)); // 0x01 answers a heartbeat frame
                }
            }
        } catch (IOException | InterruptedException closed) {
            // connection gone
        } finally {
            close(s);
        }
    }

    private void login(Socket s, String json) throws IOException, InterruptedException {
        String phone;
        try {
            JsonObject o = JsonParser.parseString(json.trim()).getAsJsonObject();
            phone = o.get("loginMobile").getAsString();
            if (!session.test(phone, o.get("tokenId").getAsString())) return;
        } catch (RuntimeException malformed) {
            return;
        }
        byPhone.put(phone, s);
        if (lost.remove(phone)) synchronized (s) {
            // a short (non-frame) message after a lost session: the app then checks for its unfinished order
            s.getOutputStream().write(new byte[]{0, 0, 0, 1});
            Thread.sleep(30);
        }
        List<String> queued;
        synchronized (pending) {
            queued = pending.remove(phone);
        }
        if (queued != null) for (String m : queued) send(phone, m);
    }

    private void answered(Socket s, String what) {
        for (Map.Entry<String, Socket> e : byPhone.entrySet())
            if (e.getValue() == s) answers.computeIfAbsent(e.getKey(), k -> Collections.synchronizedList(new ArrayList<>())).add(what);
    }

    /** What the phone's app sent besides logins and keep-alives ("frame 8990", "byte 01"). */
    List<String> answers(String phone) {
        return new ArrayList<>(answers.getOrDefault(phone, List.of()));
    }

    /** Sends a heartbeat frame to the phone's live session; the app answers it with the byte 0x01. */
    void heartbeat(String phone) {
        send(phone, HEARTBEAT, "{}");
    }

    /** Sends a message to the phone's session, or keeps it until that phone logs in. */
    void send(String phone, String json) {
        send(phone, MESSAGE, json);
    }

    private void send(String phone, int cmd, String json) {
        Socket s = byPhone.get(phone);
        try {
            if (s == null) throw new IOException("no session");
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bos);
            out.write(0x7E);
            out.writeShort(cmd);
            out.writeShort(body.length);
            out.write(new byte[]{3, 0, 0, 0, 0, 0});
            out.writeShort(++serial);
            out.write(body);
            out.write(new byte[]{1, 0x7E});
            synchronized (s) {
                s.getOutputStream().write(bos.toByteArray());
            }
        } catch (IOException e) {
            if (s != null) close(s);
            synchronized (pending) {
                pending.computeIfAbsent(phone, k -> new ArrayList<>()).add(json);
            }
        }
    }

    boolean connected(String phone) {
        return byPhone.containsKey(phone);
    }

    /** Drops every open push connection (the app then reconnects and logs in again). */
    void drop(String phone) {
        Socket s = byPhone.get(phone);
        if (s == null) return;
        lost.add(phone);
        close(s);
    }

    private void close(Socket s) {
        sockets.remove(s);
        byPhone.values().removeIf(v -> v == s); // every phone that logged in on it
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }

    void stop() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
        for (Socket s : sockets) close(s);
    }
}
