/*
 * Hosts the payment flow started by PayCenter: it picks which payment dialog to show, receives
 * every outcome in onPayed and reports the final result back to PayCenter. A normal start opens
 * the common dialog, or the quick dialog when a pay way was saved after an earlier success. A
 * quick-pay start takes the way id from the intent, shrinks the window and starts that way
 * directly. payStatus and failedMsg record the latest outcome, so closeWin can report a cancel or
 * a failure; success is reported separately after a short delay.
 */
package com.ct108.sdk.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.ct108.sdk.pay.ui.DialogCardPay;
import com.ct108.sdk.pay.ui.DialogCommonPay;
import com.ct108.sdk.pay.ui.DialogQuickPay;
import com.ct108.sdk.pay.union.UnionPayMethod;
import com.ct108.sdk.pay.wechat.WeChatPayMethod;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;

public class Ct108PayActivity extends Activity implements PayCenter.PayResponse {
	private PayDialog currPayDialog;
	private PayWayInfo currentPayWayInfo;
	/**
	 * Created in onCreate only when PayHelper reports WeChat pay. isWXAppInstalledAndSupported
	 * reads it statically and returns false on any exception.
	 */
	private static IWXAPI api;
	public final static String PAYWAY = "PAYWAY";
	public final static int PAYWAY_CTCARD = 5;
	/**
	 * 0 means a normal start; a positive value is the pay way id to start directly.
	 */
	private int quickPay = 0;
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 2) {
				// 短信支付需要sim卡
				onPayed(-1,
						"请确认sim卡是否插入或者sim卡是否可用", null);
			} else if (msg.what == 4) {// 无微信支付
				onPayed(-1,
						"请确认微信是否安装或者当前版本是否支持支付", null);
			}
		}
	};
	/**
	 * Latest outcome: -4 cancelled, -1 failed, 0 succeeded. It starts at -4, so closing before any
	 * attempt counts as a cancel.
	 */
	private int payStatus = -4;
	private String failedMsg = "支付失败";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		if (PayHelper.hasWechatPay(this)) {
			api = WXAPIFactory.createWXAPI(this, null);
		}

		if (getIntent().hasExtra(PayCenter.QUICK_PAY_WAY)) {
			quickPay = getIntent().getIntExtra(PayCenter.QUICK_PAY_WAY, 0);
		}

		Window window = getWindow();
		// Shrinks the window to 1x1 pixels, so the activity itself is practically invisible during
		// quick pay.
		if (quickPay != 0) {
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = 1;
			lp.height = 1;
			window.setAttributes(lp);
		}

		init();

	}

	private void init() {
		if (quickPay <= 0) {
			// A saved id of 0 means no pay way has been saved, so the full common dialog is shown.
			int payway = PaySharedPreferences.GetIntgerValue(this, PAYWAY);
			if (payway == 0) {
				createCommonPayDialog(false);
			} else {
				createQuickPayDialog(payway);
			}
		} else {// 快速支付
			// The checks run in order. Unsupported SMS or unavailable WeChat fails at once through
			// mHandler. The card way (5) gets its own dialog. Any other id starts that way inside
			// a common dialog.
			if (PayHelper.isSms(quickPay) && !PayHelper.isSupportSms(this)) {
				// 该设备不支持短信支付
				mHandler.sendEmptyMessage(2);
			} else if (PayHelper.isWeChat(quickPay)
					&& !isWXAppInstalledAndSupported()) {// 微信支付没有安装
				mHandler.sendEmptyMessage(4);
			}
			// 创建一卡通界面
			else if (quickPay == PAYWAY_CTCARD) {
				createCardPayDialog();
			} else {
				currPayDialog = new DialogCommonPay(this, false);
				setcurrentPayWayInfo(getQuickPayWayInfo(quickPay));
				currPayDialog.setPayWayName(currentPayWayInfo.getName());
				initcurrPayDialog();
				currPayDialog.startPayWay(this);// 打开支付方法窗体
			}
		}
	}

	/**
	 * 创建一卡通支付窗体
	 */
	public void createCardPayDialog() {
		currPayDialog = new DialogCardPay(this);
		currPayDialog.setPayWayName("畅唐一卡通");
		// Without pay info and user info the dialog is not shown. PayDialogClosed then reports the
		// default cancelled status and ends the flow.
		if (initcurrPayDialog()) {
			currPayDialog.show();
		} else {
			PayDialogClosed();
		}
	}

	/**
	 * 创建常规支付窗体
	 */
	public void createCommonPayDialog(boolean QuickPayflag) {
		currPayDialog = new DialogCommonPay(this, QuickPayflag);
		if (initcurrPayDialog()) {
			currPayDialog.show();
		} else {
			PayDialogClosed();
		}
	}

	/**
	 * 创建快速支付窗体
	 */
	public void createQuickPayDialog(int payway) {
		currPayDialog = new DialogQuickPay(this, payway);
		if (initcurrPayDialog()) {
			currPayDialog.show();
		} else {
			PayDialogClosed();
		}
	}

	public void setcurrentPayWayInfo(PayWayInfo paywayinfo) {
		this.currentPayWayInfo = paywayinfo;
	}

	/**
	 * 初始化currPayDialog，提供用户信息和回调接口
	 */
	private boolean initcurrPayDialog() {
		boolean flag = false;
		// Returns false, leaving the dialog without user info or a callback, when PayCenter has no
		// pay info or no user info.
		if (PayCenter.getInstance().getPayInfo() != null
				&& PayCenter.getInstance().getPayInfo().getPayUserInfo() != null) {

			currPayDialog.setPayUserInfo(PayCenter.getInstance().getPayInfo()
					.getPayUserInfo());
			currPayDialog.setPayCallback(this);
			flag = true;
		}

		return flag;
	}

	/**
	 * 根据id获取PayWayInfo
	 */
	private PayWayInfo getQuickPayWayInfo(int quickpay) {

		// Linear search by id; returns null when no way matches.
		ArrayList<PayWayInfo> payWayList = PayHelper.getPayWayInfo(this);
		PayWayInfo payInfo = null;
		for (int i = 0; i < payWayList.size(); i++) {
			if (payWayList.get(i).getId() == quickpay) {
				payInfo = payWayList.get(i);
				break;
			}
		}
		return payInfo;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The current status is reported before the default back handling runs.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			closeWin();
		}
		return super.onKeyDown(keyCode, event);
	}

	public void setPayStatus(int status) {
		payStatus = status;
	}

	/**
	 * Reports nothing when payStatus is 0, because success is reported by PaySuccessedRunnable.
	 */
	public void closeWin() {
		closeLoading();
		if (payStatus == -4) {
			// 取消支付
			PayCenter.getInstance().onPayCancelled(null);
		} else if (payStatus == -1) {
			// 支付失败
			PayCenter.getInstance().onPayFailed(failedMsg);
		}
	}

	/**
	 * 支付方法完成
	 * 
	 * @param result
	 *            ,0成功，-1失败，-4取消
	 * @param msg
	 */
	private void payMethodOnCompleted(int result, String msg,
			HashMap<String, Object> data) {

		if (currPayDialog != null) {
			PayMethod payMethod = currPayDialog.getPayMethod();
			if (payMethod != null) {
				payMethod.onPayed(result, msg, data);
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Handles the result of the launched payment screen and attaches UnionPayMethod's order
		// number to every outcome. Missing result data counts as a failure. The pay_result extra
		// is compared ignoring case, and any value other than success or cancel counts as a
		// failure.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("order_no", UnionPayMethod.unionOrderNo);
		if (data == null) {
			payStatus = -1;
			payMethodOnCompleted(-1, "支付失败", map);
			return;
		}
		String str = data.getExtras().getString("pay_result");
		if (str.equalsIgnoreCase("success")) {

			payMethodOnCompleted(0, "支付成功", map);

		} else if (str.equalsIgnoreCase("cancel")) {
			payStatus = -4;
			payMethodOnCompleted(-4, "支付取消", map);
		} else {
			payStatus = -1;
			payMethodOnCompleted(-1, "支付失败", map);
		}
	}

	/**
	 * Exceptions from hideLoading are caught, so closing the loader never interrupts closeWin or
	 * onDestroy.
	 */
	private void closeLoading() {
		if (currPayDialog != null) {
			Log.d("SHOWDIALOG", "CLOSE:" + currPayDialog.toString());
			try {
				currPayDialog.hideLoading();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		closeLoading();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (WeChatPayMethod.wechatpay != null) {
			WeChatPayMethod.wechatpay.wechatPayFinished();// 通知微信支付结束
		}

	}

	@Override
	public void onPayed(int result, String msg, HashMap<String, Object> data) {

		closeLoading();
		if (result == 0) {

			// payStatus 0 and an empty failedMsg stop any later closeWin from reporting a cancel
			// or a failure.
			payStatus = 0;
			failedMsg = "";
			// The runnable is posted to a Handler on the main thread, so PayCenter.onPaySuccessed
			// runs 100 ms later, after finish() below has been called.
			new Handler().postDelayed(new PaySuccessedRunnable(data), 100);// 延迟通知支付成功
			// The card way (5) is never saved, so the quick dialog is only ever offered for the
			// other ways.
			if (currentPayWayInfo != null
					&& currentPayWayInfo.getId() != Ct108PayActivity.PAYWAY_CTCARD) {// 保存数据
				PaySharedPreferences.SetIntgerValue(this, PAYWAY,
						currentPayWayInfo.getId());
			}
			if (currPayDialog != null)
				currPayDialog.close();

			finish();

		} else {
			if (result == -4) {
				failedMsg = "取消支付";
				payStatus = -4;
			} else {
				failedMsg = msg;
				payStatus = -1;
			}

			// When a way is saved and the quick dialog is showing, it switches to the common
			// dialog 300 ms later so another way can be chosen.
			int payway = PaySharedPreferences.GetIntgerValue(this, PAYWAY);
			if (payway != 0) {
				if (currPayDialog != null
						&& currPayDialog instanceof DialogQuickPay) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							((DialogQuickPay) currPayDialog)
									.switchToDialogCommonPay(true);
						}
					}, 300);
				}
			}
			// A quick pay other than the card way has no dialog to retry in, so the failure or
			// cancel is reported and the activity closes. Otherwise the message is shown and the
			// dialog stays open.
			if (quickPay > 0 && quickPay != PAYWAY_CTCARD) {
				closeWin();
				finish();
			} else {
				if (currPayDialog != null
						&& currPayDialog instanceof DialogCardPay) {
					((DialogCardPay) currPayDialog).showErrorMsg(msg);
				} else {
					Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
				}
			}
		}

	}

	/**
	 * 判断是否安装了微信，和微信的版本是否支持微信支付 是否支持微信支付：1.需要安装微信 2.微信的版本必须支持支付功能
	 */
	public static boolean isWXAppInstalledAndSupported() {
		boolean iswxsupport = false;
		try {
			if (api.isWXAppInstalled() && api.isWXAppSupportAPI()) {
				iswxsupport = true;
			}
		} catch (Exception e) {

			e.printStackTrace();
		}

		return iswxsupport;
	}

	// 关闭支付界面并结束支付
	public void PayDialogClosed() {
		// closeWin reports the cancel or failure and clears PayCenter's running flag.
		// setPayCompletedStatus clears it too when payStatus is 0, where closeWin reports nothing.
		closeWin();
		finish();
		PayCenter.getInstance().setPayCompletedStatus();
	}

	/*
	 * 延迟通知支付成功
	 */
	private static class PaySuccessedRunnable implements Runnable {
		HashMap<String, Object> data;

		public PaySuccessedRunnable(HashMap<String, Object> data) {
			this.data = data;
		}

		@Override
		public void run() {

			PayCenter.getInstance().onPaySuccessed(data);

		}
	}
}
