/*
 * Callbacks for push link events: connection, disconnection, caught exceptions, sent messages and
 * received messages, with one overload taking the session and message.
 */
package com.pelratix.YCNetCarPassenger.push;

import org.apache.mina.core.session.IoSession;

public interface PushEventListener {

    public void onPushMessageReceived(IoSession s, Object msg);
    public void onPushConnected();
    public void onPushDisConnected();
    public void onPushMessageReceived();
    public void onPushExceptionCaught();
    public void onPushMessageSent();

}
