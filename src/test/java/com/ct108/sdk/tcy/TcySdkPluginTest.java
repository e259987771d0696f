/*
 * Drives TcySdkPlugin the way its host does and records each listener callback code in codes.
 * UserData's singleton stands in for the account: setUp clears the user name and type so that the
 * plug-in starts out signed out, and signIn fills them in. Pay tests launch the activity that
 * OnPayOrder starts from game, then read the code that the pay adds. Static stub settings come
 * first, because the pay reads them when it runs.
 */
package com.ct108.sdk.tcy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.ct108.plugin.ConfigInfo;
import com.ct108.plugin.TcyListenerWrapper;
import com.ct108.plugin.TcyPlugin;
import com.ct108.plugin.TcyPluginWrapper;
import com.ct108.plugin.callback.LogoutCallback;
import com.ct108.sdk.PayTestBase;
import com.ct108.sdk.pay.Ct108PayActivity;
import com.ct108.sdk.usercenter.UserData;
import com.skymobi.pay.sdk.normal.zimon.EpsApplication;
import com.unionpay.uppay.PayActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class TcySdkPluginTest extends PayTestBase {
    /**
     * Cleared in setUp and in callScreens, so each assert sees only the codes from its own calls.
     */
    private final List<Integer> codes = new ArrayList<Integer>();
    private final TcySdkPlugin plugin = new TcySdkPlugin();

    @Before
    public void setUpHost() {
        codes.clear();
        TcyPluginWrapper.setTopContext(game);
        TcyListenerWrapper.getInstance().setListener(new TcyListenerWrapper.TcyListener() {
            public void onCallback(int code, String msg, Hashtable<String, String> data) {
                codes.add(code);
            }
        });
        UserData.getInstance().setUserName(null);
        UserData.getInstance().setUserType(0);
        // Game id 1001 with empty extra info; InitInActivity needs this context to be set first.
        plugin.setPluginContext(new ConfigInfo(1001, ""));
        plugin.InitInActivity(game, null);
    }

    private void signIn() {
        UserData.getInstance().setUserId(10086);
        UserData.getInstance().setUserName("player1");
        UserData.getInstance().setToken("token1");
    }

    @Test
    public void startUpStartsSmsSdkAndSwitchesToGameActivityLater() {
        plugin.InitInApplication(game.getApplication());
        assertTrue(EpsApplication.isStarted());

        Activity start = Robolectric.buildActivity(Activity.class).setup().get();
        TcyPluginWrapper.setGameActivity(Activity.class);
        plugin.InitInStartActivity(start, null);
        // The switch to the game activity happens after 50 ms but within 110 ms of
        // InitInStartActivity.
        shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(start).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(60, TimeUnit.MILLISECONDS);
        assertEquals(Activity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginSetsUserOnlyForSignedInAccount() {
        // With no user name, login reports 2 and sets no user; once signed in it reports 1, and
        // the user id also serves as the session id.
        plugin.login();
        assertEquals(Arrays.asList(2), codes);
        assertFalse(plugin.isLogined());

        signIn();
        plugin.login();
        assertEquals(Arrays.asList(2, 1), codes);
        assertTrue(plugin.isLogined());
        assertEquals("10086", plugin.getUserId());
        assertEquals("10086", plugin.getSessionID());
        assertEquals("player1", plugin.getUserName());
        assertEquals(10086, TcyPlugin.getInstance().getUserId());
        assertEquals("player1", TcyPlugin.getInstance().getUserName());
        assertEquals("token1", TcyPlugin.getInstance().getToken());
    }

    @Test
    public void thirdPartyUserHandsOnThirdPartyToken() {
        signIn();
        // User type 64 makes accountSwitch hand on the third-party token, while modifyName hands
        // on the ordinary token again.
        UserData.getInstance().setUserType(64);
        UserData.getInstance().setThirdUserToken("third1");
        plugin.accountSwitch();
        assertEquals("third1", TcyPlugin.getInstance().getToken());
        plugin.modifyName();
        assertEquals("token1", TcyPlugin.getInstance().getToken());
    }

    private List<Integer> callScreens() {
        codes.clear();
        plugin.accountSwitch();
        plugin.enterPlatform();
        plugin.modifyName();
        plugin.modifyPassword();
        plugin.modifySex();
        plugin.bindunbindPhone();
        plugin.unbindPhone();
        // Returns a copy, because codes is cleared on the next call.
        return new ArrayList<Integer>(codes);
    }

    @Test
    public void accountSwitchAndUserCentreGiveTheirCodes() {
        // Signed out, each screen's code is one higher than when signed in, except unbindPhone,
        // which gives 26 both times; modifyName, modifyPassword and modifySex share a code.
        assertEquals(Arrays.asList(19, 21, 23, 23, 23, 25, 26), callScreens());
        signIn();
        assertEquals(Arrays.asList(18, 20, 22, 22, 22, 24, 26), callScreens());
    }

    @Test
    public void payOrderNeedsLoginAndOrder() throws Exception {
        // Without sign-in every call gives 11, even with a null order; signed in, a null order
        // gives 10. No pay activity starts in any of these cases.
        plugin.OnPayOrder(order());
        plugin.OnPayOrder(null);
        signIn();
        plugin.OnPayOrder(null);
        assertEquals(Arrays.asList(11, 11, 10), codes);
        assertNull(shadowOf(game).getNextStartedActivity());

        PayTask.setResultStatus("9000");
        plugin.OnPayOrder(order("QuickPayWay", "2"));
        launch(shadowOf(game).getNextStartedActivity());
        waitFor(() -> codes.size() == 4);
        // Alipay success reports 8, UnionPay failure reports 9, and leaving the pay screen with
        // back reports 12.
        assertEquals(8, (int) codes.get(3));

        PayActivity.setPayResult("fail");
        plugin.OnPayOrder(order("QuickPayWay", "3"));
        Ct108PayActivity pay = launch(shadowOf(game).getNextStartedActivity());
        waitFor(() -> shadowOf(pay).peekNextStartedActivityForResult() != null);
        returnFromUnionPay(pay);
        assertEquals(9, (int) codes.get(4));

        plugin.OnPayOrder(order());
        launch(shadowOf(game).getNextStartedActivity());
        click("back");
        assertEquals(Arrays.asList(11, 11, 10, 8, 9, 12), codes);
    }

    @Test
    public void moreGameRealNameAndAntiAddictionShowToasts() {
        plugin.moreGame();
        assertEquals("调用更多游戏接口成功！", ShadowToast.getTextOfLatestToast());
        plugin.realNameRegister(null);
        assertEquals("调用实名注册接口成功！", ShadowToast.getTextOfLatestToast());
        plugin.antiAddictionQuery(null);
        assertEquals("调用防沉迷查询接口成功！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exitDialogConfirmsOrCancels() {
        final List<String> calls = new ArrayList<String>();
        LogoutCallback callback = new LogoutCallback() {
            public void onConfirm() {
                calls.add("confirm");
            }

            public void onCancel() {
                calls.add("cancel");
            }
        };
        // The positive button leads to onConfirm and the negative button to onCancel; idle lets
        // the posted callbacks run before the asserts, and the dialog is dismissed afterwards.
        plugin.waitingForExit(callback);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        plugin.waitingForExit(callback);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(Arrays.asList("confirm", "cancel"), calls);
        assertFalse(dialog.isShowing());
    }
}
