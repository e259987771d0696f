/*
 * Small UI helpers that build a themed dialog whose outside touches do not close it, and set text
 * on a view looked up by resource name.
 */
package com.ct108.sdk.pay;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ct108.sdk.common.PackageUtils;

public class PayUtility {
	
	public static Dialog createAlertDialog(Context context, View contentView) {

    	int style = PackageUtils.getIdByName(context, "style", "Ct108DialogTheme");

    	Dialog dlg = new Dialog(context, style);

    	dlg.setContentView(contentView);

        // 点击对话框外部不关闭
        dlg.setCanceledOnTouchOutside(false);

        return dlg;
    }

	public static void setPayUIInfo(Context context, View view, String idValues, String stringValue) {
        // A found view that is not a TextView throws on the cast; when no view is found, the text
        // is skipped.
        int vId = PackageUtils.getIdByName(context, "id", idValues);
        TextView v = (TextView) view.findViewById(vId);
        if (v != null) {
        	v.setText(stringValue);
        }
    }

}
