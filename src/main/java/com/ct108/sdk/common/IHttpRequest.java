package com.ct108.sdk.common;

import org.json.JSONObject;

/**
 * 网络请求接口，method: GET = 0 POST = 1
 */
public abstract class IHttpRequest {

    public interface Response {
        void onResponse(JSONObject response);
    }

    public interface ErrorResponse {
        void onErrorResponse(String msg);
    }

    public abstract <T> void request(int method, String url, T params,
            Response onResponse, ErrorResponse onErrorResponse) throws Exception;

    /**
     * 不关心结果的请求
     */
    public <T> void request(int method, String url, T params) {
        try {
            request(method, url, params, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
