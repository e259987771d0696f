/*
 * Turns the result messages from EpsEntry.startPay into onPayed calls on SkPayMethod. Message 1000
 * carries a key=value&key=value string, which is merged into retMap; retMap already holds order_no
 * from the caller. When msg_code is 100, pay_status decides failure (101) or success (102). For
 * any other msg_code, error_code 503 means cancel. Any other message code reports -1 with that
 * code.
 */
package com.ct108.sdk.pay.sms.sk;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.HashMap;

public class SkPayHandle extends Handler {

	HashMap<String, Object> retMap;

	private static final String STRING_PAY_STATUS = "pay_status";
	private static final String STRING_PAY_PRICE = "pay_price";
	private static final String STRING_ERROR_CODE = "error_code";
	private static final String STRING_MSG_CODE = "msg_code";

	private SkPayMethod skyPay;

	public SkPayHandle(SkPayMethod skyPay, HashMap<String, Object> retMap) {

		this.skyPay = skyPay;
		this.retMap = retMap;

	}

	/**
	 * If skyPay is null, results are silently dropped.
	 */
	private void onPayed(int result, String msg, HashMap<String, Object> data) {

		if (skyPay != null)
			skyPay.onPayed(result, msg, data);
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.what == 1000) {
			// 支付过程得到的信息，格式为 key=value&key=value
			String retInfo = (String) msg.obj;
			if (retMap == null) {
				retMap = new HashMap<String, Object>();
			}
			// Splitting on both & and = gives alternating keys and values;
			// pay_status=102&msg_code=100 becomes [pay_status, 102, msg_code, 100], so keys sit at
			// even indexes.
			String[] kv = retInfo.split("&|=");
			for (int i = 0; i < kv.length; i += 2) {
				retMap.put(kv[i], kv[i + 1]);
			}
			// 回调信息msgcode
			if (Integer.parseInt(retMap.get(STRING_MSG_CODE).toString()) == 100) {
				if (retMap.get(STRING_PAY_STATUS) != null) {
					// pay_status订单支付结果 ：101 失败 102 成功
					int payStatus = Integer.parseInt(retMap
							.get(STRING_PAY_STATUS).toString());
					int payPrice = Integer.parseInt(retMap
							.get(STRING_PAY_PRICE).toString());
					int errorCode = 0;
					// 错误码，无错误为0
					if (retMap.get(STRING_ERROR_CODE) != null) {
						errorCode = Integer.parseInt(retMap
								.get(STRING_ERROR_CODE).toString());
					}
					switch (payStatus) {
					case 101:
						Log.i("tag", "付费失败！原因：" + errorCode);
						onPayed(-1, "支付失败,错误号：" + errorCode, retMap);
						break;
					case 102:
						// The price is divided by 100 for the log only, with integer division, so
						// 150 logs as 1.
						Log.i("tag", "付费成功" + payPrice / 100 + "元");
						onPayed(0, "支付成功", retMap);
						break;

					// Any other pay_status produces no callback at all.
					default:
						break;
					}
				} else {

					onPayed(-1, "支付失败", retMap);

				}
			} else {
				int errorCode = Integer.parseInt(retMap.get(STRING_ERROR_CODE)
						.toString());
				if (errorCode == 503) {
					onPayed(-1, "支付取消", retMap);
				} else {
					Log.i("tag", "付费失败！原因：" + errorCode);
					onPayed(-1, "支付失败,错误号：" + errorCode, retMap);
				}
			}

		} else {

			onPayed(-1, "支付失败,err:" + msg.what, retMap);
		}
	}
}
