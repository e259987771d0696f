// Stand-in for the pay server, which cannot be had here: a small HTTP server on 127.0.0.1 at the
// port of the settings' payHost, started in-process by the example and the tests. It issues order
// numbers and each pay way's client fields, verify images with their keys, checks card charges
// (unpaid unless a test sets them paid) and records result reports after checking their sign.
package com.ct108.payserver;

import com.ct108.sdk.Utils;
import com.ct108.sdk.common.ActionUrl;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

import org.json.JSONObject;

/**
 * The handlers put the query and then the body (a JSON object, else form pairs) into one map, so a
 * body value replaces a query value of the same name; each answer is JSON with status 0 for
 * success or 1 with a message. All state is static and outlives each test: start() runs once, and
 * the order counter, the unused verify keys, the last order, the report list and the setCardPaid
 * flag stay set until changed. The signs made and checked here are plain MD5 of field strings,
 * with no secret key.
 */
public class PayServer {
    private static final int[] DIGITS = { 0x7B6F, 0x2C97, 0x73E7, 0x73CF, 0x5BC9, 0x79CF, 0x79EF, 0x7249, 0x7BEF, 0x7BCF };
    private static HttpServer server;
    private static final AtomicLong orderSeq = new AtomicLong(System.currentTimeMillis() % 1000000);
    private static final Map<String, String> verifyCodes = new ConcurrentHashMap<String, String>();
    private static final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private static final Random random = new Random();
    private static volatile String lastVerifyCode;
    private static volatile Map<String, String> lastOrder;
    private static volatile boolean cardPaid = false;

