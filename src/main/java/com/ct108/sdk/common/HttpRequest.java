/*
 * Runs HTTP GET or POST requests off the UI thread with the Apache client and hands back the
 * response body parsed as a JSONObject. A caller fills HttpArgs with a method, URL and parameters.
 * AsyncHttpRequest turns those into a request in doInBackground, and onPostExecute turns the
 * HttpResult into one HttpRequestCompleted call on the UI thread. CustomHttpRequest wraps this
 * flow for the IHttpRequest interface. Cookies live in the static CookieHelper store: it is
 * attached to each new client before sending and replaced by the client's store after a response,
 * so a session carries across requests.
 */
package com.ct108.sdk.common;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送请求并处理cookies，正确返回时通过JSONObject取出数据
 */
public class HttpRequest {

    /**
     * Package-visible so it can be set before requests. While it is null or empty, setUserAgent
     * replaces it with the default on the next request and keeps that value from then on.
     */
    static String appUserAgent = null;

    private static void setUserAgent(HttpRequestBase httpRequest) {
        if (appUserAgent == null || appUserAgent.isEmpty()) {
            appUserAgent = "CT108SDK.Android";
        }
        httpRequest.setHeader("User-Agent", appUserAgent);
    }

    /**
     * Called once per request on the UI thread. On failure data is null and msg holds the reason;
     * on success msg is empty.
     */
    public interface HttpRequestCompleted {
        void OnCompleted(boolean successed, String msg, JSONObject data);
    }

    /**
     * Adapts the generic request call onto AsyncHttpRequest. Success goes to onResponse with the
     * parsed JSON and failure goes to onErrorResponse with the message; either callback may be
     * null. The call returns at once and results arrive later.
     */
    public static class CustomHttpRequest extends IHttpRequest {

        @Override
        public <T> void request(int method, String url, T params,
                Response onResponse, ErrorResponse onErrorResponse)
                throws Exception {
            HttpArgs arg = new HttpArgs();
            arg.setMethod(method);
            arg.setUrl(url);
            arg.setParam(params);
            AsyncHttpRequest req = new AsyncHttpRequest(
                    new HttpRequestCompleted() {

                        @Override
                        public void OnCompleted(boolean successed, String msg,
                                JSONObject data) {

                            if (successed) {
                                if (onResponse != null) {
                                    onResponse.onResponse(data);// 返回结果
                                }
                            } else {
                                if (onErrorResponse != null) {
                                    onErrorResponse.onErrorResponse(msg);
                                }
                            }
                        }
                    });
            // An AsyncTask can be executed only once, so a new AsyncHttpRequest is built on every
            // call.
            req.execute(arg);
        }

    }

    /**
     * Holds one request's method, URL and raw parameters, and builds the matching Apache request
     * from them.
     */
    public static class HttpArgs {
        /**
         * Get = 0 POST = 1
         */
        private int method;
        private String url;
        /**
         * May be a String, JSONObject or Map<String, String>. With any other type, getParam
         * returns null: a GET then gets no query and a POST no body.
         */
        private Object param;

        public int getMethod() {
            return method;
        }

