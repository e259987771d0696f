package com.ct108.sdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ct108.payserver.PayServer;
import com.ct108.sdk.PayTestBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

public class HttpRequestTest extends PayTestBase {
    private final List<Object> answers = new ArrayList<Object>();

    private Object send(int method, String url, Object params) throws Exception {
        answers.clear();
        HttpRequestFactory.Create().request(method, url, params, new IHttpRequest.Response() {
            public void onResponse(JSONObject response) {
                answers.add(response);
            }
        }, new IHttpRequest.ErrorResponse() {
            public void onErrorResponse(String msg) {
                answers.add(msg);
            }
        });
        waitFor(() -> !answers.isEmpty());
        return answers.get(0);
    }

    private static Map<String, String> unionOrder() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("Product_Name", "金币 100");
        params.put("Product_Price", "6");
        params.put("way_op", "way_wap_unionbank_secure");
        return params;
    }

    private static String tradeNo(Object answer) {
        JSONObject data = ((JSONObject) answer).optJSONObject("data");
        return data == null ? ((JSONObject) answer).optString("message") : data.optString("res_client_trade_no");
    }

    @Test
    public void getAndPostSendTheirParameters() throws Exception {
        JSONObject json = new JSONObject(unionOrder());
        String query = "way_op=way_wap_unionbank_secure&Product_Price=6&Product_Name=%E9%87%91%E5%B8%81+100";
        assertTrue(tradeNo(send(0, ActionUrl.PAY_ORDER, query)).startsWith("TN"));
        assertTrue(tradeNo(send(0, ActionUrl.PAY_ORDER, unionOrder())).startsWith("TN"));
        assertTrue(tradeNo(send(1, ActionUrl.PAY_ORDER, unionOrder())).startsWith("TN"));
        assertTrue(tradeNo(send(1, ActionUrl.PAY_ORDER, json)).startsWith("TN"));
        assertTrue(tradeNo(send(1, ActionUrl.PAY_ORDER, json.toString())).startsWith("TN"));
        assertEquals("金币 100", PayServer.lastOrder().get("Product_Name"));
        assertEquals("订单信息不完整", tradeNo(send(1, ActionUrl.PAY_ORDER, new JSONObject())));
    }

    @Test
    public void failuresComeBackAsMessages() throws Exception {
        assertEquals("请求结果解析异常", send(0, ActionUrl.PAY_HOST + "missing.aspx", null));
        String closedPort = ActionUrl.PAY_HOST.replaceFirst(":(\\d+)/", ":1/");
        assertEquals("网络请求异常", send(0, closedPort, null));
    }

    @Test
    public void cookiesAreSetReadAndCleared() {
        HttpRequest.CookieHelper.setCookie("session", "abc");
        assertFalse(HttpRequest.CookieHelper.isEmptyCookie());
        assertEquals("abc", HttpRequest.CookieHelper.getCookie("SESSION"));
        HttpRequest.CookieHelper.clearCookie();
        assertNull(HttpRequest.CookieHelper.getCookie("session"));
        assertTrue(HttpRequest.CookieHelper.isEmptyCookie());
    }
}
