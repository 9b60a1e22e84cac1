/*
 * Shows a bottom sheet with year, month and day wheels that open on today. The year wheel covers
 * the current year and the four after it. Each time the year or month wheel changes, the day wheel
 * is rebuilt with that month's length, and setAdapter pulls a too-large day back to the last day,
 * so getTime always gives a day that exists. Both buttons share the caller's one click listener.
 */
package com.zenratro.expert.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;

import com.zenratro.killer.whale.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * Bottom dialog with year, month and day wheels for the date of a class, starting at today. Sure
 * and cancel (mBtnSureBaby / mBtnCancelBaby) go to the caller's listener, which reads getTime().
 */
public class SelectDataDialog extends Dialog {

	private static final int YEARS = 5;
	private WheelView wv_year;
	private WheelView wv_month;
	private WheelView wv_day;
	private int startYear;
	private View.OnClickListener clickListener;

	public SelectDataDialog(Context context, View.OnClickListener clickListener) {
		super(context, R.style.Dialog_Fullscreen);
		this.setCancelable(true);
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM); // 显示在底部
		window.setWindowAnimations(R.style.mystyle);
		this.clickListener = clickListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_data_dialog);
		Button mBtnSureBaby = (Button) findViewById(R.id.mBtnSureBaby);
		mBtnSureBaby.setOnClickListener(clickListener);
		Button mBtnCancelBaby = (Button) findViewById(R.id.mBtnCancelBaby);
		mBtnCancelBaby.setOnClickListener(clickListener);
		// Called after setContentView, so the sheet spans the screen width and wraps the wheels'
		// height.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		wv_year = (WheelView) findViewById(R.id.year);
		wv_month = (WheelView) findViewById(R.id.month);
		wv_day = (WheelView) findViewById(R.id.day);

		Calendar calendar = Calendar.getInstance();
		startYear = calendar.get(Calendar.YEAR);
		wv_year.setAdapter(new NumericWheelAdapter(startYear, startYear + YEARS - 1));
		wv_year.setLabel("年");
		// Index 0 is startYear, so the year wheel opens on the current year.
		wv_year.setCurrentItem(0);
		wv_month.setAdapter(new NumericWheelAdapter(1, 12));
		wv_month.setCyclic(true);
		wv_month.setLabel("月");
		// Calendar.MONTH is zero-based, the same as the wheel index into an adapter that starts at
		// 1.
		wv_month.setCurrentItem(calendar.get(Calendar.MONTH));
		wv_day.setCyclic(true);
		wv_day.setLabel("日");
		// The day wheel has no adapter until updateDays runs; before that, setCurrentItem would
		// see zero items and return.
		updateDays();
		wv_day.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);

		WheelView.OnWheelChangedListener listener = new WheelView.OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays();
			}
		};
		// The listeners are added last, so the setup calls above do not rebuild the day wheel
		// again.
		wv_year.addChangingListener(listener);
		wv_month.addChangingListener(listener);
	}

	/** 按所选年月设置当月天数 */
	private void updateDays() {
		Calendar c = Calendar.getInstance();
		c.clear();
		// The month wheel index is the zero-based month Calendar expects, e.g. index 1 is
		// February, giving 28 or 29 days for the chosen year.
		c.set(startYear + wv_year.getCurrentItem(), wv_month.getCurrentItem(), 1);
		wv_day.setAdapter(new NumericWheelAdapter(1, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
	}

	/**
	 * 选择的日期，格式 yyyy-MM-dd，例如 2024-03-08
	 */
	public String getTime() {
		// Wheel indexes are zero-based, so one is added to the month and the day; Locale.US keeps
		// the digits ASCII.
		return String.format(Locale.US, "%d-%02d-%02d", startYear + wv_year.getCurrentItem(),
				wv_month.getCurrentItem() + 1, wv_day.getCurrentItem() + 1);
	}
}
