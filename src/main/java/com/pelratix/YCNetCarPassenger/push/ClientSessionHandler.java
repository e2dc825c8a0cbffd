/*
 * Relays Apache MINA session events to one optional PushEventListener: open, close, errors, and
 * messages in both directions. Each callback does nothing when no listener is set, so events that
 * arrive before setPushEventListener are dropped. Only messageReceived passes the session and the
 * payload on; the other events reach the listener without data.
 */
package com.pelratix.YCNetCarPassenger.push;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;

/**
 * 把连接事件和收到的报文交给PushEventListener
 */
public class ClientSessionHandler extends IoHandlerAdapter {
    private PushEventListener pushEventListener;

    public void setPushEventListener(PushEventListener pushEventListener) {
        this.pushEventListener = pushEventListener;
    }

    @Override
    public void sessionOpened(IoSession session) {
        if (pushEventListener != null) {
            pushEventListener.onPushConnected();
        }
    }

    @Override
    public void sessionClosed(IoSession session) {
        if (pushEventListener != null) {
            pushEventListener.onPushDisConnected();
        }
    }

    /**
     * The stack trace is printed whether or not a listener is set. The listener learns only that
     * an error happened, not what the error was.
     */
    @Override
    public void exceptionCaught(IoSession session, Throwable cause) {
        cause.printStackTrace();
        if (pushEventListener != null) {
            pushEventListener.onPushExceptionCaught();
        }
    }

    @Override
    public void messageReceived(IoSession session, Object message) {
        if (pushEventListener != null) {
            pushEventListener.onPushMessageReceived(session, message);
        }
    }

    /**
     * The sent message is not forwarded, so the listener cannot tell which message went out.
     */
    @Override
    public void messageSent(IoSession session, Object message) {
        if (pushEventListener != null) {
            pushEventListener.onPushMessageSent();
        }
    }
}
