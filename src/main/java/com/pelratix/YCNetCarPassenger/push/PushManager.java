/*
 * Keeps one push connection to the server with Apache MINA and sends binary-framed messages over
 * it. openPush loads login details from the "config" preferences and builds a NioSocketConnector
 * with executor, codec and keep-alive filters. Connect then opens a session and stores it in
 * shared fields that every send method reads. When a session is destroyed, a listener retries
 * Connect every three seconds and re-sends a signed login message on success. disConnect disposes
 * the connector, which ends that retry loop, and clears it so a later openPush builds a fresh one.
 */
package com.pelratix.YCNetCarPassenger.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.pelratix.YCNetCarPassenger.base.BaseApplication;
import com.pelratix.YCNetCarPassenger.utils.ApiUtils;
import com.pelratix.YCNetCarPassenger.utils.TLog;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.future.WriteFuture;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.executor.ExecutorFilter;
import org.apache.mina.filter.keepalive.KeepAliveFilter;
import org.apache.mina.filter.keepalive.KeepAliveRequestTimeoutHandler;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

/**
 * push 管理的设计
 */
public class PushManager {
    private RequestParams request = new RequestParams();
    // 单例模式设计
    public static PushManager pushManager;

    /**
     * Creates the instance lazily on first call; later calls return the same object, so every
     * caller shares one connector and one session.
     */
    public static PushManager getInstance() {
        if (pushManager == null) {
            pushManager = new PushManager();
        }
        return pushManager;
    }

    /**
     * A single thread runs the connect tasks, so queued Connect calls open connections one after
     * another, never at the same time.
     */
    private ExecutorService executorService = Executors
            .newSingleThreadExecutor();
    private NioSocketConnector connector;
    private ConnectFuture connectFuture;
    /**
     * Null until the first successful Connect; Connect replaces it with each new session, and
     * every send method checks it before writing.
     */
    private IoSession session = null;
    private String passId;
    private String tokenId;
    private String phoneNumber;
    private String driverId;
    private int stauts;

    /**
     * Has an effect only after openPush has installed the ClientSessionHandler; called earlier,
     * the listener is dropped without notice.
     */
    public void setPushEventListener(PushEventListener pushEventListener) {
        if (connector != null && connector.getHandler() != null) {
            if (connector.getHandler() instanceof ClientSessionHandler) {
                ((ClientSessionHandler) connector.getHandler())
                        .setPushEventListener(pushEventListener);
            }
        }
    }

    public void openPush() {


        /**获取用户的passId和tocken*/
        SharedPreferences sp = BaseApplication.getAppContext().getSharedPreferences("config", Context.MODE_PRIVATE);
        // Credentials are refreshed only when a non-empty passId is stored; otherwise the fields
        // keep their earlier values, which are null on first use.
        if(!TextUtils.isEmpty(sp.getString("passId", ""))){
            passId = sp.getString("passId", "");
            tokenId = sp.getString("tocken", "");
            phoneNumber = sp.getString("phoneNumber", "");

        }
        // The connector is built once; later openPush calls only refresh the credentials, until
        // disConnect sets the connector back to null.
        if (connector == null) {
            connector = new NioSocketConnector();
            connector.setConnectTimeoutMillis(Config.SOCKET_CONNECT_TIMEOUT);
            connector.getSessionConfig().setUseReadOperation(true);
            // The executor filter is added first, so the codec and heartbeat filters after it
            // handle events on executor threads rather than the I/O thread.
            connector.getFilterChain().addLast("exceutor",
                    new ExecutorFilter());
            connector.getFilterChain().addLast(
                    "codec",
                    new ProtocolCodecFilter(new BunProtocalCodecFactory(
                            Charset.forName("UTF-8"))));

            // Heartbeats are tied to reader idleness: when nothing has been read for the
            // configured interval, the filter sends a keep-alive request built by the message
            // factory.
            connector
                    .getFilterChain()
                    .addLast(
                            "heartbeat",
                            new KeepAliveFilter(
                                    new ClientKeepAliveMessageFactoryImp(),
                                    IdleStatus.READER_IDLE,                                                  //这里配置需要心跳的等待状态
                                    KeepAliveRequestTimeoutHandler.DEAF_SPEAKER,
                                    Config.KEEP_ALIVE_TIME_INTERVAL, Config.KEEP_ALIVE_RESPONSE_TIMEOUT));

            // Connect passes its own address to connect(), so connecting does not depend on this
            // thread having set the default address.
            new Thread() {
                public void run() {
                    //远程连接
                connector.setDefaultRemoteAddress(new InetSocketAddress(
                        "push.example", Config.PORT));
                }
            }.start();
            connector.setHandler(new ClientSessionHandler());                               //调用我自定义的Handler
            connector.addListener(new IoListener() {
                @Override
                public void sessionDestroyed(final IoSession session) throws Exception {
                    super.sessionDestroyed(session);
                    try {
                        while (true) {
                            // Attempts are spaced 3000 ms apart; the loop ends only when the
                            // connector is disposing, when a reconnect succeeds, or when an
                            // exception is thrown.
                            Thread.sleep(3000);
                            // disConnect disposed this connector: nothing to reconnect
                            if (session.getService().isDisposing()) {
                                break;
                            }
                            if (Connect()) {
                                TLog.e("断线监听----" + getStauts());

                                session.write("start after sessionDestroyed");
                                String desSign;
                                String userType = "2";
                                //  为App分配的AppKey
                                String appKey = "android";
                                String messageFormat = "json";//消息的格式
                                String version = "1.0";
                                String icu = "0";
                                //  参加加密的签名参数
                                HashMap<String, String> signMap = new HashMap<>();
                                signMap.put("loginMobile", phoneNumber); // 登陆的手机号
                                signMap.put("appKey", appKey);
                                signMap.put("messageFormat", messageFormat);
                                signMap.put("userType", userType);
                                signMap.put("tokenId", tokenId);
                                signMap.put("icu", icu);
                                signMap.put("version", version);
                                desSign = ApiUtils.sign(signMap, "SIGN_KEY_PLACEHOLDER");
                                // userType and icu are written as the literals 2 and 0, matching
                                // the strings "2" and "0" that were signed above.
                                String message = ""
                                        + " {\"loginMobile\":\"" + phoneNumber + "\""
                                        + ",\"appKey\":\"android\""
                                        + ",\"messageFormat\":\"" + "json"
                                        + "\",\"userType\":\"" + 2
                                        + "\",\"sign\":\"" + desSign + "\""
                                        + ",\"tokenId\":\"" + tokenId + "\""
                                        + ",\"icu\":\"" + 0 + "\""
                                        + ",\"version\":\"" + version + "\""
                                        + "}";
                                // The login frame uses command 0x0100 and is sent through the
                                // singleton, which writes to the session that Connect just stored.
                                if (phoneNumber != null && !phoneNumber.equals("")) {
                                    pushManager.sendMsg(0x0100, 0, message);
                                }
                                // The loop stops after a successful reconnect whether or not the
                                // login frame was sent.
                                break;
                            } else {
                                TLog.e("断线了---");
                                // Each failed attempt broadcasts the "com.scoketcl" action, then
                                // sleeps and retries.
                                Intent it = new Intent();
                                it.setAction("com.scoketcl");
                                it.putExtra("name","scoketcl");
                                BaseApplication.getAppContext().sendBroadcast(it);
                                continue;
                            }
                        }
                    } catch (Exception e) {


                    }


                }
            });
        }

    }


