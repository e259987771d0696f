/*
 * Reads pay configuration from ConfigReader and PayCenter to decide which pay ways a user is
 * offered and which PayMethod class implements each. getPayWayInfo walks the configured pay ways,
 * drops those the device or request cannot use, and builds a PayWayInfo per remaining entry, with
 * the class name from getPayMethodByID. The id helpers compare against the constants below, so a
 * change to an id constant alters both filtering and class mapping. A JSON error skips only the
 * entry it occurs in.
 */
package com.ct108.sdk.pay;

import android.content.Context;

import com.ct108.sdk.common.ConfigReader;
import com.ct108.sdk.common.JSONHelper;
import com.ct108.sdk.common.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayHelper {

    // 支付ID常量
    private static final int SMS_PAY_ID = 1;
    private static final int CARD_PAY_ID = 5;
    private static final int WECHAT_PAY_ID = 4;

    /**
     * 读取配置中的短信支付
     */
    public static String getSmsPay() {
        // Stays null when the config is missing, has no "sms" key, holds JSON null, or the read
        // fails.
        String sms = null;
        JSONObject json = ConfigReader.getInstance().getUserSDK();
        if (json != null && json.has("sms") && !json.isNull("sms")) {
            try {
                sms = json.getString("sms");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return sms;
    }

    /**
     * 读取配置中的短信支付方式（名称 -> 类名）
     */
    public static HashMap<String, String> getSmsPays(Context mContext) {
        JSONArray jsonArray = ConfigReader.getInstance().getSmsPayWays();
        HashMap<String, String> list = new HashMap<String, String>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); ++i) {
                try {
                    JSONObject json = jsonArray.getJSONObject(i);
                    // Later entries with the same name overwrite earlier ones; an entry lacking
                    // either key is skipped.
                    list.put(json.getString("name"), json.getString("className"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
        return list;
    }

    /**
     * 判断是否为短信支付
     */
    public static boolean isSms(int payId) {
        return payId == SMS_PAY_ID;
    }

    /**
     * 判断是否为微信支付
     */
    public static boolean isWeChat(int payId) {
        return payId == WECHAT_PAY_ID;
    }

    /**
     * 是否是支持短信 通过sim卡和服务器配置
     */
    public static boolean isSupportSms(Context mContext) {
        boolean isSms = false;
        if (mContext != null) {
            // Both the server flag and a usable SIM are required; a null context always gives
            // false.
            isSms = PayCenter.getInstance().getPayInfo().getSupportSms() && Utility.isSupportSim(mContext);
        }
        return isSms;
    }

    /**
     * 判断是否畅唐一卡通
     */
    private static boolean isCardPay(int payId) {
        return payId == CARD_PAY_ID;
    }

    /**
     * 通过传进来的参数判断是否隐藏一卡通
     */
    public static boolean isHideCardPay(Context mContext) {
        // Starts true, so a null context hides the card way. With data {"hideCardPay":"1"} it is
        // hidden; "0" or a missing key shows it.
        boolean isHide = true;
        if (mContext != null) {
            Hashtable<String, String> tableParams = PayCenter.getInstance().getPayInfo().getData();
            isHide = (tableParams.containsKey("hideCardPay") && tableParams.get("hideCardPay").equals("1"));
        }
        return isHide;
    }

    /**
     * 获取可用的支付方式
     */
    public static ArrayList<PayWayInfo> getPayWayInfo(Context mContext) {
        PayWayInfo payWayInfo = null;
        JSONArray jsonArray = ConfigReader.getInstance().getPayWays();
        ArrayList<PayWayInfo> lists = new ArrayList<PayWayInfo>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); ++i) {
                try {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    String name = obj.getString("name");
                    int id = JSONHelper.getJSONInt(obj, "id");

                    // SMS needs server support and a SIM, WeChat needs the app installed and
                    // supported, and the card way is dropped when hidden; any other id is kept.
                    if (isSms(id) && !isSupportSms(mContext)) {
                        continue;
                    }

                    if (isWeChat(id) && !Ct108PayActivity.isWXAppInstalledAndSupported()) {
                        continue;
                    }

                    if (isCardPay(id) && isHideCardPay(mContext)) {
                        continue;
                    }

                    payWayInfo = new PayWayInfo();
                    payWayInfo.setName(name);
                    payWayInfo.setPayMethod(getPayMethodByID(id));
                    // "0" is passed as the default for version.
                    payWayInfo.setVersion(JSONHelper.getJSONString(obj, "version", "0"));
                    payWayInfo.setId(id);
                    lists.add(payWayInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return lists;
    }

    public static String getPayMethodByID(int id){
        // Only ids 1 to 4 map to a class; any other id, including the card id 5, returns the empty
        // string, which PayDialog's reflection cannot load.
        String payMethod = "";
        switch(id){
            case SMS_PAY_ID: payMethod = "com.ct108.sdk.pay.sms.SmsPay"; break;
            case 2: payMethod = "com.ct108.sdk.pay.alipay.AlipayMethod"; break;
            case 3: payMethod = "com.ct108.sdk.pay.union.UnionPayMethod"; break;
            case WECHAT_PAY_ID: payMethod = "com.ct108.sdk.pay.wechat.WeChatPayMethod"; break;
        }
        return payMethod;
    }

    /**
     * 判断支付列表是否有微信支付
     */
    public static boolean hasWechatPay(Context mContext) {
        boolean hasWechat = false;
        // Reads the raw config list, so unlike getPayWayInfo this ignores whether WeChat is
        // installed.
        JSONArray jsonArray = ConfigReader.getInstance().getPayWays();

        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); ++i) {
                try {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    int id = JSONHelper.getJSONInt(obj, "id");
                    if (isWeChat(id)) {
                        hasWechat = true;
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return hasWechat;
    }

}