        public void setMethod(int method) {
            this.method = method;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        /**
         * 返回null表示参数类型不支持
         */
        public String getParam() {
            String params = null;
            if (param instanceof String) {
                params = (String) param;
            } else if (param instanceof JSONObject) {
                params = param.toString();
            } else if (param instanceof Map) {
                // Each entry becomes key=encodedValue followed by '&', in the map's iteration
                // order, so {a: "1 2"} yields "a=1+2&". Keys are not encoded, and an entry whose
                // encoding fails is left out.
                Map<String, String> map = (Map<String, String>) param;
                params = "";
                for (Map.Entry<String, String> e : map.entrySet()) {
                    try {
                        params += e.getKey() + "="
                                + URLEncoder.encode(e.getValue(), "utf-8")
                                + "&";
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    }
                }
            }

            return params;
        }

        /**
         * Appends the query with '&' if the URL already has a '?', and with '?' otherwise: url
         * "/p?a=1" and query "b=2" give "/p?a=1&b=2". A null or empty query leaves the URL
         * unchanged.
         */
        private String parseQueryString(String queryString) {
            if (queryString != null && !queryString.isEmpty()) {
                if (url.contains("?")) {
                    return url + "&" + queryString;
                } else {
                    return url + "?" + queryString;
                }
            }
            return url;
        }

        public void setParam(Object param) {
            this.param = param;
        }

        public HttpRequestBase getHttpRequest() {

            HttpRequestBase httpRequestBase = null;

            // Only 0 means GET; every other value builds a POST.
            if (method == 0) {

                // GET carries the parameters in the query string instead of in a body.
                httpRequestBase = new HttpGet(parseQueryString(getParam()));
            } else {
                httpRequestBase = new HttpPost(url);

                if (param != null) {
                    StringEntity stringEntity = parseParams();
                    if (stringEntity != null) {
                        // parseParams labels every body as JSON. Map parameters, which getParam
                        // encoded as key=value pairs, are relabelled as a form here; String and
                        // JSONObject bodies stay labelled as JSON.
                        if (param instanceof Map) {
                            // Map参数作为表单发送
                            stringEntity.setContentType("application/x-www-form-urlencoded");
                        }
                        ((HttpPost) httpRequestBase).setEntity(stringEntity);
                    }
                }

            }

            return httpRequestBase;
        }

        /**
         * Wraps getParam() as a UTF-8 body. If the entity cannot be built, for example because
         * getParam() returned null for an unsupported type, this returns null and the POST is sent
         * without a body.
         */
        private StringEntity parseParams() {
            StringEntity stringEntity = null;
            try {
                stringEntity = new StringEntity(getParam(), "utf-8");
                stringEntity.setContentEncoding("UTF-8");
                stringEntity.setContentType("application/json");
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            return stringEntity;
        }
    }

    /**
     * Runs the request on a background thread in doInBackground. It then reports on the UI thread
     * through either onPostExecute or onCancelled, so the completed callback is called once per
     * task.
     */
    public static class AsyncHttpRequest extends AsyncTask<HttpArgs, Void, HttpResult> {

        private HttpRequestCompleted completed;

        public AsyncHttpRequest(HttpRequestCompleted completed) {
            this.completed = completed;
        }

        private void onCompleted(boolean successed, String msg, JSONObject data) {
            if (completed != null) {
                completed.OnCompleted(successed, msg, data);
            }
        }

        @Override
        protected void onCancelled() {
            // A cancelled task never reaches onPostExecute, so cancellation has to be reported
            // here.
            onCompleted(false, "请求被取消", null);
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(HttpResult data) {
            if (data == null) {
                onCompleted(false, "操作失败", null);
                return;
            }
            try {
                // doInBackground stores a JSONObject whenever it sets successed, so the cast holds
                // for its results.
                if (data.successed) {
                    onCompleted(true, "", (JSONObject) data.getResult());// 正确
                } else {
                    onCompleted(false, data.getMsg(), null);// 网络请求失败
                }
            } catch (Exception e) {
                String msg = e.getMessage();
                if (msg == null
                        || TextUtils.isEmpty(msg)) {
                    msg = "请求发送异常，请重试";
                }
                onCompleted(false, msg, null);
            }
        }

        /**
         * Lines are joined without their line breaks; multi-line JSON still parses as one string.
         */
        private String streamToString(InputStream is) throws IOException {
            StringBuilder sb = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String line = null;
            try {
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;// 读取中断时不解析不完整的结果
            }
            return sb.toString();
        }

        @Override
        protected HttpResult doInBackground(HttpArgs... params) {

            // successed stays false unless every step below finishes, so an early return or a
            // caught exception reports a failure with the message set.
            HttpResult result = new HttpResult();
            if (params == null || params.length == 0) {
                result.setMsg("请求参数无效");
                return result;// 错误
            }

            // A new client is built per request. The shared cookie store is attached only when it
            // holds cookies; otherwise the client starts with its own empty store.
            DefaultHttpClient httpClient = new DefaultHttpClient();
            if (!CookieHelper.isEmptyCookie()) {
                httpClient.setCookieStore(CookieHelper.GetCookieStore());
            }
            HttpArgs param = params[0];
            HttpRequestBase httpRequest = param.getHttpRequest();
            HttpRequest.setUserAgent(httpRequest);
            try {
                // 10秒超时
                httpClient.getParams().setParameter("http.connection.timeout", 10000);
                HttpResponse httpResponse = httpClient.execute(httpRequest);
                InputStream is = httpResponse.getEntity().getContent();
                // The client's store, now including any cookies set by this response, becomes the
                // shared store for later requests. This runs before the body is read, so the
                // cookies are kept even if parsing fails.
                CookieHelper.SetCookieStore(httpClient.getCookieStore());
                String str = streamToString(is);
                // Success requires the whole body to be one JSON object. A JSON array or plain
                // text raises JSONException and is reported as a parse failure.
                result.setResult(new JSONObject(str));
                result.setSuccessed(true);
            } catch (ClientProtocolException e) {
                result.setMsg("网络请求异常");
                e.printStackTrace();
            } catch (IOException e) {
                result.setMsg("网络请求异常");
                e.printStackTrace();
            } catch (JSONException e) {
                result.setMsg("请求结果解析异常");
                e.printStackTrace();
            } finally {
                // Runs whether or not the request succeeded, so every path releases this client's
                // connections.
                httpClient.getConnectionManager().shutdown();// 关闭连接
            }
            return result;
        }

    }

    /**
     * Carries the outcome from the background thread to onPostExecute. result holds the JSONObject
     * on success and msg holds the reason on failure.
     */
    public static class HttpResult {
        private String msg;
        private Object result;
        private boolean successed;

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public Object getResult() {
            return result;
        }

        public void setResult(Object result) {
            this.result = result;
        }

        public boolean isSuccessed() {
            return successed;
        }

        public void setSuccessed(boolean successed) {
            this.successed = successed;
        }
    }

    /**
     * Process-wide cookie state shared by all requests. Every method is static and synchronized,
     * so calls from the background thread and the UI thread are serialized on the class.
     */
    public static class CookieHelper {
        private static CookieStore cookieStore = null;
        static CookieManager localCm = null;
        /**
         * Chosen once, when the class is first loaded, from the debug setting. Every cookie made
         * by setCookie gets this domain.
         */
        private final static String cookieDomain = ConfigReader.getInstance().isDebug() ? ".ct108.org" : ".uc108.net";

        public synchronized static CookieStore GetCookieStore() {
            return cookieStore;
        }

        /**
         * A null store is ignored, so the previous cookies survive.
         */
        public synchronized static void SetCookieStore(CookieStore _cookieStore) {
            if (_cookieStore != null) {
                cookieStore = _cookieStore;
            }
        }

        public synchronized static void setCookie(String key, String value) {
            // A missing store, or one that holds no cookies, is replaced by a new empty store
            // before the cookie is added.
            if (isEmptyCookie()) {
                cookieStore = new BasicCookieStore();
                localCm = new CookieManager();
                localCm.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
            }
            BasicClientCookie cookie = new BasicClientCookie(key, value);
            // Expiry is one day after now: a cookie set at 10:00 expires at 10:00 the next day.
            // Calendar rolls over into the next month when the day passes the month's end.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + 1);
            cookie.setExpiryDate(calendar.getTime());
            cookie.setDomain(cookieDomain);
            cookie.setPath("/");

            cookieStore.addCookie(cookie);

        }

        /**
         * Compares names ignoring case and returns the first match. Returns null when the store is
         * missing, is empty or has no such name.
         */
        public synchronized static String getCookie(String key) {
            String result = null;
            if (cookieStore != null) {
                List<Cookie> list = cookieStore.getCookies();
                if (list != null && !list.isEmpty()) {
                    for (Cookie c : list) {
                        if (c.getName().equalsIgnoreCase(key)) {
                            result = c.getValue();
                            break;
                        }
                    }
                }
            }
            return result;
        }

        public synchronized static boolean isEmptyCookie() {
            return cookieStore == null || cookieStore.getCookies().size() == 0;
        }

        /**
         * Empties the store but keeps the object. isEmptyCookie then reports true, so the next
         * request does not attach the store.
         */
        public synchronized static void clearCookie() {
            if (cookieStore != null) {
                cookieStore.clear();
            }
        }
    }

}
