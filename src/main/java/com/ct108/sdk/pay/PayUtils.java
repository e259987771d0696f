package com.ct108.sdk.pay;

import com.ct108.sdk.common.ActionUrl;
import com.ct108.sdk.user.MCallBack;
import com.ct108.sdk.user.UserTask;

import java.util.Map;

import org.json.JSONObject;

/**
 * 向支付服务器下单，返回status为0时回调order_no及各支付方式的res_client_*字段
 */
public class PayUtils {

    public static void onPay(PayArgumentInfo args, MCallBack callBack) {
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
            UserTask.request(1, ActionUrl.PAY_ORDER, params, callBack);
        } catch (Exception e) {
            e.printStackTrace();
            callBack.onCompleted(-1, "下单失败", null);
        }
    }
}
