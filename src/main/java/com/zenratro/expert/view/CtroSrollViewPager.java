/*
 * Lets a pager's swiping be switched off: while the flag is false, both touch entry points report
 * every event as unused, so the pager neither takes touches from its children nor pages on drags.
 */
package com.zenratro.expert.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be switched off (a carousel with a single picture).
 */
public class CtroSrollViewPager extends ViewPager {

	/**
	 * Starts true, so the view acts as a plain ViewPager until setScrollable(false) is called.
	 */
	private boolean scrollable = true;

	public CtroSrollViewPager(Context context) {
		super(context);
	}

	public CtroSrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return scrollable && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return scrollable && super.onTouchEvent(ev);
	}
}
