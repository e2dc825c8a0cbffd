/*
 * Broadcast receiver that scans incoming SMS bodies for a six-digit code and passes the first code
 * it finds to a listener. Messages are checked in the order the intent lists them, and the scan
 * stops at the first match.
 */
package com.pelratix.YCNetCarPassenger.controller.personcentre.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 读取短信中的6位验证码
 */
public class SMSReceiver extends BroadcastReceiver {

    /**
     * The lookbehind and lookahead require exactly six digits in a row. "code 1234567" matches
     * nothing, while "code 123456." yields 123456.
     */
    private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{6}(?!\\d)");
    private final ISMSListener listener;

    public SMSReceiver(ISMSListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // When no body contains a code, the listener is never called.
        for (SmsMessage sms : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
            Matcher m = CODE.matcher(sms.getMessageBody());
            if (m.find()) {
                listener.onSmsReceive(m.group());
                return;
            }
        }
    }

    public interface ISMSListener {
        void onSmsReceive(String verifyCode);
    }
}
