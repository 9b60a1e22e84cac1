/*
 * Draws numbers from a NumericWheelAdapter with the current item in the centre band and its
 * neighbours above and below, all shifted by a pixel offset. Drags and flings feed scrollBy, which
 * adds to the offset and, each time it passes half an item, changes the current item and tells
 * listeners through setCurrentItem. A Scroller drives the fling through computeScroll; after it
 * ends, the offset eases back to zero so the wheel rests on a whole item. A non-cyclic wheel stops
 * at its ends; a cyclic one wraps its indexes.
 */
package com.zenratro.expert.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker wheel. Five items are visible, the current one in the middle between two lines
 * with the label beside it; dragging or flinging turns the wheel and it stops on a whole item.
 * A cyclic wheel runs on from the last item to the first.
 */
public class WheelView extends View {

	public interface OnWheelChangedListener {
		void onChanged(WheelView wheel, int oldValue, int newValue);
	}

	private static final int VISIBLE_ITEMS = 5;
	private NumericWheelAdapter adapter;
	private boolean isCyclic = false;
	private String label;
	private int currentItem = 0;
	/**
	 * Pixel shift of all rows from their resting places, positive downward; scrollBy keeps it
	 * within half an item height either way.
	 */
	private float offset = 0;
	private float lastY;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	private final Scroller scroller;
	private VelocityTracker velocityTracker;
	/**
	 * The Scroller position already applied, so computeScroll feeds only the change since the last
	 * frame.
	 */
	private int lastScrollerY;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().scaledDensity;
		itemPaint.setTextSize(18 * density);
		itemPaint.setColor(Color.GRAY);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		valuePaint.setTextSize(20 * density);
		valuePaint.setColor(Color.BLACK);
		valuePaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(Color.LTGRAY);
		linePaint.setStrokeWidth(2);
		scroller = new Scroller(context);
	}

	public void setAdapter(NumericWheelAdapter adapter) {
		this.adapter = adapter;
		int count = getCount();
		// Keeps the index valid for the new count; e.g. index 30 (day 31) becomes 29 in a 30-day
		// month.
		if (currentItem >= count) {
			currentItem = Math.max(0, count - 1);
		}
		offset = 0;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		int count = getCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			// A cyclic wheel wraps out-of-range indexes; e.g. with 12 items, -1 becomes 11 and 13
			// becomes 1.
			index = ((index % count) + count) % count;
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			// Loops over a copy, so a listener may add listeners during its callback.
			for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int getCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private float getItemHeight() {
		// Each row is twice the centre text size, so all spacing follows valuePaint.
		return valuePaint.getTextSize() * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = (int) (getItemHeight() * VISIBLE_ITEMS) + getPaddingTop() + getPaddingBottom();
		// Twice the width of five centre-size zeros, which leaves room for the number and the
		// label.
		int width = (int) (valuePaint.measureText("00000") * 2) + getPaddingLeft() + getPaddingRight();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		float itemHeight = getItemHeight();
		float centerY = getHeight() / 2f;
		float centerX = getWidth() / 2f;
		canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);
		if (count == 0) {
			return;
		}
		// One extra row is drawn on each side, so a row sliding in at an edge shows while the
		// offset is not zero.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (isCyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			float y = centerY + i * itemHeight + offset;
			Paint paint = i == 0 ? valuePaint : itemPaint;
			// Moves the baseline so the text is centred vertically on y.
			float baseline = y - (paint.descent() + paint.ascent()) / 2;
			canvas.drawText(adapter.getItem(index), centerX, baseline, paint);
			if (i == 0 && label != null) {
				float textWidth = paint.measureText(adapter.getItem(index));
				// The label's centre is half the number's width plus half the label's width plus 4
				// px right of the middle, which leaves a 4 px gap.
				canvas.drawText(label, centerX + textWidth / 2 + paint.measureText(label) / 2 + 4, baseline, paint);
			}
		}
	}

	/** 滚动 dy 像素，每满一项切换当前项 */
	private void scrollBy(float dy) {
		offset += dy;
		float itemHeight = getItemHeight();
		int count = getCount();
		while (offset > itemHeight / 2) {
			// At the first item, a non-cyclic wheel cannot go back, so the offset is capped at
			// half an item.
			if (!isCyclic && currentItem <= 0) {
				offset = Math.min(offset, itemHeight / 2);
				break;
			}
			offset -= itemHeight;
			// Taking one item height off the offset as the item changes keeps rows from jumping;
			// e.g. item height 60 and offset 35 become the previous item with offset -25.
			setCurrentItem(currentItem - 1 < 0 ? count - 1 : currentItem - 1);
		}
		while (offset < -itemHeight / 2) {
			if (!isCyclic && currentItem >= count - 1) {
				offset = Math.max(offset, -itemHeight / 2);
				break;
			}
			offset += itemHeight;
			setCurrentItem(currentItem + 1 >= count ? 0 : currentItem + 1);
		}
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getCount() == 0) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			lastY = event.getY();
			// Keeps scrolling parents from taking over the vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			scrollBy(event.getY() - lastY);
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			int velocity = (int) velocityTracker.getYVelocity();
			velocityTracker.recycle();
			// A null tracker tells computeScroll the finger is up, so settling may begin once the
			// fling ends.
			velocityTracker = null;
			lastScrollerY = 0;
			// Starts at 0 with near-unbounded limits; only the change in Y matters, applied in
			// computeScroll.
			scroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
			invalidate();
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			scrollBy(y - lastScrollerY);
			lastScrollerY = y;
			// Asks for another draw, and so another computeScroll call, until the fling ends.
			postInvalidate();
		} else if (offset != 0 && velocityTracker == null) {
			// 停止后对齐到整项
			offset = Math.abs(offset) < 1 ? 0 : offset * 0.6f;
			postInvalidate();
		}
	}
}
