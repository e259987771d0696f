/*
 * Adapts the plugin protocol to the Ct108 user SDK and PayCenter. At class load, when the SMS pay
 * name is "sk", it instantiates an SMS pay application class by reflection; InitInApplication
 * later calls that object's onStart(Context). InitInActivity registers UserSdkCallback, and user
 * queries read UserData. OnPayOrder starts a payment and translates its status into listener
 * codes. Several platform entries only show a toast.
 */
package com.ct108.sdk.tcy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.Toast;

import com.ct108.plugin.ConfigInfo;
import com.ct108.plugin.PluginProtocol;
import com.ct108.plugin.TcyListenerWrapper;
import com.ct108.plugin.TcyPluginWrapper;
import com.ct108.plugin.Utils;
import com.ct108.plugin.callback.LogoutCallback;
import com.ct108.sdk.pay.PayCenter;
import com.ct108.sdk.pay.PayHelper;
import com.ct108.sdk.usercenter.Ct108UserSdk;
import com.ct108.sdk.usercenter.UserData;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Hashtable;

public class TcySdkPlugin extends PluginProtocol {

	private static final String COM_SKYMOBI_PAY_NEWSDK_EPS_APPLICATION = "com.skymobi.pay.sdk.normal.zimon.EpsApplication";
	/**
	 * Stays null when sk is not selected or the class cannot be loaded or created; InitSky then
	 * does nothing.
	 */
	static Object epsInstance = null;
	static {
		// Runs when the class loads, so the instance exists before InitInApplication calls
		// InitSky.
		getEpsInstance();
	}

	@Override
	public void InitInActivity(Context context, ConfigInfo configInfo) {
		Ct108UserSdk.init(new UserSdkCallback());
	}
	
	@Override
	public void InitInApplication(Context context) {
		InitSky(context);
	}

	private static boolean isSupportSky() {
		boolean isSupportSkyMobile = false;
		String name = PayHelper.getSmsPay();
		// Null-safe and case-insensitive, so "SK" also enables it.
		if (name != null && name.equalsIgnoreCase("sk")) {
			isSupportSkyMobile = true;
		}
		return isSupportSkyMobile;
	}

