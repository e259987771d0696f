/*
 * Recharges with a card. The card info held by the base class supplies the request: JniHelper
 * picks the way op from the card number and transforms the password. Completion is reported as 0
 * or -1, and failedUIListener is told about failures.
 */
package com.ct108.sdk.pay.card;

import android.content.Context;

import com.ct108.sdk.JniHelper;
import com.ct108.sdk.pay.PayArgumentInfo;
import com.ct108.sdk.pay.PayCenter;
import com.ct108.sdk.pay.PayMethod;
import com.ct108.sdk.user.MCallBack;

import java.util.HashMap;
import java.util.Hashtable;

public class CardPayMethod extends PayMethod {

	public CardPayMethod(Context context, PayCenter.PayResponse responseCallback) {
		super(context, responseCallback);
	}

	@Override
	public String getWayOpName() {
		// Returns null because the way op depends on the card number and is chosen in
		// getPayArgumentInfo.
		return null;
	}

	@Override
	public PayArgumentInfo getPayArgumentInfo(Hashtable<String, String> mapData) {

		String way_op = JniHelper.GetCardPayWay(getCardInfo().cardNumber);

		PayArgumentInfo args = new PayArgumentInfo(context, way_op, mapData);

		args.AddExtArg("op", "tcy_wap_charge_tctb");
		args.AddExtArg("card_no", getCardInfo().cardNumber);
		args.AddExtArg("card_pwd", JniHelper.GetCardPayPwd(getCardInfo().cardPwd));
		args.AddExtArg("verify_code_key", getCardInfo().verifyCodeKey);
		args.AddExtArg("verify_code", getCardInfo().verifyCode);
		
		return args;
	}

	@Override
	public MCallBack onPayedCallback() {
		return new MCallBack() {

			@Override
			public void onCompleted(int result, String msg,
					HashMap<String, Object> data) {
				if (result == 0) {

					onPayed(0, msg, data);

				} else {

					// The result is reported before the failure UI listener runs.
					onPayed(-1, msg, data);

					if (failedUIListener != null) {
						failedUIListener.onFailed();
					}

				}

			}
		};
	}

}
