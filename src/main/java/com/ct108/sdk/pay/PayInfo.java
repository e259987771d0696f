package com.ct108.sdk.pay;

import com.ct108.sdk.PayUserInfo;

import java.util.Hashtable;

/**
 * 一次支付的订单参数
 */
public class PayInfo {

    /** 订单是否支持短信支付，"1"为支持 */
    public static final String SUPPORT_SMS = "Support_Sms";

    private Hashtable<String, String> data;
    private PayUserInfo payUserInfo;

    public PayInfo(Hashtable<String, String> data) {
        this.data = data;
        payUserInfo = new PayUserInfo();
        payUserInfo.price = data.get("Product_Price");
    }

    public Hashtable<String, String> getData() {
        return data;
    }

    public PayUserInfo getPayUserInfo() {
        return payUserInfo;
    }

    public boolean getSupportSms() {
        return "1".equals(data.get(SUPPORT_SMS));
    }
}
