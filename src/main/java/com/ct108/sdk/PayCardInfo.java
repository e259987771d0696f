package com.ct108.sdk;

/**
 * 一卡通支付信息
 */
public class PayCardInfo {
    public String cardNumber;
    public String cardPwd;
    public String verifyCode;
    public String verifyCodeKey;
}