    /**
     * Returns false at once without network, or when openPush has not yet built a connector. It
     * reuses the current session only when the connector, the connect future and the session all
     * report connected. Otherwise it runs a connect on the executor and blocks the calling thread
     * until that task ends.
     */
    public boolean Connect() {
        boolean ret = false;
        if (!NetworkUtil.isNetworkConnect()) {
            return false;
        }
        if (null != connector) {
            if (connector != null && connector.isActive() && connectFuture != null
                    && connectFuture.isConnected() && session != null
                    && session.isConnected()) {
                ret = true;
            } else {
                FutureTask<Boolean> futureTask = new FutureTask<Boolean>(
                        new Callable<Boolean>() {
                            @Override
                            public Boolean call() {
                                try {
                                    connectFuture = connector
                                            .connect(new InetSocketAddress(
                                                    "push.example", Config.PORT));
                                    // Waits until the connect succeeds or hits the configured
                                    // connect timeout; on failure getSession throws, and the task
                                    // returns false.
                                    connectFuture.awaitUninterruptibly();
                                    session = connectFuture.getSession();

                                } catch (Exception e) {
                                    return false;
                                }
                                return true;
                            }
                        });
                executorService.submit(futureTask);
                try {
                    // get() blocks until the task finishes; any exception from it counts as a
                    // failed connect.
                    ret = futureTask.get().booleanValue();
                } catch (Exception e) {
                    ret = false;
                }
            }

        }

        return ret;
    }

    /**
     * The buffer is sized exactly to the packet, and flip() resets the position to 0 so that all
     * of it is written; callers must have checked that the session exists.
     */
    private void sendMsg(byte[] bitData) {
        IoBuffer ib = IoBuffer.allocate(bitData.length);
        ib.put(bitData);
        ib.flip();
        session.write(ib);
    }

    /**
     * Frame layout: 0x7E (126), 2-byte command, 2-byte payload length, one byte of value 3, five
     * bytes of icu from ConvertUtil.long2Bytes, 2-byte value 1, payload, one byte of value 1, then
     * 0x7E. That is 15 bytes plus the payload, so a 10-byte payload gives a 25-byte frame. Shorts
     * are big-endian, per DataOutputStream.
     */
    public byte[] buildReqData(int commmandId, int icu, byte[] dataBytes) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        try {
            dos.write(126);

            // The length field counts only payload bytes; writeShort keeps just its low 16 bits.
            int dataLength = dataBytes.length;
            dos.writeShort(commmandId);
            dos.writeShort(dataLength);
            dos.writeByte(3);
            dos.write(ConvertUtil.long2Bytes(icu, 5));
            dos.writeShort(1);
            dos.write(dataBytes);
            dos.write(1);

            dos.write(126);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bos.toByteArray();
    }


