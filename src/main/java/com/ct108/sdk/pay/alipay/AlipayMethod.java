/*
 * Runs an Alipay payment once the server order step completes. The callback returned by
 * onPayedCallback rebuilds a signed order string from the returned content, sign and sign type. It
 * then calls PayTask.pay on a new thread. That thread posts the raw result, with the order number,
 * to mHandler, which maps the status code to an onPayed result. check() uses the same handler, but
 * its answer is only logged.
 */
package com.ct108.sdk.pay.alipay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.ct108.sdk.pay.PayArgumentInfo;
import com.ct108.sdk.pay.PayCenter;
import com.ct108.sdk.pay.PayMethod;
import com.ct108.sdk.user.MCallBack;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Hashtable;

public class AlipayMethod extends PayMethod {
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;

	private MCallBack aliCallBack = new MCallBack() {

		@Override
		public void onCompleted(int result, String msg,
				HashMap<String, Object> data) {

			// A non-zero result from the order step is reported as -1 with the same message and
			// data, and no payment is started.
			if (result != 0) {

				onPayed(-1, msg, data);

			} else {

				String res_client_content = (String) data
						.get("res_client_content");
				try {
					// The content arrives URL-encoded and is decoded before the sign fields are
					// appended; a decoding failure reports -1 and stops.
					res_client_content = URLDecoder.decode(
							res_client_content, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					onPayed(-1, "安全验证失败", data);
					return;
				}
				String res_client_sign_type = (String) data
						.get("res_client_sign_type");
				String res_client_sign = (String) data.get("res_client_sign");

				// For example, content a=1 with sign S and type RSA becomes
				// a=1&sign="S"&sign_type="RSA".
				String orderInfo = res_client_content + "&sign=\""
						+ res_client_sign + "\"" + "&" + "sign_type=\""
						+ res_client_sign_type + "\"";

				// order_no must be present in the data; it is carried through to the result map.
				String order_no = data.get("order_no").toString();
				Runnable payRunnable = new AliPayRunnable(orderInfo, order_no);

				// PayTask.pay blocks until the payment flow returns, so it runs on its own thread
				// and reports back through mHandler.
				Thread payThread = new Thread(payRunnable);
				payThread.start();
			}

		}

	};

	private final class AliPayRunnable implements Runnable {

		private final String orderInfo;
		private final String orderNo;

		private AliPayRunnable(String orderInfo, String orderNo) {
			this.orderInfo = orderInfo;
			this.orderNo = orderNo;
		}

		@Override
		public void run() {
			// context must be an Activity, or the cast throws.
			PayTask alipay = new PayTask((Activity) context);
			String result = alipay.pay(orderInfo);

			HashMap<String, Object> mapData = new HashMap<String, Object>();
			mapData.put("order_no", orderNo);
			mapData.put("result", result);

			Message msg = new Message();
			msg.obj = mapData;
			msg.what = SDK_PAY_FLAG;

			mHandler.sendMessage(msg);
		}
	}

	/**
	 * A Handler built without a Looper binds to the constructing thread, so this object must be
	 * created on a thread that has a looper, and results are handled there.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				@SuppressWarnings("unchecked")
				HashMap<String, Object> mapData = (HashMap<String, Object>) msg.obj;

				// Status 9000 maps to 0, 8000 to -2, 6001 to -4, and any other value, including a
				// missing one, to -1.
				PayResult payResult = new PayResult((String) mapData
						.get("result"));
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {

					onPayed(0, "", mapData);

				} else {

					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果还在等待确认
					if (TextUtils.equals(resultStatus, "8000")) {

						Log.e("Alipay", "支付结果确认中");
						onPayed(-2, "支付结果确认中", mapData);

					} else if (TextUtils.equals(resultStatus, "6001")) {

						onPayed(-4, "支付取消", mapData);

					} else {

						Log.e("Alipay", "支付失败");
						onPayed(-1, "支付失败", mapData);

					}
				}
				break;
			}
			// The account check only logs its boolean; no callback is made.
			case SDK_CHECK_FLAG: {

				Log.d("Alipay", "检查结果是 : " + msg.obj);

				break;
			}
			default:
				break;
			}
		};
	};

	/**
	 * check whether the device has authentication alipay account.
	 * 
	 */
	public void check() {
		// checkAccountIfExist also runs off the calling thread; its result goes back through
		// mHandler as SDK_CHECK_FLAG.
		Runnable checkRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask payTask = new PayTask((Activity) context);
				// 调用查询接口，获取查询结果
				boolean isExist = payTask.checkAccountIfExist();

				Message msg = new Message();
				msg.what = SDK_CHECK_FLAG;
				msg.obj = isExist;
				mHandler.sendMessage(msg);
			}
		};

		Thread checkThread = new Thread(checkRunnable);
		checkThread.start();

	}

	public AlipayMethod(Context context, PayCenter.PayResponse responseCallback) {
		super(context, responseCallback);
	}

	@Override
	public String getWayOpName() {
		return "way_wap_alipay_secure";
	}

	@Override
	public PayArgumentInfo getPayArgumentInfo(Hashtable<String, String> mapData) {

		PayArgumentInfo args = new PayArgumentInfo(context, getWayOpName(),
				mapData);
		// getPayInfo() must already be set, since its version is sent as version_no.
		args.AddExtArg("version_no", getPayInfo().version);

		return args;
	}

	@Override
	public MCallBack onPayedCallback() {
		return aliCallBack;
	}

	@Override
	public String getReturnParam() {
		// Uses the same version value that getPayArgumentInfo sends.
		return "version_no=" + getPayInfo().version;
	}

}
