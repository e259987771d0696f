/*
 * Shows the price and product name with one image button per available pay way, and starts payment
 * with whichever way is tapped. Each show() inflates a landscape or portrait layout, fills it from
 * the current PayCenter pay info and wires the buttons. The user can also go back to the quick-pay
 * dialog or switch to card pay. In those cases the isgotootherpaydialog flag, set before closing,
 * stops the dismiss listener from reporting the pay flow as closed.
 */
package com.ct108.sdk.pay.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.ct108.sdk.PayCardInfo;
import com.ct108.sdk.PayUserInfo;
import com.ct108.sdk.common.ConfigReader;
import com.ct108.sdk.common.PackageUtils;
import com.ct108.sdk.pay.Ct108PayActivity;
import com.ct108.sdk.pay.PayCenter;
import com.ct108.sdk.pay.PayDialog;
import com.ct108.sdk.pay.PayHelper;
import com.ct108.sdk.pay.PayInfo;
import com.ct108.sdk.pay.PaySharedPreferences;
import com.ct108.sdk.pay.PayUtility;
import com.ct108.sdk.pay.PayWayInfo;

import java.util.ArrayList;

/**
 *快捷方式和非快捷方式的金额界面
 */
public class DialogCommonPay extends PayDialog implements View.OnClickListener {
	private Dialog dialog;
	private Ct108PayActivity payActivity;
	private PayUserInfo userInfo;
	private boolean isLandScape;
	private ArrayList<PayWayInfo> payWayList;
	private LinearLayout paylayout;
	/**
	 * True when this dialog was opened from the quick-pay dialog; only then is the button back to
	 * quick pay shown.
	 */
	private boolean isQuickPayflag=false;
	/**
	 * Set just before switching dialogs, so the dismiss listener skips PayDialogClosed().
	 */
	private boolean isgotootherpaydialog=false;
	/**
	 * Shared-preferences key read to find the pay way for the quick-pay dialog.
	 */
	public static final String PAYWAY = "PAYWAY";
	public DialogCommonPay(Ct108PayActivity activity,boolean QuickPayflag) {
		payActivity=activity;
		isQuickPayflag=QuickPayflag;
	}

	private void initLayout() {
		// Orientation is read on each show(), so a dialog reopened after rotation picks the
		// matching layout.
		isLandScape = payActivity.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE;
		int id = 0;
		if (isLandScape) {
			id = PackageUtils.getIdByName(payActivity, "layout",
					"ct108_pay_frame");
		} else {
			id = PackageUtils.getIdByName(payActivity, "layout",
					"ct108_pay_frame_v");
		}
		paylayout = (LinearLayout) LayoutInflater.from(payActivity).inflate(id,
				null);
		this.init();
	}

	private void init() {
		PayCenter pc = PayCenter.getInstance();
		// If PayCenter or its pay info is null, nothing is filled in and no button, not even back,
		// gets a listener.
		if (pc != null) {
			PayInfo pi = pc.getPayInfo();
			if (pi != null) {
				this.userInfo = pi.getPayUserInfo();
				if (userInfo != null) {
					PayUtility.setPayUIInfo(payActivity, paylayout, "ctpay_money",
							"￥" + userInfo.price);
					// The product name is read again through PayCenter rather than through pi,
					// from the "Product_Name" entry of the pay data map.
					String productName = PayCenter.getInstance()
							.getPayInfo().getData().get("Product_Name");
					PayUtility.setPayUIInfo(payActivity, paylayout, "ctpay_tb",
							productName);
				}

				payWayList = PayHelper.getPayWayInfo(payActivity);
				// The second row of buttons is shown only in portrait with three or more pay ways;
				// landscape keeps a single row.
				if (payWayList.size() > 2 && !isLandScape) {
					View v = paylayout.findViewById(PackageUtils.getIdByName(payActivity, "id","secondrow"));
					if (v != null) {
						v.setVisibility(View.VISIBLE);
					}
				}

				for (int i = 0; i < payWayList.size(); i++) {
					PayWayInfo info = payWayList.get(i);
					// Button i is found by the id name "payway_" + i, so list order decides button
					// order; for example, the third way goes to "payway_2".
					int id = PackageUtils.getIdByName(payActivity, "id", "payway_"+ i);

					ImageButton ibutton = (ImageButton) paylayout.findViewById(id);
					int drawableid = PackageUtils.getIdByName(payActivity,"drawable",getDrawableString(info.getId()));				
					ibutton.setBackgroundDrawable(payActivity.getResources().getDrawable(drawableid));
					ibutton.setVisibility(View.VISIBLE);
					ibutton.setOnClickListener(this);
				}
				paylayout.findViewById(PackageUtils.getIdByName(payActivity, "id","back")).setOnClickListener(this);
				int id_back=PackageUtils.getIdByName(payActivity, "id","backPay");
				ImageButton backButton=(ImageButton)paylayout.findViewById(id_back);
				// The listener is attached even when the button is gone, since a gone view cannot
				// be tapped.
				if (isQuickPayflag) {
				    backButton.setVisibility(View.VISIBLE);
				}else {
				    backButton.setVisibility(View.GONE);
				}
				backButton.setOnClickListener(this);
				
				if (ConfigReader.getInstance().getshowSwitchToCardPay()) {
					paylayout.findViewById(PackageUtils.getIdByName(payActivity, "id","gotocardpay")).setVisibility(View.VISIBLE);
					paylayout.findViewById(PackageUtils.getIdByName(payActivity, "id","gotocardpay")).setOnClickListener(this);				
				}
			}
		}
	}

