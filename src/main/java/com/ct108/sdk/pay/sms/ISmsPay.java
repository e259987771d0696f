/*
 * Abstract base for SMS channels, so SmsPay can construct them by reflection and delegate to them.
 */
package com.ct108.sdk.pay.sms;

import android.content.Context;

import com.ct108.sdk.pay.PayCenter;
import com.ct108.sdk.pay.PayMethod;

public abstract class ISmsPay extends PayMethod {

	public ISmsPay(Context context, PayCenter.PayResponse responseCallback) {
		super(context, responseCallback);
		
	}

}