    /**
     * Same frame as buildReqData except that the byte after the length is 2 instead of 3.
     */
    public byte[] buildReqDataGPS(int commmandId, int icu, byte[] dataBytes) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        try {
            dos.write(126);

            int dataLength = dataBytes.length;
            dos.writeShort(commmandId);
            dos.writeShort(dataLength);
            dos.writeByte(2);
            dos.write(ConvertUtil.long2Bytes(icu, 5));
            dos.writeShort(1);
            dos.write(dataBytes);
            dos.write(1);

            dos.write(126);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bos.toByteArray();
    }


    /**
     * The length counts UTF-8 bytes, not characters. Returns true once the frame is handed to
     * session.write, without waiting for the write to complete.
     */
    public boolean sendMsg(int commmandId, int icu, String json) {
        // 检查连接是否可用
        boolean ret = false;
        if (session == null || !session.isConnected()) {
            return ret;
        }
        if (session != null && session.isConnected()) {
            try {
                TLog.e("PushManagerSendMsg\t" + json);
                byte[] bitData = buildReqData(commmandId, icu, json.getBytes("UTF-8"));

                sendMsg(bitData);
                ret = true;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return ret;

    }

    /**
     * The payload is two 8-byte big-endian doubles, latitude then longitude, so every GPS frame is
     * 15 + 16 = 31 bytes.
     */
    public boolean sendMsg(int commmandId, int icu, double lat, double lon) {
        if (session == null || !session.isConnected()) {
            return false;
        }
        boolean ret = false;
        if (session != null && session.isConnected()) {

            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);
                dos.writeDouble(lat);
                dos.writeDouble(lon);
                byte[] bitData = buildReqDataGPS(commmandId, icu,
                        baos.toByteArray());
                sendMsg(bitData);
                ret = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    // 将long 的型的数字转换成字节数组
    public static byte[] long2Bytes(long num, int byteNum) {
        // Writes the low byteNum bytes of num in big-endian order. For num 0x0102 and byteNum 5
        // the shifts are 32, 24, 16, 8 and 0, giving 00 00 00 01 02; higher bytes are dropped.
        byte[] bytes = new byte[byteNum];
        for (int ix = 0; ix < byteNum; ++ix) {
            int offset = byteNum * 8 - (ix + 1) * 8;
            bytes[ix] = (byte) ((num >>> offset) & 0xFF);
        }
        return bytes;
    }

    /**
     * Teardown order is: close the session with close(false), which lets pending writes flush;
     * cancel the connect future; dispose the connector. The dispose makes the reconnect listener
     * stop retrying.
     */
    public void disConnect() {

        if (session != null && session.isConnected()) {
            session.close(false);
        }
        if (connectFuture != null && connectFuture.isConnected()) {
            connectFuture.cancel();
        }
        if (connector != null && !connector.isDisposed()) {
            connector.dispose();
        }
        // openPush builds a new connector when push is opened again
        connector = null;
    }

    /**
     * Sends the message as hex text rather than a binary frame, then blocks until the write ends;
     * returns true only if the write succeeded.
     */
    public boolean sendMessage(String pushMessage) {
        boolean ret = false;
        if (session == null || !session.isConnected()) {
            return ret;
        }

        WriteFuture future = session.write(str2HexStr(pushMessage));
        if (null != future) {
            future.awaitUninterruptibly();
            if (future.isWritten()) {
                ret = true;
                Log.d("TAG", pushMessage + "pushMessage-->sendMessage");
            }
        }
        return ret;
    }

    /**
     * Passes the object to the codec filter for encoding and blocks until the write ends; returns
     * true only when it was written.
     */
    public boolean sendMessage(ClientPushMessage clientPushMessage) {
        boolean ret = false;
        if (session == null || !session.isConnected()) {
            return ret;
        }

        WriteFuture future = session.write(clientPushMessage);
        if (null != future) {
            future.awaitUninterruptibly();
            if (future.isWritten()) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * 将字符串的字节转换成以空格分隔的十六进制字符串
     */

    public String str2HexStr(String str) {
        // Each byte becomes two uppercase hex digits followed by a space, and trim drops the last
        // space. "Hi" gives bytes 0x48 and 0x69, so the result is "48 69"; an empty string gives
        // "". getBytes uses the platform default charset.
        char[] chars = "0123456789ABCDEF".toCharArray();
        StringBuilder sb = new StringBuilder("");
        byte[] bs = str.getBytes();
        int bit;
        for (int i = 0; i < bs.length; i++) {
            // Masking with 0xf0 discards sign extension, so the negative byte (byte) 0xE9 still
            // yields the digits E and 9.
            bit = (bs[i] & 0x0f0) >> 4;
            sb.append(chars[bit]);
            bit = bs[i] & 0x0f;
            sb.append(chars[bit]);
            sb.append(' ');
        }
        return sb.toString().trim();
    }

    public String getDriverId() {
        return driverId;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }

    /**
     * Read only in the reconnect listener's log line.
     */
    public int getStauts() {
        return stauts;
    }

    public void setStauts(int stauts) {
        this.stauts = stauts;
    }
}
