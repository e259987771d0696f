package com.ct108.sdk.common;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.ct108.sdk.Utils;

public class Utility {

    /**
     * sim卡是否可用
     */
    public static boolean isSupportSim(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    /**
     * 支付签名：对url中?之后的参数串取MD5
     */
    public static String makePaySign(String url) {
        int index = url.indexOf('?');
        return Utils.MD5(index >= 0 ? url.substring(index + 1) : url);
    }
}
