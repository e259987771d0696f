/*
 * Adds UnionPay as a PayMethod. getPayArgumentInfo clears the shared order number and builds the
 * request arguments under this method's way name. The callback from onPayedCallback handles the
 * server's reply. On success it stores order_no and starts the UnionPay plugin with the reply's
 * trade number; on failure it logs the message and reports -1 through onPayed.
 */
package com.ct108.sdk.pay.union;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.ct108.sdk.common.ConfigReader;
import com.ct108.sdk.pay.PayArgumentInfo;
import com.ct108.sdk.pay.PayCenter;
import com.ct108.sdk.pay.PayMethod;
import com.ct108.sdk.user.MCallBack;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.util.HashMap;
import java.util.Hashtable;

/**
 * @Desc 银联支付方式
 */

public class UnionPayMethod extends PayMethod {
	/**
	 * Static, so it is shared by every instance. It is emptied each time arguments are built and
	 * filled only when the server reply succeeds.
	 */
	public static String unionOrderNo = "";
	/**
	 * Read once at class load from the config's debug flag: "01" in debug, "00" otherwise. It is
	 * passed as the last argument to startPayByJAR.
	 */
	private static final String SERVER_MODE = ConfigReader.getInstance().isDebug() ? "01"
			: "00";

	public UnionPayMethod(Context context, PayCenter.PayResponse response) {
		super(context, response);
	}

	@Override
	public String getWayOpName() {
		return "way_wap_unionbank_secure";
	}

	@Override
	public PayArgumentInfo getPayArgumentInfo(Hashtable<String, String> info) {
		// 清除上次保存的订单号
		unionOrderNo = "";

		return new PayArgumentInfo(context, getWayOpName(), info);
	}

	@Override
	public MCallBack onPayedCallback() {
		return unionPayCallback;
	}

	// 生成web pay参数的回调。
	private MCallBack unionPayCallback = new MCallBack() {
		@Override
		public void onCompleted(int status, String msg, HashMap<String, Object> content) {
			if (status == 0) {
				String tn = (String) content.get("res_client_trade_no");
				// unionOrderNo是支付回调时需要的订单号，在此处赋值
				unionOrderNo = content.get("order_no").toString();
				// The cast requires that this method was constructed with an Activity as its
				// context.
				UPPayAssistEx.startPayByJAR((Activity) UnionPayMethod.this.context, PayActivity.class, null, null, tn, SERVER_MODE);
			} else {
				Log.e("UnionPayMsg", msg);
				onPayed(-1, msg, content);
			}
		}
	};

}
