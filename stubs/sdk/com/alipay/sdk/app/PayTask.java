// Stand-in for Alipay's PayTask: no money moves; a payment answers "cancelled" unless a test sets the next result.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static final String UNPAID = "resultStatus={6001};memo={};result={}";
    private static String nextResult = UNPAID;

    public PayTask(Activity activity) {
    }

    // For tests only: the next pay() returns this result string.
    public static synchronized void setNextResult(String result) {
        nextResult = result;
    }

    public String pay(String orderInfo, boolean showLoading) {
        // Returns at once; Alipay's pay blocks until the user has finished paying.
        synchronized (PayTask.class) {
            String result = nextResult;
            nextResult = UNPAID;
            return result;
        }
    }
}
