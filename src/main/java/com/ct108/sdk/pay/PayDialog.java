/*
 * Abstract payment dialog that turns a chosen pay way name into a running PayMethod. Callers set
 * the way name, user info and callback, then call startPayWay. It checks the info, shows loading,
 * resolves the PayWayInfo, builds that way's PayMethod class by reflection, configures it and
 * calls doPay with PayCenter's current data. Any resolution or construction failure reaches the
 * callback as -3.
 */
package com.ct108.sdk.pay;

import android.content.Context;

import com.ct108.sdk.PayCardInfo;
import com.ct108.sdk.PayUserInfo;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class PayDialog extends BasePayDialog {

    /**
     * Passed into the created PayMethod, so the pay way reports through this same callback; when
     * null, results are dropped.
     */
    private PayCenter.PayResponse payCallback;

    private PayUserInfo payUserInfo;
    private String payWayName;
    /**
     * Set by the last startPayWay that got past reflection; null before that.
     */
    private PayMethod payMethod;

    /**
     * 支付失败时支付页面的回调
     */
    protected PayMethod.onFailedUIListener getFailedUIListener() {
        return null;
    }

    /**
     * 返回支付方式
     */
    public PayMethod getPayMethod() {
        return payMethod;
    }

    /**
     * 设置回调
     */
    public void setPayCallback(PayCenter.PayResponse payResponse) {
        payCallback = payResponse;
    }

    /**
     * 设置支付用户信息
     */
    public void setPayUserInfo(PayUserInfo info) {
        payUserInfo = info;
    }

    /**
     * 设置支付方式名称
     */
    public void setPayWayName(String name) {
        payWayName = name;
    }

    public abstract PayCardInfo getCardInfo();

    /**
     * Returning false makes startPayWay do nothing, with no loading UI and no callback.
     */
    public boolean checkPayInfo() {
        return true;
    }

    private void onPayCallback(int result, String msg, HashMap<String, Object> data) {
        if (payCallback != null) {
            payCallback.onPayed(result, msg, data);
        }
    }

    /**
     * 调用支付界面
     */
    public void startPayWay(Context context) {
        boolean chkData = checkPayInfo();

        if (chkData) {

            showLoading(context);

            PayWayInfo payWayInfo = getPayWayInfo(context);
            if (payWayInfo == null) {
                onPayCallback(-3, "调用支付控件失败", null);
            } else {
                try {
                    // 通过反射创建对应的支付方式
                    Class<?> methodType = Class.forName(payWayInfo.getPayMethod());
                    Constructor<?> methodConstructor = methodType.getConstructor(Context.class, PayCenter.PayResponse.class);
                    payMethod = (PayMethod) methodConstructor.newInstance(context, payCallback);

                    PayCardInfo cardinfo = getCardInfo();
                    if (cardinfo != null) {
                        payMethod.setCardInfo(cardinfo);
                    }

                    // 添加回调
                    PayMethod.onFailedUIListener callback = getFailedUIListener();
                    if(callback != null) {
                        payMethod.failedUIListener = callback;
                    }

                    // An unset payUserInfo throws here, and so does anything doPay throws; both
                    // end in the -3 callback.
                    payUserInfo.version = payWayInfo.getVersion();

                    payMethod.setPayInfo(payUserInfo);
                    payMethod.doPay(PayCenter.getInstance().getPayInfo().getData()); // 调用方式
                } catch (Exception e) {
                    e.printStackTrace();
                    onPayCallback(-3, "调用支付控件失败", null);
                    return;
                }
            }
        }
    }

    /**
     * 关闭支付界面
     */
    public abstract void close();

    public abstract void show();

    public PayWayInfo getPayWayInfo(Context context) {
        PayWayInfo payWayInfo = null;

        // The card way is matched exactly and given a fixed class, skipping the configured list
        // and its hideCardPay filter; payWayName must be set first or this throws.
        if (payWayName.equals("畅唐一卡通")) {
            payWayInfo = new PayWayInfo();
            payWayInfo.setId(Ct108PayActivity.PAYWAY_CTCARD);
            payWayInfo.setName("畅唐一卡通");
            payWayInfo.setPayMethod("com.ct108.sdk.pay.card.CardPayMethod");
            return payWayInfo;
        }

        ArrayList<PayWayInfo> payWays = PayHelper.getPayWayInfo(context);
        // Other names match case-insensitively against PayHelper's filtered list; the first match
        // wins and no match gives null.
        for (PayWayInfo w : payWays) {
            if (payWayName.equalsIgnoreCase(w.getName())) {
                payWayInfo = w;
                break;
            }
        }

        return payWayInfo;
    }

}
