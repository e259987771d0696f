/*
 * Sky SMS channel. After the server order step, the callback decodes the trade order info and
 * starts EpsEntry.startPay with an SkPayHandle that holds order_no and reports the result later.
 * getPayArgumentInfo adds a third_channel_id built from the game id, and a pay point taken from
 * mapData or looked up by price. Both lookups read the sk section of the user SDK config. That
 * section is only read when the SDK name in use is TCY.
 */
package com.ct108.sdk.pay.sms.sk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.ct108.sdk.common.ConfigReader;
import com.ct108.sdk.common.JSONHelper;
import com.ct108.sdk.common.PackageUtils;
import com.ct108.sdk.pay.PayArgumentInfo;
import com.ct108.sdk.pay.PayCenter;
import com.ct108.sdk.pay.sms.ISmsPay;
import com.ct108.sdk.user.MCallBack;
import com.skymobi.pay.sdk.normal.zimon.EpsEntry;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class SkPayMethod extends ISmsPay {
	private MCallBack skPayCallback = new MCallBack() {

		@Override
		public void onCompleted(int result, String msg,
				HashMap<String, Object> data) {
			if (result != 0) {
				Log.e("Sk", "订单获取失败" + msg);
				// Failures of the order step pass null data, so no order number is reported.
				onPayed(-1, msg, null);

			} else {

				String res_client_trade_order_info = (String) data
						.get("res_client_trade_order_info");
				String order_no = (String) data.get("order_no");
				HashMap<String, Object> retData = new HashMap<String, Object>();
				retData.put("order_no", order_no);
				// The handler is created on the callback's thread, so that thread needs a looper
				// for the result messages to arrive.
				SkPayHandle mPayHandler = new SkPayHandle(SkPayMethod.this,
						retData);
				Activity activity = (Activity) context;
				// A non-Activity context fails the cast before this check; a null context or
				// missing order info reports -3.
				if (activity == null || res_client_trade_order_info == null) {
					onPayed(-3, "支付失败，参数错误",  retData);
					return;
				}
				try {
					res_client_trade_order_info =URLDecoder.decode(
							res_client_trade_order_info, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					onPayed(-3, "调用支付接口失败",  retData);
					return;
				}

				EpsEntry mEpsEntry = EpsEntry.getInstance();
				int payRet = mEpsEntry.startPay(activity,
						res_client_trade_order_info, mPayHandler);
				// Zero means the payment started, and the outcome comes later through SkPayHandle;
				// any other value reports -3 right away.
				if (payRet != 0) {
					Log.i("tag", "调用接口失败");
					onPayed(-3, "调用支付接口失败",  retData);
				}
			}

		}
	};

	public SkPayMethod(Context context, PayCenter.PayResponse responseCallback) {
		super(context, responseCallback);
	}

	@Override
	public String getWayOpName() {

		return "way_wap_skysms_secure";
	}

	@Override
	public PayArgumentInfo getPayArgumentInfo(Hashtable<String, String> mapData) {

		PayArgumentInfo args = new PayArgumentInfo(context, getWayOpName(),
				mapData);
		// A Game_Id that does not parse is printed, and third_channel_id is left out.
		if (mapData.containsKey("Game_Id")) {
			try {
				int gameid = Integer.parseInt(mapData.get("Game_Id"));
				String third_channel_id = getSmsThirdPayChannelId(gameid);
				args.AddExtArg("third_channel_id", third_channel_id);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		String point;
		if (mapData.containsKey("pay_point_num")) {
			point = mapData.get("pay_point_num");
		} else {
			// For example, Product_Price 600 with paypoints [{price:600, point:3}] yields point 3.
			point = getPayPoint(mapData.containsKey("Product_Price") ? mapData
					.get("Product_Price") : null);
			if (point == null) {
				// Reports -1 and returns null, so callers must handle a null argument set.
				onPayed(-1, "计费点不存在", null);
				return null;
			}
		}
		args.AddExtArg("pay_point_num", point);

		return args;
	}

	/**
	 * Returns null for an empty price, missing config, no matching price or any JSON error; prices
	 * are compared ignoring case.
	 */
	private String getPayPoint(String price) {
		String s = null;
		if (price == null || price.equals("")) {
			return s;
		}

		JSONObject sk = getSkyJson();
		if (sk == null) {
			return null;
		}
		try {
			JSONArray points = sk.getJSONArray("paypoints");
			int len = points.length();
			for (int i = 0; i < len; i++) {
				JSONObject o = points.getJSONObject(i);
				String pid = o.getString("price");
				if (pid.equalsIgnoreCase(price)) {
					return o.getString("point");
				}
			}
		} catch (Exception e) {
		}

		return s;
	}

	private String getSmsThirdPayChannelId(int gameid) {
		String third_channel_id = PackageUtils.getTcyRecommender(context,
				gameid);
		JSONObject sk = getSkyJson();
		if (sk != null) {
			// The config prefix goes before the recommender, so prefix A and recommender 7 give
			// A7; without the sk config the recommender is used alone.
			third_channel_id = JSONHelper.getJSONString(sk,
					"sk_sms_pay_channel_id") + third_channel_id;
		}
		return third_channel_id;
	}

	private JSONObject getSkyJson() {
		JSONObject object = null;
		// 判断是否是使用Tcy的sdk登陆的
		if (ConfigReader.getInstance().getUsingSDKName()
				.equalsIgnoreCase("TCY")) {
			JSONObject json = ConfigReader.getInstance().getUserSDK();
			// A missing or JSON-null sk entry leaves the result null, which callers treat as no
			// config.
			if (json != null && json.has("sk") && !json.isNull("sk")) {
				object = JSONHelper.getJSONObject(json, "sk");
			}
		}
		return object;
	}

	@Override
	public MCallBack onPayedCallback() {
		return skPayCallback;
	}

}
