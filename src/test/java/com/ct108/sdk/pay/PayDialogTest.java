package com.ct108.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.ct108.sdk.PayTestBase;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class PayDialogTest extends PayTestBase {

    private static boolean shown(String id) {
        return view(id).getVisibility() == View.VISIBLE;
    }

    private List<String> shownWays(Ct108PayActivity pay) {
        List<String> names = new ArrayList<String>();
        for (PayWayInfo way : PayHelper.getPayWayInfo(pay)) {
            assertTrue(shown("payway_" + names.size()));
            names.add(way.getName());
        }
        for (int i = names.size(); i < 4; i++) {
            assertEquals(View.GONE, view("payway_" + i).getVisibility());
        }
        return names;
    }

    private static void setSimState(int state) {
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimState(state);
    }

    @Test
    public void commonDialogShowsOrderAndItsPayWays() throws Exception {
        Ct108PayActivity pay = startPay(order("Support_Sms", "1"));
        assertEquals("￥6", text("ctpay_money"));
        assertEquals("100 gold", text("ctpay_tb"));
        assertEquals(Arrays.asList("支付宝", "银联", "短信"), shownWays(pay));
        assertTrue(shown("secondrow"));
        assertTrue(shown("gotocardpay"));
        assertEquals(View.GONE, view("backPay").getVisibility());

        click("payway_0");
        waitFor(() -> "支付取消".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(results.isEmpty());
        click("back");
        assertEquals(Arrays.asList(-4), results);
    }

    @Test
    public void payWaysFollowSimOrderAndWeChat() {
        assertEquals(Arrays.asList("支付宝", "银联"), shownWays(startPay(order())));
        PayCenter.getInstance().setPayCompletedStatus();
        setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertEquals(Arrays.asList("支付宝", "银联"), shownWays(startPay(order("Support_Sms", "1"))));
        PayCenter.getInstance().setPayCompletedStatus();
        WXAPIFactory.setWXAppInstalled(true);
        assertEquals(Arrays.asList("支付宝", "银联", "微信"), shownWays(startPay(order())));
        assertFalse(PayHelper.isHideCardPay(controller.get()));
        PayCenter.getInstance().setPayCompletedStatus();
        startPay(order("hideCardPay", "1"));
        assertTrue(PayHelper.isHideCardPay(controller.get()));
    }

    @Test
    public void goToCardPayOpensCardDialog() {
        startPay(order());
        click("gotocardpay");
        assertNotNull(view("cardId"));
        assertTrue(results.isEmpty());
    }

    @Test
    public void quickPayDialogOffersLastPaidWay() throws Exception {
        PayTask.setResultStatus("9000");
        startPay(order());
        click("payway_0");
        waitForResult();
        assertEquals(Arrays.asList(0), results);

        PayTask.setResultStatus("6001");
        startPay(order());
        assertEquals("支付宝支付", text("paybuttontext"));
        assertEquals("￥6", text("ctpay_money"));
        click("more_payways");
        assertTrue(shown("backPay"));
        click("backPay");
        click("paynow");
        waitFor(() -> view("backPay") != null);
        assertTrue(shown("backPay"));
        assertEquals(Arrays.asList(0), results);
        click("back");
        assertEquals(Arrays.asList(0, -4), results);
    }

    @Test
    public void quickPayFallsBackToCommonDialogWhenWayIsGone() {
        PaySharedPreferences.SetIntgerValue(RuntimeEnvironment.getApplication(), Ct108PayActivity.PAYWAY, 4);
        startPay(order());
        assertTrue(shown("payway_0"));
        assertEquals(View.GONE, view("backPay").getVisibility());
    }

    @Test
    public void quickPayWayGoesStraightToThatWay() {
        setSimState(TelephonyManager.SIM_STATE_ABSENT);
        startPay(order("QuickPayWay", "1", "Support_Sms", "1"));
        startPay(order("QuickPayWay", "4"));
        assertEquals(Arrays.asList(-1, -1), results);
        assertEquals(Arrays.asList("请确认sim卡是否插入或者sim卡是否可用", "请确认微信是否安装或者当前版本是否支持支付"), messages);
        assertTrue(controller.get().isFinishing());

        startPay(order("QuickPayWay", "5"));
        assertNotNull(view("cardId"));
    }

    @Test
    public void secondOrderWhilePayingIsRefused() {
        startPay(order());
        PayCenter.getInstance().StartPay(game, order(), response);
        assertEquals(Arrays.asList(-1), results);
        assertEquals("上一订单正在进行中", messages.get(0));
    }

    @Test
    public void badQuickPayWayOrFailedStartLeavesNoPayRunning() {
        startPay(order("QuickPayWay", ""));
        assertTrue(shown("payway_0"));
        click("back");
        PayCenter.getInstance().StartPay(new ContextWrapper(game) {
            @Override
            public void startActivity(Intent intent) {
                throw new ActivityNotFoundException();
            }
        }, order(), response);
        startPay(order());
        assertEquals(Arrays.asList(-4, -1), results);
        assertEquals("支付启动失败", messages.get(1));
    }
}
