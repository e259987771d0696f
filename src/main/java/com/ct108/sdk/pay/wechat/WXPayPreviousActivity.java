/*
 * Receives WeChat SDK result intents. onCreate reads the app id from the manifest meta-data key
 * wechatappid, creates the IWXAPI and hands it the launch intent; onNewIntent does the same for
 * later intents. onResp converts payment responses into SDK result codes and forwards them to the
 * static WeChatPayMethod.wechatpay. It then finishes the activity for every response type.
 */
package com.ct108.sdk.pay.wechat;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;

public class WXPayPreviousActivity extends Activity implements IWXAPIEventHandler {
	public String TAG = "WXPayPreviousActivity";

	private IWXAPI api;
	public String wechatAppId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(
					this.getPackageName(), PackageManager.GET_META_DATA);
			//获取到AndroidManifest.xml中的meta-data中的key为wechatappid的value值
			 wechatAppId = appInfo.metaData.getString("wechatappid");
		} catch (Exception e) {// 包名不存在或manifest中没有meta-data
			e.printStackTrace();
	    Toast.makeText(this, "please set the appid in manifest", Toast.LENGTH_LONG).show();
		}

		Log.d(TAG, " msg == " + wechatAppId);
		api = WXAPIFactory.createWXAPI(this, wechatAppId);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so that later getIntent calls return this one rather than the
		// launch intent.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);

		// 5: 微信支付结果
		if (resp.getType() == 5) {
			Log.d(TAG, "errStr="+resp.errStr+";code="+resp.errCode);					
			try {
				// Maps errCode 0 to 0, -1 to -1 and -2 to -4; any other code keeps the default of
				// -1. For example, errCode -2 is reported as -4, which TcySdkPlugin later turns
				// into callback 12.
				int payresult = -1;
				if (resp.errCode == 0) {
					payresult = 0;
				} else if (resp.errCode == -1) {
					payresult = -1;
				} else if (resp.errCode == -2) {
					payresult = -4;
				}
				// The target is whichever WeChatPayMethod was constructed last. Any exception
				// here, including a missing instance, is logged and not rethrown.
				WeChatPayMethod.wechatpay.onPayCallback(payresult, "errStr:" + resp.errStr + ";errCode:" + resp.errCode, new HashMap<String, Object>());
			} catch (Exception ex) {
				Log.e(TAG, "return payresult failed", ex);
			}
		}
		// Runs for every response, not only payment results, so the activity never stays open.
		this.finish();
	}

}
