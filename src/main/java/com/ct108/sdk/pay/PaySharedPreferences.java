package com.ct108.sdk.pay;

import android.content.Context;

/**
 * 支付相关的本地保存，如上次成功的支付方式
 */
public class PaySharedPreferences {

    private static final String NAME = "ct108_pay";

    public static int GetIntgerValue(Context context, String key) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getInt(key, 0);
    }

    public static void SetIntgerValue(Context context, String key, int value) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
    }
}
