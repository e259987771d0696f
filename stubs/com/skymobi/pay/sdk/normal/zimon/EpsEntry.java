// Stand-in for the Skymobi SMS pay SDK (com.skymobi.pay.sdk.normal.zimon): no SMS is sent. A
// started payment answers the handler with message 1000, "msg_code=100&pay_status=101&..." (failed)
// unless a test sets it paid (pay_status 102). Without a started EpsApplication it returns -1.
package com.skymobi.pay.sdk.normal.zimon;

import android.app.Activity;
import android.os.Handler;

public class EpsEntry {
    private static final EpsEntry instance = new EpsEntry();
    private static boolean paid = false;

    public static EpsEntry getInstance() {
        return instance;
    }

    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public int startPay(Activity activity, String orderInfo, Handler handler) {
        if (!EpsApplication.isStarted() || orderInfo == null) {
            return -1;
        }
        String price = "0";
        for (String pair : orderInfo.split("&")) {
            if (pair.startsWith("price=")) {
                price = pair.substring("price=".length());
            }
        }
        String answer = "msg_code=100&pay_status=" + (paid ? "102" : "101") + "&pay_price=" + price
                + "&error_code=" + (paid ? "0" : "1");
        handler.obtainMessage(1000, answer).sendToTarget();
        return 0;
    }
}
