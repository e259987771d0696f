/*
 * Single process-wide entry point that starts one payment at a time and relays its result to the
 * caller. StartPay stores the callback and the pay parameters, marks a payment as running and
 * launches Ct108PayActivity. The activity later calls onPaySuccessed, onPayFailed or
 * onPayCancelled; each clears the running flag and passes result 0, -1 or -4 to the stored
 * callback. getPayInfo gives the activity the parameters of the current payment.
 */
package com.ct108.sdk.pay;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Hashtable;

public class PayCenter {


    public static final String UnionPay = "Union";
    public static final String AliPay = "Ali";
    public static final String CtCardPay = "CtCard";
    public static final String YbkSmsPay = "YbkSms";
    public static final String WeChatPay = "WeChat";
    public static final String SkySmsPay = "SkySms";

    /**
     * Used as the key both in the info table and in the intent extra. Its value is the pay way id
     * for a quick pay.
     */
    public static final String QUICK_PAY_WAY = "QuickPayWay";

    public interface PayResponse {
        void onPayed(int result, String msg, HashMap<String, Object> data);
    }

    private static final PayCenter instance = new PayCenter();
    private PayResponse callback;
    /**
     * True from StartPay until a result method or setPayCompletedStatus runs. While it is true,
     * further StartPay calls are refused.
     */
    private boolean isPaying = false;
    private PayInfo payInfo;

    private PayCenter() {

    }

    public static PayCenter getInstance() {
        return instance;
    }

    public synchronized void setPayCompletedStatus() {
        this.isPaying = false;
    }

    /**
     * 启动支付
     *
     * @param context     上下文
     * @param info        所有的支付参数，字符串，key与后台参数对应，快速支付时key为QuickPayWay = 通道id
     * @param payResponse 支付回调通知
     */
    public synchronized void StartPay(Context context, Hashtable<String, String> info,
                                      PayResponse payResponse) {
        // A second start while one is running gets -1 at once and does not replace the stored
        // callback.
        if (isPaying) {
            if (payResponse != null) {
                payResponse.onPayed(-1, "上一订单正在进行中", null);
            }
            return;
        }
        callback = payResponse;
        isPaying = true;
        payInfo = new PayInfo(info);
        int quickpay = 0;// 为0表示，不是快速支付
        if (info.containsKey(QUICK_PAY_WAY)) {
            try {
                // A value that is not a number leaves quickpay at 0, so the normal pay dialog
                // opens.
                quickpay = Integer.valueOf(info.get(QUICK_PAY_WAY));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        try {
            Intent intent = new Intent();
            // The activity is addressed by class name within the caller's package.
            // FLAG_ACTIVITY_NEW_TASK allows starting it from a context that is not an activity.
            ComponentName comp = new ComponentName(context.getPackageName(),
                    "com.ct108.sdk.pay.Ct108PayActivity");
            intent.setComponent(comp);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(QUICK_PAY_WAY, quickpay);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // A failed launch clears the running flag and reports -1 to the callback that was just
            // stored.
            onPayFailed("支付启动失败");
        }
    }

    public void onPayFailed(String msg) {
        isPaying = false;
        if (callback != null) {
            callback.onPayed(-1, msg, null);
        }
    }

    public void onPayFailed(String msg, HashMap<String, Object> data) {
        isPaying = false;
        if (callback != null) {
            callback.onPayed(-1, msg, data);
        }
    }

    public void onPayCancelled(HashMap<String, Object> data) {
        isPaying = false;
        if (callback != null) {
            callback.onPayed(-4, "取消支付", data);
        }
    }

    public void onPaySuccessed(HashMap<String, Object> data) {
        isPaying = false;
        if (callback != null) {
            callback.onPayed(0, "支付成功", data);
        }
    }

    public PayInfo getPayInfo() {
        return payInfo;
    }
}
