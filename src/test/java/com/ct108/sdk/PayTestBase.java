package com.ct108.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.ct108.payserver.PayServer;
import com.ct108.sdk.common.PackageUtils;
import com.ct108.sdk.pay.Ct108PayActivity;
import com.ct108.sdk.pay.PayCenter;
import com.ct108.sdk.pay.wechat.WeChatPayMethod;
import com.skymobi.pay.sdk.normal.zimon.EpsEntry;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.uppay.PayActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Starts pays as a game does, and waits for the pay server's answers. */
@RunWith(RobolectricTestRunner.class)
public abstract class PayTestBase {
    protected Activity game;
    protected ActivityController<Ct108PayActivity> controller;
    protected final List<Integer> results = new ArrayList<Integer>();
    protected final List<String> messages = new ArrayList<String>();
    protected final List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();

    @Before
    public void resetPay() throws Exception {
        PayServer.start();
        PayServer.setCardPaid(false);
        PayCenter.getInstance().setPayCompletedStatus();
        PayTask.setResultStatus("6001");
        PayActivity.setPayResult("cancel");
        WXAPIFactory.setWXAppInstalled(false);
        WXAPIFactory.setPayErrCode(-2);
        EpsEntry.setPaid(false);
        WeChatPayMethod.wechatpay = null;
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    protected static Hashtable<String, String> order(String... keysAndValues) {
        Hashtable<String, String> order = new Hashtable<String, String>();
        order.put("Product_Name", "100 gold");
        order.put("Product_Price", "6");
        order.put("Game_Id", "1001");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            order.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return order;
    }

    protected final PayCenter.PayResponse response = new PayCenter.PayResponse() {
        public void onPayed(int result, String msg, HashMap<String, Object> map) {
            results.add(result);
            messages.add(msg);
            data.add(map);
        }
    };

    /** PayCenter.StartPay, then Android's part: the activity that it started. */
    protected Ct108PayActivity startPay(Hashtable<String, String> order) {
        PayCenter.getInstance().StartPay(game, order, response);
        return launch(shadowOf(game).getNextStartedActivity());
    }

    protected Ct108PayActivity launch(Intent intent) {
        controller = Robolectric.buildActivity(Ct108PayActivity.class, intent).setup();
        idle();
        return controller.get();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
    }

    protected static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(10);
        }
        idle();
    }

    protected void waitForResult() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !results.isEmpty();
            }
        });
    }

    /** The view of that id name in the topmost showing dialog that has one, else null. */
    protected static View view(String id) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            View root = dialogs.get(i).getWindow().getDecorView();
            View v = root.findViewById(PackageUtils.getIdByName(root.getContext(), "id", id));
            if (dialogs.get(i).isShowing() && v != null) {
                return v;
            }
        }
        return null;
    }

    protected static String text(String id) {
        return ((TextView) view(id)).getText().toString();
    }

    protected static void click(String id) {
        view(id).performClick();
        idle();
    }

    /** The UnionPay stand-in's activity runs and hands its result back to the pay activity. */
    protected static void returnFromUnionPay(Ct108PayActivity pay) {
        ShadowActivity.IntentForResult started = shadowOf(pay).getNextStartedActivityForResult();
        PayActivity union = Robolectric.buildActivity(PayActivity.class, started.intent).setup().get();
        shadowOf(pay).receiveResult(started.intent, shadowOf(union).getResultCode(), shadowOf(union).getResultIntent());
        idle();
    }
}