	public void show() {
		initLayout();

		dialog = PayUtility.createAlertDialog(payActivity, paylayout);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (!isgotootherpaydialog) {
					payActivity.PayDialogClosed();
				}

			}
		});
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		// Only "payway_0" to "payway_3" are matched, and each starts payment with the list entry
		// at the same index.
		if (PackageUtils.getIdByName(payActivity, "id", "back") == v.getId()) {// 返回
			this.close();
		} else if ((PackageUtils.getIdByName(payActivity, "id", "payway_0") == v
				.getId())) {
			startPay(payWayList.get(0));
		} else if ((PackageUtils.getIdByName(payActivity, "id", "payway_1") == v
				.getId())) {
			startPay(payWayList.get(1));
		} else if ((PackageUtils.getIdByName(payActivity, "id", "payway_2") == v
				.getId())) {
			startPay(payWayList.get(2));
		} else if ((PackageUtils.getIdByName(payActivity, "id", "payway_3") == v
				.getId())) {
			startPay(payWayList.get(3));
		} else if ((PackageUtils.getIdByName(payActivity, "id", "backPay") == v.getId())) {
			switchToDialogQuickPay();
		} else if ((PackageUtils.getIdByName(payActivity, "id", "gotocardpay") == v.getId())) {
			switchToDialogCardPay();
		}
		
	}

	private void switchToDialogQuickPay() {
		isgotootherpaydialog=true;
		this.close();
		// The pay way id comes from shared preferences under PAYWAY, not from this dialog's list.
		int payway = PaySharedPreferences.GetIntgerValue(payActivity,PAYWAY);
		 payActivity.createQuickPayDialog(payway);
	}

	private void switchToDialogCardPay() {
		isgotootherpaydialog=true;
		this.close();
		 payActivity.createCardPayDialog();
	}
	private void startPay(PayWayInfo info) {
		payActivity.setcurrentPayWayInfo(info);
		// The pay way is set on the activity, and its name on this dialog, before startPayWay()
		// runs.
		this.setPayWayName(info.getName());
		startPayWay(payActivity);
	}

	private String getDrawableString(int payway) {

		String s = "";
		// Maps a pay way id to a button drawable name. Ids 1, 2, 3 and 4 each have their own
		// button; any other id yields an empty name.
		switch (payway) {
		case 3:
			s = "ct108_button_up";
			break;
		case 1:
			s = "ct108_button_sms";
			break;
		case 2:
			s = "ct108_button_alipay";
			break;
		case 4:
			s = "ct108_button_wechat";
			break;
		default:
			break;
		}
		return s;
	}

	@Override
	public PayCardInfo getCardInfo() {
		// This dialog collects no card data, so there is none to return.
		return null;
	}

	@Override
	public void close() {
		// Nulling the field makes later close() calls do nothing until show() creates a new
		// dialog.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}

	}

}
