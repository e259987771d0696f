/*
 * Adds WeChat as a PayMethod. doPay fails at once with -1 if WeChat is not installed or supported.
 * getPayArgumentInfo adds a pay_channel_id taken from the config. On a successful server reply,
 * the callback stores the order number, builds a PayReq from the res_client_* fields, sets the
 * paying flag and sends the request to WeChat. The result returns through WXPayPreviousActivity
 * into onPayCallback, which clears the flag and reports. wechatPayFinished reports -1 only if no
 * result has arrived.
 */
package com.ct108.sdk.pay.wechat;

import android.content.Context;

import com.ct108.sdk.common.ConfigReader;
import com.ct108.sdk.common.JSONHelper;
import com.ct108.sdk.pay.Ct108PayActivity;
import com.ct108.sdk.pay.PayArgumentInfo;
import com.ct108.sdk.pay.PayCenter;
import com.ct108.sdk.pay.PayMethod;
import com.ct108.sdk.user.MCallBack;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONObject;

public class WeChatPayMethod extends PayMethod {
	/**
	 * Set from the server reply and attached as order_no to each result reported through
	 * onPayCallback.
	 */
	public static String wechatOrderNo;
	/**
	 * True from sendReq until onPayCallback runs; it stops wechatPayFinished from reporting a
	 * second result.
	 */
	private boolean isWeChatPaying = false;
	public static WeChatPayMethod wechatpay ;//保存微信支付实例，在回调的时候调用.

	public WeChatPayMethod(Context context, PayCenter.PayResponse response) {
		super(context, response);
		// Each new instance replaces the static, so WeChat results always reach the latest
		// instance.
		wechatpay = this;
    }
	
	@Override
	public void doPay(Hashtable<String, String> info) {
		if (!Ct108PayActivity.isWXAppInstalledAndSupported()) {
			onPayed(-1, "未安装微信或微信版本不支持", null);
			return;
		}
		super.doPay(info);
	}

	/**
	 * 支付回调
	 * @param errCode   支付结果
	 * @param errStr    错误信息
	 * @param content   一些参数信息
	 */
	public void onPayCallback(int errCode, String errStr,HashMap<String, Object> content) {
		isWeChatPaying = false;
		// content must be non-null and mutable; both callers pass a fresh HashMap.
		content.put("order_no", wechatOrderNo);
		onPayed(errCode, errStr, content);
	}

	public void wechatPayFinished(){
		// If onPayCallback already ran, the flag is false and nothing is reported again.
		if(isWeChatPaying){
			onPayCallback(-1, "支付失败", new HashMap<String, Object>());
		}
	}

	@Override
 	public String getWayOpName() {
		return "way_wap_weixin_secure";
	}

	@Override
	public PayArgumentInfo getPayArgumentInfo(Hashtable<String, String> info) {
		PayArgumentInfo payInfo = new PayArgumentInfo(context, getWayOpName(), info);
		String pay_channel_id = getWeChatPayChannelId();
		payInfo.AddExtArg("pay_channel_id", pay_channel_id);
		return payInfo;
	}

	/**
	 * Returns "" when there is no wechat config or it lacks pay_channel_id.
	 */
	private String getWeChatPayChannelId() {
		JSONObject wechatJson = getWechatJson();
		String wechatpay_channel_id = "";
		if (wechatJson != null) {
			wechatpay_channel_id = JSONHelper.getJSONString(wechatJson, "pay_channel_id");
		}
		return wechatpay_channel_id;
	}

	private JSONObject getWechatJson() {
		JSONObject wechatJson = null;
		String  usingsdkname= ConfigReader.getInstance().getUsingSDKName();
		// Only the TCY SDK name is read; any other name yields null and so an empty channel id.
		if (usingsdkname.equalsIgnoreCase("TCY")){
			JSONObject tcyJson = ConfigReader.getInstance().getUserSDK();
			// Checks both has and isNull, so a key that is present with a JSON null value is
			// skipped too.
			if (tcyJson != null && tcyJson.has("wechat") && !tcyJson.isNull("wechat")) {
				wechatJson = JSONHelper.getJSONObject(tcyJson, "wechat");
			}
		}
		return wechatJson;
	}

	@Override
	public MCallBack onPayedCallback() {
		return wechatPayCallback;
	}

	MCallBack wechatPayCallback = new MCallBack() {
		@Override
		public void onCompleted(int status, String msg, HashMap<String, Object> content) {
			if(status==0){
				wechatOrderNo = (String) content.get("order_no");
				// Created with a null app id, then registered with the app id from the server
				// reply before sending.
				IWXAPI msgApi = WXAPIFactory.createWXAPI(WeChatPayMethod.this.context, null);
				msgApi.registerApp((String) content.get("res_client_app_id"));
				PayReq req = new PayReq();
				req.appId = (String) content.get("res_client_app_id");
				req.partnerId = (String) content.get("res_client_partner_id");
				req.prepayId = (String) content.get("res_client_prepay_id");
				req.packageValue = (String) content.get("res_client_package");
				req.nonceStr = (String) content.get("res_client_nonce_str");
				req.timeStamp = (String) content.get("res_client_timestamp");
				req.sign = (String) content.get("res_client_sign");
				// Set before sendReq so a result that arrives later finds the flag raised.
				isWeChatPaying = true;
				msgApi.sendReq(req);
			}else{
				onPayed(-1, msg, content);
			}
		}
	};
	
}
