package com.ct108.sdk.user;

import java.util.HashMap;

/**
 * 服务器请求的结果回调，result为0表示成功
 */
public interface MCallBack {
    void onCompleted(int result, String msg, HashMap<String, Object> data);
}
