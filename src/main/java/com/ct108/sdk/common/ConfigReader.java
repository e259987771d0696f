package com.ct108.sdk.common;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 读取SDK配置文件（类路径上的ct108_config.json），无需Context，值不存在时返回null或false
 */
public class ConfigReader {

    private static final String CONFIG_FILE = "/ct108_config.json";
    private static ConfigReader instance;
    private JSONObject config = new JSONObject();

    private ConfigReader() {
        try {
            InputStream is = ConfigReader.class.getResourceAsStream(CONFIG_FILE);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = is.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            is.close();
            config = new JSONObject(out.toString("utf-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static synchronized ConfigReader getInstance() {
        if (instance == null) {
            instance = new ConfigReader();
        }
        return instance;
    }

    public boolean isDebug() {
        return config.optBoolean("debug", false);
    }

    public String getUsingSDKName() {
        return config.optString("usingSDK", null);
    }

    /**
     * 当前使用的SDK的配置块
     */
    public JSONObject getUserSDK() {
        String name = getUsingSDKName();
        return name == null ? null : config.optJSONObject(name);
    }

    public JSONArray getPayWays() {
        return config.optJSONArray("payWays");
    }

    public JSONArray getSmsPayWays() {
        return config.optJSONArray("smsPayWays");
    }

    public boolean getshowSwitchToCardPay() {
        return config.optBoolean("showSwitchToCardPay", false);
    }

    public String getAppClientId() {
        return config.optString("appClientId", null);
    }

    public String getPayHost() {
        return config.optString("payHost", null);
    }
}
