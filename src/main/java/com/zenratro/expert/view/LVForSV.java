package com.zenratro.expert.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * ListView for use inside a ScrollView: it measures to the full height of all its rows.
 */
public class LVForSV extends ListView {

	public LVForSV(Context context) {
		super(context);
	}

	public LVForSV(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LVForSV(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));
	}
}
