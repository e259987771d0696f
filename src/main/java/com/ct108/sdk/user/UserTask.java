package com.ct108.sdk.user;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.ct108.sdk.common.ActionUrl;
import com.ct108.sdk.common.HttpRequestFactory;
import com.ct108.sdk.common.IHttpRequest;
import com.ct108.sdk.common.JSONHelper;

import java.util.HashMap;

import org.json.JSONObject;

public class UserTask {

    /**
     * 获取验证码图片：成功时回调verify_code_key与VerifyImage（Bitmap）
     */
    public static void getVerifyImage(final MCallBack callBack) {
        try {
            HttpRequestFactory.Create().request(0, ActionUrl.VERIFY_IMAGE, null,
                    new IHttpRequest.Response() {
                        @Override
                        public void onResponse(JSONObject response) {
                            JSONObject data = response.optJSONObject("data");
                            if (response.optInt("status", -1) != 0 || data == null) {
                                callBack.onCompleted(-1, JSONHelper.getJSONString(response, "message"), null);
                                return;
                            }
                            byte[] png = Base64.decode(JSONHelper.getJSONString(data, "verify_image"), Base64.DEFAULT);
                            Bitmap bmp = BitmapFactory.decodeByteArray(png, 0, png.length);
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("verify_code_key", JSONHelper.getJSONString(data, "verify_code_key"));
                            map.put("VerifyImage", bmp);
                            callBack.onCompleted(0, "", map);
                        }
                    }, new IHttpRequest.ErrorResponse() {
                        @Override
                        public void onErrorResponse(String msg) {
                            callBack.onCompleted(-1, msg, null);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            callBack.onCompleted(-1, "获取验证码失败", null);
        }
    }
}
