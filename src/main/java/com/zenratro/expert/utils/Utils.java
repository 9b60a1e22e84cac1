/*
 * Two helpers: a spinner dialog that blocks input until dismissed, and a check for whether a
 * package is installed.
 */
package com.zenratro.expert.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * 进度框、已安装应用的判断
 */
public class Utils {

	/** 显示一个不可取消的转圈进度框，由调用方 dismiss */
	public static Dialog showProcessDialog(Context context) {
		Dialog dialog = new Dialog(context);
		// Window features must be requested before setContentView, so this call comes first.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(new ProgressBar(context));
		// The back key cannot close it, so the caller owns the dismiss.
		dialog.setCancelable(false);
		dialog.show();
		return dialog;
	}

	/** 包名为 packageName 的应用是否已安装 */
	public static boolean isAvilible(Context context, String packageName) {
		try {
			// An unknown package throws NameNotFoundException, and that exception is the
			// not-installed signal.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
