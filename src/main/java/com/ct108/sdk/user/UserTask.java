package com.ct108.sdk.user;

import android.graphics.BitmapFactory;
import android.util.Base64;

import com.ct108.sdk.common.ActionUrl;
import com.ct108.sdk.common.HttpRequestFactory;
import com.ct108.sdk.common.IHttpRequest;
import com.ct108.sdk.common.JSONHelper;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class UserTask {

    /**
     * 请求服务器：回答的status为0时回调data中的各字段，否则回调status与message；请求失败时为-1
     */
    public static void request(int method, String url, Object params, final MCallBack callBack) {
        try {
            HttpRequestFactory.Create().request(method, url, params,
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
            callBack.onCompleted(-1, "请求发送异常，请重试", null);
        }
    }

    /**
     * 获取验证码图片：成功时回调verify_code_key与VerifyImage（Bitmap）
     */
    public static void getVerifyImage(final MCallBack callBack) {
        request(0, ActionUrl.VERIFY_IMAGE, null, new MCallBack() {
            @Override
            public void onCompleted(int result, String msg, HashMap<String, Object> data) {
                if (result != 0 || !data.containsKey("verify_image")) {
                    callBack.onCompleted(result != 0 ? result : -1, msg, null);
                    return;
                }
                byte[] png = Base64.decode((String) data.remove("verify_image"), Base64.DEFAULT);
                data.put("VerifyImage", BitmapFactory.decodeByteArray(png, 0, png.length));
                callBack.onCompleted(0, "", data);
            }
        });
    }
}
