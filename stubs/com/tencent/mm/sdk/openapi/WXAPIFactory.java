// Stand-in for the WeChat SDK (com.tencent.mm.sdk), which no registry serves. WeChat counts as not
// installed unless a test says so. No payment is made: a pay request comes back at once to the
// app's WXPayPreviousActivity as a pay response (type 5) with errCode -2 (cancelled) unless a test
// sets another.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {
    private static final String RESP_TYPE = "_wxapi_command_type";
    private static final String RESP_ERR_CODE = "_wxapi_baseresp_errcode";
    private static final String RESP_ERR_STR = "_wxapi_baseresp_errstr";
    private static boolean installed = false;
    private static int payErrCode = -2;

    public static void setWXAppInstalled(boolean isInstalled) {
        installed = isInstalled;
    }

    public static void setPayErrCode(int errCode) {
        payErrCode = errCode;
    }

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean isWXAppInstalled() {
                return installed;
            }

            @Override
            public boolean isWXAppSupportAPI() {
                return installed;
            }

            @Override
            public boolean registerApp(String id) {
                return installed;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                // Only a PayReq gets through here, while the SDK also sends other requests, such
                // as shares, to WeChat.
                if (!installed || !(req instanceof PayReq)) {
                    return false;
                }
                Intent intent = new Intent();
                intent.setClassName(context.getPackageName(),
                        "com.ct108.sdk.pay.wechat.WXPayPreviousActivity");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(RESP_TYPE, 5);
                intent.putExtra(RESP_ERR_CODE, payErrCode);
                intent.putExtra(RESP_ERR_STR, payErrCode == 0 ? "" : "not paid");
                context.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                final int type = intent.getIntExtra(RESP_TYPE, 0);
                if (type == 0) {
                    return false;
                }
                BaseResp resp = new BaseResp() {
                    @Override
                    public int getType() {
                        return type;
                    }
                };
                resp.errCode = intent.getIntExtra(RESP_ERR_CODE, 0);
                resp.errStr = intent.getStringExtra(RESP_ERR_STR);
                // The SDK builds the matching response class, such as PayResp, and hands requests
                // to onReq, but here every typed intent becomes a plain BaseResp.
                handler.onResp(resp);
                return true;
            }
        };
    }
}
