/*
 * Offers one-tap payment with the single pay way whose id is passed to the constructor, showing
 * its icon, price and product name. show() inflates the layout, and init() looks the way up in
 * PayHelper's list. The buttons are wired and initsucceed is set only when that way is found and
 * pay info exists. If init fails, show() opens the dialog and immediately hands over to the common
 * pay dialog; the "more pay ways" button does the same on request. The isgotocommonpaydialog flag,
 * set before closing, stops that hand-over from reporting the pay flow as closed.
 */
package com.ct108.sdk.pay.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ct108.sdk.PayCardInfo;
import com.ct108.sdk.PayUserInfo;
import com.ct108.sdk.common.PackageUtils;
import com.ct108.sdk.pay.Ct108PayActivity;
import com.ct108.sdk.pay.PayCenter;
import com.ct108.sdk.pay.PayDialog;
import com.ct108.sdk.pay.PayHelper;
import com.ct108.sdk.pay.PayInfo;
import com.ct108.sdk.pay.PayUtility;
import com.ct108.sdk.pay.PayWayInfo;

import java.util.ArrayList;

/**
 *快捷支付界面
 */
public class DialogQuickPay extends PayDialog implements View.OnClickListener {
	   private Dialog dialog;
	   private Ct108PayActivity payActivity;    
	   private LinearLayout paylayout;
	   private PayUserInfo userInfo;
	   /**
	    * The entry from the pay way list whose id equals payway; null until init() finds one.
	    */
	   private PayWayInfo quickpaywayinfo;
	   private boolean isgotocommonpaydialog=false;
	   /**
	    * Stays false if the pay way is missing or if PayCenter or its pay info is null.
	    */
	   private boolean initsucceed=false;
	   private int payway;
	   public DialogQuickPay(Ct108PayActivity activity,int payway)
	    {
	    	payActivity = activity;
	    	this.payway=payway;
	    }
	  
	   private void initLayout() {
			int id = PackageUtils.getIdByName(payActivity, "layout",
					"ct108_quick_pay_frame");

			paylayout = (LinearLayout) LayoutInflater.from(payActivity).inflate(id,
					null);
			this.init();
		}

		private void init() {
			ArrayList<PayWayInfo> payWayList = PayHelper.getPayWayInfo(payActivity);
			// The loop does not stop at the first match, so with duplicate ids the last one wins.
			for (int i = 0; i < payWayList.size(); i++) {
				PayWayInfo info = payWayList.get(i);
				if (info.getId() == payway) {
					quickpaywayinfo=info;
				}
			}
		
			if (quickpaywayinfo != null) {
				PayCenter pc=PayCenter.getInstance();
				if (pc != null) {
					PayInfo pi=pc.getPayInfo();
					if (pi!= null) {
						this.userInfo = pi.getPayUserInfo();
						// A null userInfo only skips the price and product name; init still counts
						// as succeeded.
						if (userInfo != null) {
							PayUtility.setPayUIInfo(payActivity, paylayout, "ctpay_money", "￥"+userInfo.price);
							String productName = PayCenter.getInstance().getPayInfo().getData().get("Product_Name");
							PayUtility.setPayUIInfo(payActivity, paylayout, "ctpay_tb", productName);
						}
						ImageView img=(ImageView)paylayout.findViewById(PackageUtils.getIdByName(payActivity,  "id", "payicon"));
						// The icon name is built from the pay way id; for example, payway 2 gives
						// "ct108_payicon_2".
						int drawableid = PackageUtils.getIdByName(payActivity,"drawable","ct108_payicon_"+payway);
						img.setBackgroundDrawable(payActivity.getResources().getDrawable(drawableid));
						PayUtility.setPayUIInfo(payActivity, paylayout, "paybuttontext", quickpaywayinfo.getName()+"支付");
						paylayout.findViewById(PackageUtils.getIdByName(payActivity, "id","back")).setOnClickListener(this);
						paylayout.findViewById(PackageUtils.getIdByName(payActivity, "id","paynow")).setOnClickListener(this);
						paylayout.findViewById(PackageUtils.getIdByName(payActivity, "id","more_payways")).setOnClickListener(this);
						initsucceed=true;
					}
				}
			}
		}
	    
	    public void show()
	    {
	    	initLayout();
	        dialog = PayUtility.createAlertDialog(payActivity, paylayout);    	
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (!isgotocommonpaydialog) {
					    payActivity.PayDialogClosed();	
					}
				}
			});
	       	
	       	dialog.show();	
	       	// Passing false hides the back-to-quick-pay button in the common dialog, since this
	       	// dialog could not be set up to return to.
	       	if(!initsucceed){switchToDialogCommonPay(false);}
	    }
	    @Override
	    public void onClick(View v) {
	    	if(PackageUtils.getIdByName(payActivity, "id", "back")==v.getId())
	    	{
	    	    this.close();
	    	}
	    	else if(PackageUtils.getIdByName(payActivity, "id", "more_payways")==v.getId())
	    	{
	    		// Passing true lets the common dialog offer a way back to this quick-pay screen.
	    		switchToDialogCommonPay(true);
	    	}
	    	else if(PackageUtils.getIdByName(payActivity, "id", "paynow")==v.getId())
	    	{
	    	    // paynow gets a listener only after init succeeds, so quickpaywayinfo is always
	    	    // set when this runs.
	    	    startPay();
	    	}
	    }
	    
	    private void startPay()
	     {
	        payActivity.setcurrentPayWayInfo(quickpaywayinfo);
	        this.setPayWayName(quickpaywayinfo.getName());
	        startPayWay(payActivity);
	     }
	    
	    public void switchToDialogCommonPay(boolean QuickPayflag)
	     {
	    	// Set before close() so the dismiss listener does not call PayDialogClosed() during
	    	// the switch.
	    	isgotocommonpaydialog=true;
	    	this.close();    		
	    	payActivity.createCommonPayDialog(QuickPayflag);
	     }
	
	    @Override
	    public PayCardInfo getCardInfo()
	    {
	    	// There are no card fields here, so no card info is returned.
	    	return null;
	    }
	    
	    @Override
	    public void close() {
	        if(dialog!=null)
	    	{
	    		dialog.dismiss();
	    		dialog=null;	
	    	}
	    	
	    }
		
}
