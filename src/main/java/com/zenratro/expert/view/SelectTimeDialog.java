/*
 * Shows a bottom sheet with two wheels, hour 0 to 23 and minute 0 to 59, plus confirm and cancel
 * buttons wired to the caller's listener. onCreate inflates the layout and calls
 * initDateTimePicker, which binds wv_month to the hour wheel and wv_day to the minute wheel;
 * getTime then reads both as a zero-padded "HH:mm" string. getTime needs onCreate to have run,
 * since the wheel fields are null before the first show.
 */
package com.zenratro.expert.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;

import com.zenratro.killer.whale.R;

public class SelectTimeDialog extends Dialog {

	private WheelView wv_day;
	private WheelView wv_month;

	private Button mBtnTimeSure;
	private Button mBtnTimeCancel;
	/**
	 * Never set to true in this class, so getTime always formats the current wheel values; if it
	 * were true, getTime would return an empty string.
	 */
	private boolean hasSelectTime = false;
	private View.OnClickListener clickListener;

	public SelectTimeDialog(Context context, View.OnClickListener clickListener) {
		super(context, R.style.Dialog_Fullscreen);
		this.setCancelable(true);
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
		window.setWindowAnimations(R.style.mystyle); // 添加动画
		this.clickListener = clickListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_time_dialog);
		mBtnTimeSure = (Button) findViewById(R.id.mBtnTimeSure);
		mBtnTimeSure.setOnClickListener(clickListener);
		mBtnTimeCancel = (Button) findViewById(R.id.mBtnTimeCancel);
		mBtnTimeCancel.setOnClickListener(clickListener);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		wv_month = (WheelView) findViewById(R.id.month);// 月份
		wv_day = (WheelView) findViewById(R.id.day);// 天
		
		// Rebinds both wheel fields to the hour and minute views, replacing the views looked up
		// just above.
		initDateTimePicker(0, 0);

	}

	// 时间
	public void initDateTimePicker(int h, int m) {
		// Both wheels always open at item 0; cyclic scrolling wraps 23 back to 0 on the hour wheel
		// and 59 back to 0 on the minute wheel.
		h = 0;
		m = 0;
		wv_month = (WheelView) findViewById(R.id.hour);
		wv_month.setAdapter(new NumericWheelAdapter(0, 23));
		wv_month.setCyclic(true);// 可循环滚动
		wv_month.setLabel("时");// 添加文字
		wv_month.setCurrentItem(h);

		wv_day = (WheelView) findViewById(R.id.minute);
		wv_day.setAdapter(new NumericWheelAdapter(0, 59));
		wv_day.setCyclic(true);
		wv_day.setLabel("分");
		wv_day.setCurrentItem(m);
	}

	public String getTime() {
		StringBuffer sb = new StringBuffer();
		if (!hasSelectTime) {
			// Each part below 10 gets a leading zero. Example: hour 7 and minute 5 give "07:05";
			// hour 14 and minute 30 give "14:30".
			if (wv_month.getCurrentItem() < 10) {
				sb.append("0").append(wv_month.getCurrentItem()).append(":");
				if (wv_day.getCurrentItem() < 10) {
					sb.append("0").append(wv_day.getCurrentItem());
				} else {
					sb.append(wv_day.getCurrentItem());
				}
			} else {
				sb.append(wv_month.getCurrentItem()).append(":");
				if (wv_day.getCurrentItem() < 10) {
					sb.append("0").append(wv_day.getCurrentItem());
				} else {
					sb.append(wv_day.getCurrentItem());
				}
			}
		}
		return sb.toString();
	}
}
