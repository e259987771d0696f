package com.ct108.sdk.pay;

import com.ct108.sdk.common.ActionUrl;
import com.ct108.sdk.common.HttpRequestFactory;
import com.ct108.sdk.common.IHttpRequest;
import com.ct108.sdk.common.JSONHelper;
import com.ct108.sdk.user.MCallBack;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 向支付服务器下单，返回status为0时回调order_no及各支付方式的res_client_*字段
 */
public class PayUtils {

    public static void onPay(PayArgumentInfo args, final MCallBack callBack) {
        try {
            JSONObject params = new JSONObject();
            for (Map.Entry<String, String> e : args.getData().entrySet()) {
                params.put(e.getKey(), e.getValue());
            }
            params.put("way_op", args.getWayOp());
            params.put("app_client_id", args.getAppClientId());
            for (Map.Entry<String, String> e : args.getExtArgs().entrySet()) {
                params.put(e.getKey(), e.getValue());
            }
            HttpRequestFactory.Create().request(1, ActionUrl.PAY_ORDER, params,
                    new IHttpRequest.Response() {
                        @Override
                        public void onResponse(JSONObject response) {
                            int status = response.optInt("status", -1);
                            String msg = JSONHelper.getJSONString(response, "message");
                            if (status != 0) {
                                callBack.onCompleted(status, msg, null);
                                return;
                            }
                            HashMap<String, Object> data = new HashMap<String, Object>();
                            JSONObject json = response.optJSONObject("data");
                            if (json != null) {
                                Iterator<String> keys = json.keys();
                                while (keys.hasNext()) {
                                    String key = keys.next();
                                    data.put(key, json.optString(key));
                                }
                            }
                            callBack.onCompleted(0, msg, data);
                        }
                    }, new IHttpRequest.ErrorResponse() {
                        @Override
                        public void onErrorResponse(String msg) {
                            callBack.onCompleted(-1, msg, null);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            callBack.onCompleted(-1, "下单失败", null);
        }
    }
}
