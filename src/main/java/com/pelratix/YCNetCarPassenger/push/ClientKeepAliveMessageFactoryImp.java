/*
 * Supplies MINA's keep-alive filter with the client's heartbeat handling. getRequest yields the
 * ping to send, and isResponse treats a 4-byte buffer holding int_req as the reply. isRequest
 * treats a 4-byte buffer holding int_rep as a request from the other side, and getResponse returns
 * null, so such requests get no reply. These checks match the 4-byte buffers that
 * BunProtocalDecoder emits for heartbeats.
 */
package com.pelratix.YCNetCarPassenger.push;

import com.pelratix.YCNetCarPassenger.utils.TLog;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.keepalive.KeepAliveMessageFactory;

public class ClientKeepAliveMessageFactoryImp implements KeepAliveMessageFactory {

    private static final int int_req  = 0x8103;
    private static final int int_rep = 0x0002;

    /**
     * Shared templates; callers get duplicates, so each send has its own position and limit over
     * the same four bytes.
     */
    private static final IoBuffer KAMSG_REQ = IoBuffer.wrap(ConvertUtil.intToBytes(int_req));
    private static final IoBuffer KAMSG_REP = IoBuffer.wrap(ConvertUtil.intToBytes(int_rep));

    public ClientKeepAliveMessageFactoryImp(){
        
    }
    @Override
    public Object getRequest(IoSession session) {
        TLog.d("发送心跳包" + int_req);
        return KAMSG_REQ.duplicate();
    }

    @Override
    public Object getResponse(IoSession session, Object request) {
        return null;
    }

    @Override
    public boolean isRequest(IoSession session, Object message) {
        boolean result = false;
        TLog.d("isRequest---------------");
        if (message instanceof IoBuffer) {
            IoBuffer realMessage = (IoBuffer) message;
            // Only buffers of exactly 4 bytes are examined; any other message is reported as not a
            // request.
            if (realMessage.limit() == 4) {
                // Rewinds before reading and again afterwards, so whoever reads the buffer next
                // still starts at byte 0.
                realMessage.rewind();
                int id = realMessage.getInt();
                if (id == int_rep) {
                    result = true;
                }
                if (result) {
                    TLog.d("客户端接受到心跳包77");
                    KAMSG_REQ.duplicate();
                }
                else{
                    TLog.d("客户端接受到心跳包772response" + id);
                    KAMSG_REQ.duplicate();
                }
                realMessage.rewind();
            }
        }
        return result;
    }

    @Override
    public boolean isResponse(IoSession session, Object message) {
        boolean result = false;
        if (message instanceof IoBuffer) {
            IoBuffer realMessage = (IoBuffer) message;
            if (realMessage.limit() == 4) {
                realMessage.rewind();
                int id = realMessage.getInt();
                // A match on int_req, the same value this client sends, counts as a heartbeat
                // response.
                if (id == int_req) {
                    result = true;
                }
                if (result) {
                    TLog.d("客户端接受到心跳包" + int_rep);
                    KAMSG_REQ.duplicate();
                }
                else{
                    TLog.d("客户端接受到心跳包22response" + id);
                    KAMSG_REQ.duplicate();
                }
                realMessage.rewind();
            }
        }
        return result;
    }
}