	/**
	 * 反射获取EPS实例
	 */
	@SuppressWarnings("rawtypes")
	private static void getEpsInstance() {
		// Any reflection failure is printed and swallowed, which leaves epsInstance null.
		if (isSupportSky()) {
			try {
				Class clz = Class.forName(COM_SKYMOBI_PAY_NEWSDK_EPS_APPLICATION);
				if (clz != null) {
					epsInstance = clz.newInstance();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private static void InitSky(Context context) {
		if (isSupportSky()) {
			try {
				@SuppressWarnings("rawtypes")
				Class clz = Class.forName(COM_SKYMOBI_PAY_NEWSDK_EPS_APPLICATION);
				if (clz != null && epsInstance != null) {
					// getMethod throws instead of returning null if onStart(Context) is absent;
					// the outer catch handles that.
					Method startMethod = clz.getMethod("onStart", Context.class);
					
					if (startMethod != null) {
						try {
							startMethod.invoke(epsInstance, context);
						} catch (Exception ex) {
							ex.printStackTrace();
						}

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void InitInStartActivity(final Activity context, ConfigInfo configInfo) {
		// The no-argument Handler binds to the calling thread's Looper, so this must run on a
		// thread that has one.
		Handler handler = new Handler();
		// Switches to the game activity after a 100 ms delay rather than immediately.
		handler.postDelayed(new Runnable() {
			public void run() {
				//启动游戏Activity
				TcyPluginWrapper.SwitchToGameActivity(context);
			}
		}, 100);

	}

	@Override
	public String getUserId() {
		return String.valueOf(UserData.getInstance().getUserId());
	}

	@Override
	public String getUserName() {
		return UserData.getInstance().getUserName();
	}

	@Override
	public boolean isLogined() {
		String uname = UserData.getInstance().getUserName();
		// A user counts as logged in only when the user name is non-null and non-empty.
		return uname != null && !uname.equals("");
	}

	@Override
	public void login() {
		Ct108UserSdk.AutoLogin(pluginContext.getGameId(), pluginContext.getExtInfo());
	}

	@Override
	public void logout() {
	}

	@Override
	public void accountSwitch() {
		Ct108UserSdk.ShowLoginDialog(pluginContext.getGameId(), pluginContext.getExtInfo());
	}

	@Override
	public void destroy() {
	}

	@Override
	public String getSessionID() {
		// Same value as getUserId: the user id as a string.
		return String.valueOf(UserData.getInstance().getUserId());
	}

	@Override
	public boolean isMusicEnabled() {
		return true;
	}

	@Override
	public void OnPayOrder(Hashtable<String, String> payOrder) {
		// The login check comes first, so a null order from a logged-out user reports 11, not 10.
		if (!isLogined()) {
			TcyListenerWrapper.getInstance().onCallback(11,
					"支付信息提供不完全", payOrder);
			return;
		}

		if (payOrder == null) {
			TcyListenerWrapper.getInstance().onCallback(10,
					"支付信息提供不完全", payOrder);
			return;
		}

		// Maps pay status 0 to callback 8, -4 to 12 and every other status to 9.
		PayCenter.getInstance().StartPay(TcyPluginWrapper.getTopContext(), payOrder, new PayCenter.PayResponse() {
			@Override
			public void onPayed(int paystatus, String msg,
					HashMap<String, Object> result) {
				if(paystatus == 0){
					TcyListenerWrapper.getInstance().onCallback(
							 8, msg,
							Utils.ConvertToHashtable(result));
				}else if(paystatus== -4){
					TcyListenerWrapper.getInstance().onCallback(
							 12, msg,
							Utils.ConvertToHashtable(result));
				}
				else{
					TcyListenerWrapper.getInstance().onCallback(
							 9, msg,
							Utils.ConvertToHashtable(result));
				}
			}
		});
	}

	@Override
	public void enterPlatform() {
		Ct108UserSdk.ShowUserCenter();
	}

	@Override
	public void modifyName() {
		Ct108UserSdk.ShowModifyNameDialog();
	}

	@Override
	public void modifyPassword() {
		Ct108UserSdk.ShowModifyPasswordDialog();
	}

	@Override
	public void bindunbindPhone() {
		Ct108UserSdk.ShowBindUnbindPhoneDialog();
	}

	@Override
	public void unbindPhone() {
		Ct108UserSdk.ShowUnbindPhoneDialog();
	}

	@Override
	public void modifySex() {
		Ct108UserSdk.ShowModifySexDialog();
	}
	
	@Override
	public void moreGame() {
		Toast.makeText(TcyPluginWrapper.getTopContext(), "调用更多游戏接口成功！", Toast.LENGTH_LONG).show();
	}
	
	@Override
	public void realNameRegister(RealNameRegisterCallback callback) {
		Toast.makeText(TcyPluginWrapper.getTopContext(), "调用实名注册接口成功！", Toast.LENGTH_LONG).show();
	}
	
	@Override
	public void antiAddictionQuery(AntiQueryCallback callback) {
		Toast.makeText(TcyPluginWrapper.getTopContext(), "调用防沉迷查询接口成功！", Toast.LENGTH_LONG).show();
	}
	
	@Override
	public void waitingForExit(final LogoutCallback callback){
		// Confirm calls onConfirm; Cancel closes the dialog and then calls onCancel. Closing it
		// any other way calls neither, because no cancel listener is set.
		Dialog exitDialog = new AlertDialog.Builder(
				TcyPluginWrapper.getTopContext())
		
				.setTitle("退出")
				.setPositiveButton(
						"确定退出",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {							
								callback.onConfirm();
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
								callback.onCancel();
							}
						}).create();
		exitDialog.show();
	}
}
