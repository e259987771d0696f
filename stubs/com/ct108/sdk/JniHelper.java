// Stand-in for the native card library behind JniHelper, which is not part of this project: picks
// the card way op from the card number and gives the password in the form sent to the pay server
// (hexadecimal UTF-8).
package com.ct108.sdk;

public class JniHelper {

    public static String GetCardPayWay(String cardNumber) {
        return cardNumber != null && cardNumber.startsWith("9") ? "way_wap_tcycard_secure" : "way_wap_ctcard_secure";
    }

    public static String GetCardPayPwd(String pwd) {
        StringBuilder sb = new StringBuilder();
        try {
            for (byte b : pwd.getBytes("utf-8")) {
                sb.append(String.format("%02x", b & 0xff));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
}
