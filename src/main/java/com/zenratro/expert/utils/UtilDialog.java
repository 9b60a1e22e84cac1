/*
 * Shows an AlertDialog with a title, a message and two buttons, sends the button presses to a
 * QDConfirmListener, and returns the dialog already shown so the caller can dismiss it.
 */
package com.zenratro.expert.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zenratro.expert.listener.QDConfirmListener;

/**
 * 确认对话框
 */
public class UtilDialog {

	/** ok 按钮调 listener.onOk()，cancel 按钮调 listener.onCancel() */
	public static AlertDialog showConfirmDialog(Activity activity, String title, String message,
			String ok, String cancel, final QDConfirmListener listener, boolean cancelable) {
		return new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
				.setCancelable(cancelable)
				.setPositiveButton(ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// listener is used without a null check, so it must not be null.
						listener.onOk();
					}
				}).setNegativeButton(cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onCancel();
					}
				}).show();
	}
}
