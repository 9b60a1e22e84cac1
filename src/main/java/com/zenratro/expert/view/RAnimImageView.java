/*
 * Draws a round avatar and, while started, a ring over it that repeats every 1.2 seconds, fading
 * from opaque to clear while it grows from 80% to 100% of the avatar's radius. startAnim and
 * stopAnim only flip the flag and redraw; each frame drawn while the flag is set asks for the next
 * one about 40 ms later.
 */
package com.zenratro.expert.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;

/**
 * Round avatar that, while its animation runs, shows a ring pulsing outwards (member holding the
 * microphone).
 */
public class RAnimImageView extends RoundImageView {

	private static final long PERIOD = 1200;
	private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean isRunning = false;
	private long mStartTime;

	public RAnimImageView(Context context) {
		super(context);
		init();
	}

	public RAnimImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RAnimImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mRingPaint.setStyle(Paint.Style.STROKE);
		mRingPaint.setColor(Color.rgb(0x4c, 0xaf, 0x50));
	}

	public void startAnim() {
		if (!isRunning) {
			isRunning = true;
			mStartTime = SystemClock.uptimeMillis();
			invalidate();
		}
	}

	public void stopAnim() {
		if (isRunning) {
			isRunning = false;
			invalidate();
		}
	}

	public boolean isAnimationRunning() {
		return isRunning;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!isRunning) {
			return;
		}
		float radius = getRadius();
		float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		// Phase runs from 0 to 1 in each period; e.g. 1500 ms after start gives 300/1200 = 0.25,
		// so alpha is 191 and the ring radius is 0.85 of the avatar's.
		float phase = ((SystemClock.uptimeMillis() - mStartTime) % PERIOD) / (float) PERIOD;
		float stroke = Math.max(2f, radius * 0.12f);
		mRingPaint.setStrokeWidth(stroke);
		mRingPaint.setAlpha((int) (255 * (1 - phase)));
		// Half the stroke is subtracted so the ring's outer edge stays inside the radius.
		canvas.drawCircle(cx, cy, radius * (0.8f + 0.2f * phase) - stroke / 2, mRingPaint);
		postInvalidateDelayed(40);
	}
}
