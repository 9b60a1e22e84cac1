/*
 * Keeps a loading animation tied to whether the view can be seen. Attaching, visibility changes
 * and setImageDrawable all run updateAnimation, which starts or stops an Animatable image or, with
 * no image, asks for a redraw. With no image, onDraw paints the spokes from the clock and re-posts
 * itself every 80 ms while shown, so the spoke loop keeps no state beyond the paint.
 */
package com.zenratro.expert.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * Loading view. It animates while it is shown: an animated drawable (src) is started, and with no
 * drawable a ring of spokes turns. Callers show and hide it with setVisibility.
 */
public class ZenratroImageView extends ImageView {

	/**
	 * This is also the number of animation steps per turn: at one step each 80 ms, a full cycle
	 * takes 12 × 80 = 960 ms.
	 */
	private static final int SPOKES = 12;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ZenratroImageView(Context context) {
		super(context);
		init();
	}

	public ZenratroImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ZenratroImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Fixed opaque RGB colour; onDraw later changes only its alpha, per spoke.
		mPaint.setColor(Color.rgb(0x4c, 0xaf, 0x50));
		mPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		updateAnimation();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		Drawable d = getDrawable();
		if (d instanceof Animatable) {
			((Animatable) d).stop();
		}
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		updateAnimation();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		updateAnimation();
	}

	/**
	 * Nothing here stops the spoke loop. It ends because onDraw stops posting once isShown is
	 * false.
	 */
	private void updateAnimation() {
		Drawable d = getDrawable();
		if (d instanceof Animatable) {
			if (isShown()) {
				((Animatable) d).start();
			} else {
				((Animatable) d).stop();
			}
		} else if (isShown()) {
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A set drawable, animated or not, is drawn by ImageView and no spokes are painted.
		if (getDrawable() != null) {
			super.onDraw(canvas);
			return;
		}
		int w = getWidth(), h = getHeight();
		float r = Math.min(w, h) / 2f;
		// A zero-sized view draws nothing and posts no redraw, so the loop resumes only on a later
		// invalidate, such as one from updateAnimation.
		if (r <= 0) {
			return;
		}
		// The step comes from the clock, not a counter, so missed frames skip ahead instead of
		// slowing the turn. For example, uptime 1000 ms gives 1000 / 80 = 12, and 12 % 12 = 0.
		int step = (int) ((SystemClock.uptimeMillis() / 80) % SPOKES);
		// The stroke scales with size but never drops below 2 px. A 48 px view gives r = 24 and
		// width 4, with spokes running from 12 to 21.6 px out from the centre.
		mPaint.setStrokeWidth(Math.max(2f, r / 6));
		canvas.save();
		canvas.translate(w / 2f, h / 2f);
		for (int i = 0; i < SPOKES; i++) {
			// 当前位置最亮，往后逐渐变淡
			int age = (step - i + SPOKES) % SPOKES;
			// Alpha falls by age × 200 / 12 in integer maths: age 0 gives 255, age 1 gives 239,
			// and age 11 gives 255 − 183 = 72, so no spoke is ever fully transparent.
			mPaint.setAlpha(255 - age * 200 / SPOKES);
			canvas.drawLine(0, -r * 0.5f, 0, -r * 0.9f, mPaint);
			// Rotating after each line places spoke i at i × 30 degrees. The restore below undoes
			// the translate and all twelve rotations.
			canvas.rotate(360f / SPOKES);
		}
		canvas.restore();
		if (isShown()) {
			// Schedules the next frame one step later. Once the view is hidden or detached,
			// isShown turns false and the loop stops by itself.
			postInvalidateDelayed(80);
		}
	}
}
