package com.ct108.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.alipay.sdk.app.PayTask;
import com.ct108.payserver.PayServer;
import com.ct108.sdk.PayTestBase;
import com.ct108.sdk.pay.wechat.WXPayPreviousActivity;
import com.ct108.sdk.tcy.TcySdkPlugin;
import com.skymobi.pay.sdk.normal.zimon.EpsEntry;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.uppay.PayActivity;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PayMethodsTest extends PayTestBase {

    private static void type(String id, String text) {
        ((EditText) view(id)).setText(text);
    }

    /**
     * Gives null while the view is missing or its drawable is not yet a BitmapDrawable, so callers
     * can poll it before the image has loaded.
     */
    private static Bitmap verifyImage() {
        View image = view("acquire_verify_image");
        Drawable drawable = image == null ? null : ((ImageView) image).getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    /** Waits until the dialog shows a new verify image, so its key and the server's code match. */
    private static void waitForVerifyImage(final Bitmap old) throws Exception {
        // Compares Bitmap objects by identity, so any newly decoded image counts as new even if
        // its pixels match; null as the old value accepts the first image.
        waitFor(() -> verifyImage() != null && verifyImage() != old && view("verify_code") != null);
    }

    @Test
    public void cardPayChecksInputAndChargesThroughServer() throws Exception {
        startPay(order("QuickPayWay", "5"));
        waitForVerifyImage(null);
        click("pay_now");
        // PayServer answers with none of this text, so the dialog rejects empty fields before it
        // charges anything.
        assertEquals("卡号、密码、验证码均不能为空", text("errorLogin"));

        type("cardId", "123456");
        assertEquals(View.VISIBLE, view("cardId_clear").getVisibility());
        click("cardId_clear");
        assertEquals("", text("cardId"));
        type("password", "pw");
        click("cardPassword_clear");
        assertEquals("", text("password"));

        // Clicking the image must load a different Bitmap, which the wait below proves.
        Bitmap image = verifyImage();
        click("acquire_verify_image");
        waitForVerifyImage(image);

        type("cardId", "123456");
        type("password", "pw");
        // PayServer removes the verify key on every charge, right or wrong, so after "x" fails the
        // dialog must fetch a fresh image before another try.
        type("verify_code", "x");
        image = verifyImage();
        click("pay_now");
        waitForVerifyImage(image);
        assertEquals("验证码错误", text("errorLogin"));
        assertEquals("", text("verify_code"));

        // lastVerifyCode belongs to the newest image, the one whose key the dialog now holds. "pw"
        // has an even length, so it passes the card check, and the charge fails only because the
        // card is unpaid.
        type("verify_code", PayServer.lastVerifyCode());
        image = verifyImage();
        click("pay_now");
        waitForVerifyImage(image);
        assertEquals("卡内余额不足，充值失败", text("errorLogin"));

        // The image that came after the balance failure was already awaited above, so no further
        // wait is needed here.
        PayServer.setCardPaid(true);
        type("verify_code", PayServer.lastVerifyCode());
        click("pay_now");
        waitForResult();
        assertEquals(Arrays.asList(0), results);
        assertEquals(0, PaySharedPreferences.GetIntgerValue(RuntimeEnvironment.getApplication(), Ct108PayActivity.PAYWAY));
    }

    @Test
    public void alipayResultStatusesAndTheirReports() throws Exception {
        // Expected mapping: 9000 gives 0 "支付成功" and report status "1"; 8000 gives -1 "支付结果确认中" and
        // "2"; 6001 gives -4 "取消支付" and "4"; 4000 gives -1 "支付失败" and "2".
        String[] statuses = { "9000", "8000", "6001", "4000" };
        for (String status : statuses) {
            PayTask.setResultStatus(status);
            // Counts are taken before each pay, so the wait needs exactly one new report and one
            // new result before the next status is set.
            final int reports = PayServer.reports().size(), paid = results.size();
            startPay(order("QuickPayWay", "2"));
            waitFor(() -> PayServer.reports().size() == reports + 1 && results.size() == paid + 1);
        }
        assertEquals(Arrays.asList(0, -1, -4, -1), results);
        assertEquals(Arrays.asList("支付成功", "支付结果确认中", "取消支付", "支付失败"), messages);
        // PayServer.reports() is static and never cleared, so only the last four entries belong to
        // this loop.
        int n = PayServer.reports().size();
        String[] reported = new String[4];
        for (int i = 0; i < 4; i++) {
            reported[i] = PayServer.reports().get(n - 4 + i).get("client_pay_status");
        }
        assertEquals(Arrays.asList("1", "2", "4", "2"), Arrays.asList(reported));
    }

    @Test
    public void resultIsReportedToPayServer() throws Exception {
        PayTask.setResultStatus("9000");
        startPay(order("QuickPayWay", "2"));
        waitForResult();
        final String orderNo = (String) data.get(0).get("order_no");
        // The report can arrive after the result, so the wait runs until the newest report carries
        // this order's number.
        waitFor(() -> !PayServer.reports().isEmpty() && orderNo.equals(PayServer.reports().get(PayServer.reports().size() - 1).get("order_no")));
        Map<String, String> report = PayServer.reports().get(PayServer.reports().size() - 1);
        assertEquals("1", report.get("client_pay_status"));
        assertEquals("way_wap_alipay_secure", report.get("way_op"));
        assertEquals("1", report.get("version_no"));
        assertEquals("1", report.get("app_client_id"));
        // nonce_str varies from run to run, so only its length is checked.
        assertEquals(32, report.get("nonce_str").length());
    }

    @Test
    public void unionPayResultsComeBackThroughActivityResult() throws Exception {
        // Expected mapping: success gives 0, cancel gives -4 and fail gives -1.
        String[] payResults = { "success", "cancel", "fail" };
        for (String payResult : payResults) {
            PayActivity.setPayResult(payResult);
            final Ct108PayActivity pay = startPay(order("QuickPayWay", "3"));
            waitFor(() -> shadowOf(pay).peekNextStartedActivityForResult() != null);
            // The tn extra comes from PayServer's res_client_trade_no, which is "TN" plus the
            // order number.
            assertTrue(shadowOf(pay).peekNextStartedActivityForResult().intent.getStringExtra("tn").startsWith("TN"));
            returnFromUnionPay(pay);
            // Each pass adds one result, so after pass i (counting from 0) results holds i + 1
            // entries.
            waitFor(() -> results.size() == Arrays.asList(payResults).indexOf(payResult) + 1);
        }
        Ct108PayActivity pay = startPay(order("QuickPayWay", "3"));
        waitFor(() -> shadowOf(pay).peekNextStartedActivityForResult() != null);
        // Returning with result code 0 and no data intent ends the fourth pay as -1.
        shadowOf(pay).receiveResult(shadowOf(pay).getNextStartedActivityForResult().intent, 0, null);
        assertEquals(Arrays.asList(0, -4, -1, -1), results);
        assertEquals("支付失败", messages.get(2));
    }

    private Intent weChatPay(final Ct108PayActivity pay) throws Exception {
        waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
        return shadowOf(pay).getNextStartedActivity();
    }

    @Test
    public void weChatPayResultsComeBackThroughPreviousActivity() throws Exception {
        WXAPIFactory.setWXAppInstalled(true);
        int[] errCodes = { 0, -1, -2 };
        for (int errCode : errCodes) {
            WXAPIFactory.setPayErrCode(errCode);
            Intent intent = weChatPay(startPay(order("QuickPayWay", "4")));
            assertEquals(WXPayPreviousActivity.class.getName(), intent.getComponent().getClassName());
            Robolectric.buildActivity(WXPayPreviousActivity.class, intent).setup();
            // errCode / -1 + 1 gives 1, 2 and 3 for codes 0, -1 and -2, which is the results size
            // after each pass.
            waitFor(() -> results.size() == errCode / -1 + 1);
            controller.pause().resume();
        }
        // WXPayPreviousActivity is never built for this pay, and per the asserts the resume ends
        // it as -1 with 支付失败.
        weChatPay(startPay(order("QuickPayWay", "4")));
        controller.pause().resume();
        assertEquals(Arrays.asList(0, -1, -4, -1), results);
        assertEquals("支付失败", messages.get(3));
        // PayServer copies pay_channel_id into the WeChat res_client_partner_id.
        assertEquals("2001", PayServer.lastOrder().get("pay_channel_id"));
    }

    @Test
    public void smsPaysTheConfiguredPayPoint() throws Exception {
        // Initialising the plug-in in the application starts the SMS SDK before any SMS pay.
        new TcySdkPlugin().InitInApplication(RuntimeEnvironment.getApplication());
        EpsEntry.setPaid(true);
        startPay(order("QuickPayWay", "1", "Support_Sms", "1"));
        waitForResult();
        assertEquals(Arrays.asList(0), results);
        assertEquals("600", data.get(0).get("pay_price"));
        assertNotNull(data.get(0).get("order_no"));
        // The order names no pay point, yet "2" reaches the server, so the pay point comes from
        // configuration.
        assertEquals("2", PayServer.lastOrder().get("pay_point_num"));
        assertEquals("1001_", PayServer.lastOrder().get("third_channel_id"));

        EpsEntry.setPaid(false);
        // An explicit pay_point_num in the order is sent as given.
        startPay(order("QuickPayWay", "1", "Support_Sms", "1", "pay_point_num", "9"));
        waitFor(() -> results.size() == 2);
        assertEquals("9", PayServer.lastOrder().get("pay_point_num"));
        assertEquals("支付失败,错误号：1", messages.get(1));

        startPay(order("QuickPayWay", "1", "Support_Sms", "1", "Product_Price", "7"));
        waitFor(() -> results.size() == 3);
        assertEquals(Arrays.asList(0, -1, -1), results);
        // PayServer gives 计费点不存在 when pay_point_num is empty, so a price of 7 matched no
        // configured pay point.
        assertEquals("计费点不存在", messages.get(2));
        assertNotEquals("7", PayServer.lastOrder().get("Product_Price"));
    }
}
