/*
 * Shows and hides one loading dialog per pay dialog. showLoading builds the dialog on first use
 * from the progress-bar layout and the theme, both found by resource name. hideLoading dismisses
 * the dialog and drops it, so the next showLoading builds a fresh one.
 */
package com.ct108.sdk.pay;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.ct108.sdk.common.PackageUtils;

public abstract class BasePayDialog {
	private Dialog dialog;

	// 显示加载进度框
	public synchronized void showLoading(Context context) {
		// A repeated call reuses the existing dialog and only shows it again.
		if (dialog == null) {
			LayoutInflater factory = LayoutInflater.from(context);
			LinearLayout layout = (LinearLayout) factory
					.inflate(PackageUtils.getIdByName(context, "layout",
							"ct108_progressbar"), null);// 得到加载view
			dialog = new Dialog(context, PackageUtils.getIdByName(context,
					"style", "Ct108DialogTheme"));// 创建自定义样式dialog
			dialog.setContentView(layout);// 设置布局

			dialog.setCanceledOnTouchOutside(false);// 点击其他区域不能取消
			Log.d("SHOWDIALOG", dialog.toString());
		}
		dialog.show();
	}

	public synchronized void hideLoading() {
		if (dialog != null) {
			Log.d("SHOWDIALOG", "CLOSE:" + dialog.toString());
			dialog.dismiss();
			dialog = null;
		} else {
			Log.d("SHOWDIALOG", "NULL");
		}
	}
}