    /** Starts the server once, at the port that the settings' payHost names. */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        URI host = URI.create(ActionUrl.PAY_HOST);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", host.getPort()), 0);
        // The contexts are payHost's path with the name appended, so payHost's path must end in
        // "/" for these paths to match.
        server.createContext(host.getPath() + "thirdpay/createtrade.aspx", handler(new Answer() {
            public JSONObject answer(Map<String, String> p, String rawQuery) throws Exception {
                return "tcy_wap_charge_tctb".equals(p.get("op")) ? charge(p) : order(p);
            }
        }));
        server.createContext(host.getPath() + "verifyimage.aspx", handler(new Answer() {
            public JSONObject answer(Map<String, String> p, String rawQuery) throws Exception {
                return verifyImage();
            }
        }));
        server.createContext(host.getPath() + "thirdpay/returntrade.aspx", handler(new Answer() {
            public JSONObject answer(Map<String, String> p, String rawQuery) throws Exception {
                return report(p, rawQuery);
            }
        }));
        server.start();
    }

    public static void setCardPaid(boolean paid) {
        cardPaid = paid;
    }

    /** The code drawn on the last verify image, as a person would read it. */
    public static String lastVerifyCode() {
        return lastVerifyCode;
    }

    /** The parameters of the last order, as the server received them. */
    public static Map<String, String> lastOrder() {
        return lastOrder;
    }

    /** The result reports accepted so far, each as its decoded parameters. */
    public static List<Map<String, String>> reports() {
        return reports;
    }

    private interface Answer {
        JSONObject answer(Map<String, String> params, String rawQuery) throws Exception;
    }

    private static HttpHandler handler(final Answer answer) {
        return new HttpHandler() {
            public void handle(HttpExchange exchange) {
                try {
                    String rawQuery = exchange.getRequestURI().getRawQuery();
                    Map<String, String> params = new HashMap<String, String>();
                    parse(rawQuery, params);
                    String body = read(exchange.getRequestBody());
                    if (body.startsWith("{")) {
                        JSONObject json = new JSONObject(body);
                        Iterator<String> keys = json.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            params.put(key, json.optString(key));
                        }
                    } else {
                        parse(body, params);
                    }
                    byte[] out = answer.answer(params, rawQuery).toString().getBytes("utf-8");
                    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                    exchange.sendResponseHeaders(200, out.length);
                    OutputStream os = exchange.getResponseBody();
                    os.write(out);
                    os.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    exchange.close();
                }
            }
        };
    }

    private static JSONObject order(Map<String, String> p) throws Exception {
        lastOrder = p;
        String price = p.get("Product_Price");
        String name = p.get("Product_Name");
        String wayOp = p.get("way_op");
        if (isEmpty(price) || isEmpty(name)) {
            return error("订单信息不完整");
        }
        int cents;
        try {
            cents = new BigDecimal(price).movePointRight(2).intValueExact();
        } catch (Exception e) {
            return error("商品价格不合法");
        }
        String orderNo = String.valueOf(orderSeq.incrementAndGet());
        JSONObject data = new JSONObject().put("order_no", orderNo);
        if ("way_wap_alipay_secure".equals(wayOp)) {
            String content = "partner=\"" + p.get("app_client_id") + "\"&out_trade_no=\"" + orderNo
                    + "\"&subject=\"" + name + "\"&total_fee=\"" + price + "\"";
            data.put("res_client_content", URLEncoder.encode(content, "utf-8"));
            data.put("res_client_sign", Utils.MD5(content));
            data.put("res_client_sign_type", "MD5");
        } else if ("way_wap_unionbank_secure".equals(wayOp)) {
            data.put("res_client_trade_no", "TN" + orderNo);
        } else if ("way_wap_weixin_secure".equals(wayOp)) {
            String appId = "wx" + p.get("app_client_id");
            String prepayId = "prepay" + orderNo;
            String nonce = Utils.MD5(UUID.randomUUID().toString());
            String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
            data.put("res_client_app_id", appId);
            data.put("res_client_partner_id", p.get("pay_channel_id"));
            data.put("res_client_prepay_id", prepayId);
            data.put("res_client_package", "Sign=WXPay");
            data.put("res_client_nonce_str", nonce);
            data.put("res_client_timestamp", timestamp);
            data.put("res_client_sign", Utils.MD5(appId + prepayId + nonce + timestamp));
        } else if ("way_wap_skysms_secure".equals(wayOp)) {
            if (isEmpty(p.get("pay_point_num"))) {
                return error("计费点不存在");
            }
            String info = "order_no=" + orderNo + "&pay_point_num=" + p.get("pay_point_num") + "&price="
                    + cents + "&channel_id=" + p.get("third_channel_id");
            data.put("res_client_trade_order_info", URLEncoder.encode(info, "utf-8"));
        } else {
            return error("不支持的支付方式");
        }
        return new JSONObject().put("status", 0).put("message", "").put("data", data);
    }

    private static JSONObject charge(Map<String, String> p) throws Exception {
        // A verify key is removed on its first charge try, right or wrong, so each new try needs a
        // new verify image.
        String code = p.get("verify_code_key") == null ? null : verifyCodes.remove(p.get("verify_code_key"));
        if (code == null) {
            return error("验证码已过期，请重新获取");
        }
        if (!code.equalsIgnoreCase(p.get("verify_code"))) {
            return error("验证码错误");
        }
        String pwd = p.get("card_pwd");
        if (isEmpty(p.get("card_no")) || isEmpty(pwd) || pwd.length() % 2 != 0) {
            return error("卡号或密码错误");
        }
        if (!cardPaid) {
            return error("卡内余额不足，充值失败");
        }
        JSONObject data = new JSONObject().put("order_no", String.valueOf(orderSeq.incrementAndGet()));
        return new JSONObject().put("status", 0).put("message", "充值成功").put("data", data);
    }

    private static JSONObject verifyImage() throws Exception {
        String code = String.format("%04d", random.nextInt(10000));
        String key = UUID.randomUUID().toString();
        int scale = 4;
        BufferedImage image = new BufferedImage((code.length() * 4 + 1) * scale, 7 * scale, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                int col = x / scale - 1, row = y / scale - 1;
                int digit = col < 0 || col % 4 == 3 || row < 0 || row > 4 || col / 4 >= code.length() ? -1 : code.charAt(col / 4) - '0';
                boolean on = digit >= 0 && (DIGITS[digit] >> (14 - row * 3 - col % 4) & 1) == 1;
                image.setRGB(x, y, on ? 0x202060 : 0xF0F0F0);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        verifyCodes.put(key, code);
        lastVerifyCode = code;
        JSONObject data = new JSONObject().put("verify_code_key", key)
                .put("verify_image", Base64.getEncoder().encodeToString(png.toByteArray()));
        return new JSONObject().put("status", 0).put("data", data);
    }

    private static JSONObject report(Map<String, String> p, String rawQuery) throws Exception {
        int index = rawQuery == null ? -1 : rawQuery.lastIndexOf("&sign=");
        // The sign must be the last "&sign=" pair of the raw query and equal the MD5 of everything
        // before it, so a sign sent in a body or anywhere but last is refused.
        if (index < 0 || !Utils.MD5(rawQuery.substring(0, index)).equals(rawQuery.substring(index + 6))) {
            return error("签名错误");
        }
        reports.add(p);
        return new JSONObject().put("status", 0).put("message", "");
    }

    private static JSONObject error(String msg) throws Exception {
        return new JSONObject().put("status", 1).put("message", msg);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    private static void parse(String query, Map<String, String> params) throws Exception {
        if (isEmpty(query)) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "utf-8"), URLDecoder.decode(pair.substring(eq + 1), "utf-8"));
            }
        }
    }

    private static String read(InputStream is) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = is.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString("utf-8");
    }
}
