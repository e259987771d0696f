/*
 * Wraps the SMS channel that is configured at construction. It takes the channel name from
 * PayHelper.getSmsPay and the class name from the map returned by getSmsPays. It loads that class
 * by reflection and builds it with the same context and callback. doPay checks the SIM and whether
 * a channel was loaded, then forwards the call. The other overrides forward to the channel, or
 * return null when none was loaded.
 */
package com.ct108.sdk.pay.sms;

import android.content.Context;
import android.text.TextUtils;

import com.ct108.sdk.common.Utility;
import com.ct108.sdk.pay.PayArgumentInfo;
import com.ct108.sdk.pay.PayCenter;
import com.ct108.sdk.pay.PayHelper;
import com.ct108.sdk.pay.PayMethod;
import com.ct108.sdk.user.MCallBack;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Hashtable;

public class SmsPay extends PayMethod {
	ISmsPay smsPay = null;

	public SmsPay(Context context, PayCenter.PayResponse responseCallback) {
		super(context, responseCallback);
		getPayMethod();
	}

	private void getPayMethod() {

		try {
			String smsName = PayHelper.getSmsPay();
			if (smsName == null || TextUtils.isEmpty(smsName)) {
				return;
			}

			HashMap<String, String> map = PayHelper.getSmsPays(context);
			if (map == null || !map.containsKey(smsName)) {
				return;
			}
			// For example, name sk mapped to SkPayMethod yields
			// com.ct108.sdk.pay.sms.sk.SkPayMethod.
			String className = "com.ct108.sdk.pay.sms." + smsName + "."
					+ map.get(smsName);

			Class<?> clazz = Class.forName(className);
			if (clazz == null) {
				return;
			}
			Constructor<?> constructor = clazz.getConstructor(Context.class,
					PayCenter.PayResponse.class);
			if (constructor == null) {
				return;
			}
			smsPay = (ISmsPay) constructor.newInstance(context, responseCallback);
		} catch (Exception e) {
			// Any failure, such as a missing class, no matching constructor or a wrong type, is
			// printed and leaves smsPay null, which doPay reports as -3.
			e.printStackTrace();
		}
	}

	@Override
	public void doPay(Hashtable<String, String> mapData) {
		if (!Utility.isSupportSim(context)) {

			this.onPayed(-1, "请确认sim卡是否插入或者sim卡是否可用", null);
			
			return;
		}
		if (smsPay == null) {
			this.onPayed(-3, "调用短信支付接口失败", null);
			return;
		}
		// The channel gets this wrapper's pay info so that it builds its request from the same
		// data.
		smsPay.setPayInfo(this.getPayInfo());
		smsPay.doPay(mapData);
	}

	@Override
	public String getWayOpName() {
		return smsPay != null ? smsPay.getWayOpName() : null;
	}

	@Override
	public PayArgumentInfo getPayArgumentInfo(Hashtable<String, String> mapData) {
		return smsPay != null ? smsPay.getPayArgumentInfo(mapData) : null;
	}

	@Override
	public MCallBack onPayedCallback() {
		return smsPay != null ? smsPay.onPayedCallback() : null;
	}

}
