/*
 * Callback that receives which of a confirm dialog's two buttons was pressed.
 */
package com.zenratro.expert.listener;

/**
 * 确认对话框的两个按钮
 */
public interface QDConfirmListener {

	void onOk();

	void onCancel();
}
