/*
 * Abstract base for one payment channel. doPay asks the subclass for arguments, stores their app
 * client id and version, and hands them to PayUtils.onPay with the subclass callback. onPayed
 * passes a result to the response callback and then reports it to the server's returntrade
 * endpoint on a background thread. That report needs the state doPay stored, so nothing is
 * reported unless doPay got non-null arguments.
 */
package com.ct108.sdk.pay;

import android.content.Context;
import android.text.TextUtils;

import com.ct108.sdk.PayCardInfo;
import com.ct108.sdk.PayUserInfo;
import com.ct108.sdk.Utils;
import com.ct108.sdk.common.ActionUrl;
import com.ct108.sdk.common.HttpRequestFactory;
import com.ct108.sdk.common.Utility;
import com.ct108.sdk.user.MCallBack;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.UUID;

public abstract class PayMethod {

    protected Context context;
    protected onFailedUIListener failedUIListener;
    protected PayCenter.PayResponse responseCallback;

    private PayUserInfo payInfo;
    private PayCardInfo cardInfo;

    /**
     * Written by doPay and read by onPayReturn on the reporting thread.
     */
    private String appClientId, versionNo;

    public PayMethod(Context context, PayCenter.PayResponse responseCallback) {
        this.context = context;
        this.responseCallback = responseCallback;
    }

    /**
     *
     * 处理支付
     * @param mapData 支付参数
     */
    public void doPay(Hashtable<String, String> mapData) {

        PayArgumentInfo payArgumentInfo = getPayArgumentInfo(mapData);
        // A null result ends the payment with no callback at all.
        if (payArgumentInfo != null) {
            appClientId = payArgumentInfo.getAppClientId();
            versionNo = payArgumentInfo.getVersionNo();

            MCallBack mCallBack = onPayedCallback();
            PayUtils.onPay(payArgumentInfo, mCallBack);
        }
    }

    /**
     * 获取支付的参数
     */
    public abstract PayArgumentInfo getPayArgumentInfo(Hashtable<String, String> data);

    /**
     * 支付回调，并在后台线程上报支付结果
     */
    public void onPayed(final int errorCode, final String msg, final HashMap<String, Object> map) {
        // With no response callback the result is neither delivered nor reported.
        if (responseCallback != null) {
            responseCallback.onPayed(errorCode, msg, map);

            new Thread(new Runnable() {
                public void run() {
                    try{
                        // Errors while reporting, including a non-String order_no, are swallowed
                        // so the caller is never affected.
                        onPayReturn(errorCode, msg, map);
                    }
                    catch (Exception e){
                        // 上报失败时忽略
                    }
                }
            }).start();

        }
    }

    public abstract MCallBack onPayedCallback();

    public String getReturnParam(){
        return null;
    }

    protected PayUserInfo getPayInfo() {
        return payInfo;
    }

    public PayCardInfo getCardInfo() {
        return cardInfo;
    }

    public void setPayInfo(PayUserInfo info) {
        payInfo = info;
    }

    public void setCardInfo(PayCardInfo info) {
        cardInfo = info;
    }

    public abstract String getWayOpName();

    private void onPayReturn(int errorCode, String msg, HashMap<String, Object> map) {

        // Nothing is sent without an app client id, an order_no in the map and a non-empty way op
        // name.
        if (appClientId == null || appClientId.equals("")) {
            return;
        }

        if (map != null && !map.isEmpty() && map.containsKey("order_no")) {
            String way_op = getWayOpName();
            if (way_op == null || way_op.equals("")) {
                return;
            }

            String order_no = (String) map.get("order_no");
            if (order_no == null || TextUtils.isEmpty(order_no)) {
                return;
            }

            // status
            int status = 2;
            // 0 maps to status 1, and -2, -3 and -4 map to 2, 3 and 4; any other code keeps the
            // default 2.
            switch(errorCode) {
                case 0 :
                    status = 1;
                    break;
                case -2:
                    status = 2;
                    break;
                case -3:
                    status = 3;
                    break;
                case -4:
                    status = 4;
            }

            // params
            String url = ActionUrl.PAY_HOST + "thirdpay/returntrade.aspx";
            String strMsg = "";
            try {
                if (!TextUtils.isEmpty(msg)) {
                    // Only the message is URL-encoded; for example "x y" becomes "x+y", while the
                    // other values are appended as given.
                    strMsg = URLEncoder.encode(msg, "UTF-8");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            url = url + String.format(
                    "?input_charset=UTF-8&app_client_id=%s&order_no=%s&client_pay_status=%d&call_back_data=%s",
                    appClientId, order_no,
                    status, strMsg);

            url = url + "&way_op=" + way_op;

            if (!(versionNo == null || versionNo.equals(""))) {
                url = url + "&version_no=" + versionNo;
            }

            // Hashing a random UUID with the current time gives each report a different nonce.
            url = url + "&nonce_str="
                    + Utils.MD5(UUID.randomUUID().toString() + System.currentTimeMillis());

            // The signature covers the whole URL built so far, so any parameter added after this
            // line would not be signed.
            String paySign = Utility.makePaySign(url);
            url = url + "&sign=" + paySign;
            HttpRequestFactory.Create().request(0, url, null);
        }
    }

    public interface onFailedUIListener {
        void onFailed();
    }
}
