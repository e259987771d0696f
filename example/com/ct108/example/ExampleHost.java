package com.ct108.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ct108.payserver.PayServer;
import com.ct108.plugin.ConfigInfo;
import com.ct108.plugin.TcyListenerWrapper;
import com.ct108.plugin.TcyPluginWrapper;
import com.ct108.sdk.common.PackageUtils;
import com.ct108.sdk.pay.Ct108PayActivity;
import com.ct108.sdk.pay.PayHelper;
import com.ct108.sdk.pay.PayWayInfo;
import com.ct108.sdk.tcy.TcySdkPlugin;
import com.ct108.sdk.usercenter.UserData;

import java.util.ArrayList;
import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Plays the game's plug-in host: logs in through TcySdkPlugin, pays an order and shows the pay
 * dialog that opens, printing every listener code. Run: see README.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    @Test
    public void run() throws Exception {
        PayServer.start();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        TcyPluginWrapper.setTopContext(game);
        TcyListenerWrapper.getInstance().setListener(new TcyListenerWrapper.TcyListener() {
            public void onCallback(int code, String msg, Hashtable<String, String> data) {
                System.out.println("listener code " + code + ": " + msg + (data == null ? "" : " " + data));
            }
        });

        ConfigInfo config = new ConfigInfo(1001, "");
        TcySdkPlugin plugin = new TcySdkPlugin();
        plugin.setPluginContext(config);
        plugin.InitInApplication(game.getApplication());
        plugin.InitInActivity(game, config);
        UserData.getInstance().setUserId(10086);
        UserData.getInstance().setUserName("player1");
        UserData.getInstance().setToken("token-10086");
        plugin.login();
        System.out.println("logged in: " + plugin.isLogined() + ", user " + plugin.getUserId() + " " + plugin.getUserName());

        Hashtable<String, String> order = new Hashtable<String, String>();
        order.put("Product_Name", "100 gold");
        order.put("Product_Price", "6");
        order.put("Game_Id", "1001");
        order.put("Support_Sms", "1");
        plugin.OnPayOrder(order);

        Intent intent = shadowOf(game).getNextStartedActivity();
        System.out.println("started: " + intent.getComponent().getClassName());
        Ct108PayActivity pay = Robolectric.buildActivity(Ct108PayActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        View content = dialog.getWindow().getDecorView();
        System.out.println("pay dialog: " + text(pay, content, "ctpay_tb") + " " + text(pay, content, "ctpay_money"));
        ArrayList<PayWayInfo> ways = PayHelper.getPayWayInfo(pay);
        for (int i = 0; i < ways.size(); i++) {
            View button = content.findViewById(PackageUtils.getIdByName(pay, "id", "payway_" + i));
            System.out.println("  button payway_" + i + ": " + ways.get(i).getName()
                    + (button.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        }
        View card = content.findViewById(PackageUtils.getIdByName(pay, "id", "gotocardpay"));
        System.out.println("  " + ((TextView) card).getText() + (card.getVisibility() == View.VISIBLE ? "" : " (hidden)"));

        System.out.println("back pressed:");
        content.findViewById(PackageUtils.getIdByName(pay, "id", "back")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, View content, String name) {
        return ((TextView) content.findViewById(PackageUtils.getIdByName(activity, "id", name))).getText().toString();
    }
}
