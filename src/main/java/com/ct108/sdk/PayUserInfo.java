package com.ct108.sdk;

/**
 * 支付用户信息：金额（元）与所选支付方式的版本
 */
public class PayUserInfo {
    public String price;
    public String version;
}
