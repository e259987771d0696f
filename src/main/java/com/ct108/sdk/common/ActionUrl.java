package com.ct108.sdk.common;

/**
 * 服务器地址，由配置文件的payHost给出
 */
public class ActionUrl {

    public static final String PAY_HOST = ConfigReader.getInstance().getPayHost();

    /** 下单（含一卡通充值） */
    public static final String PAY_ORDER = PAY_HOST + "thirdpay/createtrade.aspx";

    /** 获取验证码图片 */
    public static final String VERIFY_IMAGE = PAY_HOST + "verifyimage.aspx";
}
