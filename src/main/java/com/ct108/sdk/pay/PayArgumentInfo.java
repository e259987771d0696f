package com.ct108.sdk.pay;

import android.content.Context;

import com.ct108.sdk.common.ConfigReader;

import java.util.Hashtable;
import java.util.LinkedHashMap;

/**
 * 下单参数：支付方式op、订单参数与各支付方式的附加参数
 */
public class PayArgumentInfo {

    private Context context;
    private String wayOp;
    private Hashtable<String, String> data;
    private LinkedHashMap<String, String> extArgs = new LinkedHashMap<String, String>();

    public PayArgumentInfo(Context context, String wayOp, Hashtable<String, String> data) {
        this.context = context;
        this.wayOp = wayOp;
        this.data = data;
    }

    public void AddExtArg(String key, String value) {
        extArgs.put(key, value);
    }

    public String getWayOp() {
        return wayOp;
    }

    public Hashtable<String, String> getData() {
        return data;
    }

    public LinkedHashMap<String, String> getExtArgs() {
        return extArgs;
    }

    public String getAppClientId() {
        return ConfigReader.getInstance().getAppClientId();
    }

    public String getVersionNo() {
        return extArgs.get("version_no");
    }
}
