// Stand-in for the WeChat SDK's WXAPIFactory: a local WeChat that shares nothing out and pays nothing unless a test says so.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {
    private static final String EXTRA_CODE = "_wxapi_baseresp_errcode";
    private static final int UNPAID = -2; // cancelled: nobody paid
    private static int nextPayCode = UNPAID;

    // For tests only: the next payment answers with this errCode (0 = paid).
    public static synchronized void setNextPayResult(int errCode) {
        nextPayCode = errCode;
    }

    private static synchronized int takePayCode() {
        int code = nextPayCode;
        nextPayCode = UNPAID;
        return code;
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public int getWXAppSupportAPI() {
                // This value is fixed here; the WeChat SDK reads it from the installed WeChat app.
                return 0x22000001; // a WeChat that supports pay
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (req instanceof PayReq) {
                    // WeChat answers a payment by opening the app's wxapi.WXPayEntryActivity
                    context.startActivity(new Intent()
                            .setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity")
                            .putExtra(EXTRA_CODE, takePayCode())
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (!intent.hasExtra(EXTRA_CODE)) {
                    return false;
                }
                BaseResp resp = new BaseResp();
                resp.errCode = intent.getIntExtra(EXTRA_CODE, UNPAID);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
