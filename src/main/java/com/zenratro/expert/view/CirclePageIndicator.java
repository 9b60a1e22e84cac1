/*
 * Draws one dot per adapter page of the attached ViewPager, centred in the view, with the current
 * page's dot in the darker paint. The view registers itself as the pager's page-change listener.
 * It stores the selected page and redraws, then forwards every callback to an optional second
 * listener. The page count is read from the adapter on each measure and draw.
 */
package com.zenratro.expert.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of dots under a ViewPager, one per page, the current page filled. Page changes are passed on
 * to the listener set with setOnPageChangeListener.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

	private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrentPage;
	private float mRadius;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The radius is 3dp, so density 2.0 gives 6 px.
		mRadius = 3 * getResources().getDisplayMetrics().density;
		mFillPaint.setColor(Color.rgb(0x66, 0x66, 0x66));
		mPagePaint.setColor(Color.rgb(0xcc, 0xcc, 0xcc));
	}

	public void setViewPager(ViewPager view) {
		// Detaches from the old pager so it stops updating this view.
		if (mViewPager != null) {
			mViewPager.removeOnPageChangeListener(this);
		}
		mViewPager = view;
		mViewPager.addOnPageChangeListener(this);
		mCurrentPage = view.getCurrentItem();
		// requestLayout is needed because a new pager can change the dot count and therefore the
		// width.
		requestLayout();
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	private int getCount() {
		// With no pager or no adapter the count is 0, and onDraw draws nothing.
		if (mViewPager == null || mViewPager.getAdapter() == null) {
			return 0;
		}
		return mViewPager.getAdapter().getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getCount();
		// The width fits count dots of diameter 2r plus count-1 gaps of 2r, plus 1 px; with 3
		// pages and r = 6 that is 36 + 24 + 1 = 61 px, plus padding.
		int w = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * mRadius + (count - 1) * mRadius * 2 + 1);
		int h = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + 1);
		// resolveSize lets an exact or at-most spec from the parent override the desired size.
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		if (count == 0) {
			return;
		}
		// Dot centres are 4r apart, leaving a 2r gap. With width 100, 3 dots and r = 6, the
		// spacing is 24 and the total is 48, so startX is 26 and the dots sit at 26, 50 and 74.
		float spacing = mRadius * 4;
		float total = (count - 1) * spacing;
		float startX = getWidth() / 2f - total / 2f;
		float cy = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(startX + i * spacing, cy, mRadius, i == mCurrentPage ? mFillPaint : mPagePaint);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// The page is stored before invalidate so the redraw highlights it.
		mCurrentPage = position;
		invalidate();
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
