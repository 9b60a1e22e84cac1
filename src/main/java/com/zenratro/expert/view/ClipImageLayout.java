/*
 * Stacks two full-size children: an image view the user drags and pinches through a matrix, and on
 * top a border view that darkens everything outside the crop square. Both views take the square
 * from frame(), so they line up only while they hold the same padding, and setHorizontalPadding
 * sets both together. The image view's scale stays between a minimum, at which the picture just
 * covers the square, and four times that minimum. After each gesture the image is pushed back so
 * the square never shows empty area.
 */
package com.zenratro.expert.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Avatar cropper: the picture can be moved and pinch-zoomed under a square frame whose sides keep
 * horizontalPadding from the left and right edges; clip() returns the framed square.
 */
public class ClipImageLayout extends RelativeLayout {

	private ClipZoomImageView mZoomImageView;
	private ClipBorderView mClipBorderView;

	public ClipImageLayout(Context context) {
		this(context, null);
	}

	public ClipImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mZoomImageView = new ClipZoomImageView(context);
		mClipBorderView = new ClipBorderView(context);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(mZoomImageView, lp);
		addView(mClipBorderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// The default padding is 20dp, so density 3.0 gives 60 px.
		setHorizontalPadding((int) (20 * getResources().getDisplayMetrics().density));
	}

	public void setImageBitmap(Bitmap bitmap) {
		mZoomImageView.setImageBitmap(bitmap);
	}

	public void setHorizontalPadding(int horizontalPadding) {
		mZoomImageView.mHorizontalPadding = horizontalPadding;
		// Setting mNeedInit forces the fitting matrix to be rebuilt at the next layout, because
		// the minimum scale depends on the square's side.
		mZoomImageView.mNeedInit = true;
		mZoomImageView.requestLayout();
		mClipBorderView.mHorizontalPadding = horizontalPadding;
		mClipBorderView.invalidate();
	}

	/** 裁剪框内的正方形图片 */
	public Bitmap clip() {
		return mZoomImageView.clip();
	}

	/**
	 * The side is the width less padding on both sides, centred vertically; a 1080x1920 view with
	 * padding 60 gives side 960, top 480 and the square (60, 480, 1020, 1440).
	 */
	private static RectF frame(View v, int horizontalPadding) {
		float side = v.getWidth() - 2 * horizontalPadding;
		float top = (v.getHeight() - side) / 2;
		return new RectF(horizontalPadding, top, horizontalPadding + side, top + side);
	}

	/** 可拖动、缩放的图片；图片始终覆盖整个裁剪框 */
	private static class ClipZoomImageView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener {
		/**
		 * The single transform of the image; every gesture edits it, then applies it with
		 * setImageMatrix.
		 */
		private final Matrix mMatrix = new Matrix();
		private final ScaleGestureDetector mScaleDetector;
		private float mLastX, mLastY;
		/**
		 * Used to re-anchor when fingers are added or lifted.
		 */
		private int mLastPointerCount;
		private float mMinScale = 1f;
		boolean mNeedInit = true;
		int mHorizontalPadding;

		ClipZoomImageView(Context context) {
			super(context);
			// MATRIX scale type is required for setImageMatrix to take effect.
			setScaleType(ScaleType.MATRIX);
			mScaleDetector = new ScaleGestureDetector(context, this);
		}

		@Override
		public void setImageBitmap(Bitmap bm) {
			super.setImageBitmap(bm);
			// A new bitmap always refits, even if the user had zoomed the previous one.
			mNeedInit = true;
			initMatrix();
		}

		@Override
		protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
			super.onLayout(changed, left, top, right, bottom);
			// Only a changed size forces a refit; other layouts keep the user's pan and zoom
			// because initMatrix returns early.
			if (changed) {
				mNeedInit = true;
			}
			initMatrix();
		}

		private void initMatrix() {
			Drawable d = getDrawable();
			// Waits until there is both a drawable and a measured width; because it is called from
			// setImageBitmap and from onLayout, whichever comes last does the fit.
			if (!mNeedInit || d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0) {
				return;
			}
			int dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
			float side = getWidth() - 2 * mHorizontalPadding;
			// Taking the larger ratio makes the shorter image side equal the square's side, so the
			// picture covers it. With side 960 and a 2000x1000 image, max(0.48, 0.96) = 0.96
			// scales it to 1920x960.
			mMinScale = Math.max(side / dw, side / dh);
			mMatrix.reset();
			mMatrix.postScale(mMinScale, mMinScale);
			// Centres the scaled image in the view, which is also where the square sits, so the
			// image starts centred over the square.
			mMatrix.postTranslate((getWidth() - dw * mMinScale) / 2, (getHeight() - dh * mMinScale) / 2);
			setImageMatrix(mMatrix);
			mNeedInit = false;
		}

		private float getScale() {
			float[] values = new float[9];
			mMatrix.getValues(values);
			// MSCALE_X is the scale because only uniform scales and translations are ever applied.
			return values[Matrix.MSCALE_X];
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			if (getDrawable() == null) {
				return true;
			}
			float scale = getScale();
			float factor = detector.getScaleFactor();
			// Clamps the resulting scale to [min, 4 * min]. With min 0.96, scale 3.5 and factor
			// 1.2, the product 4.2 exceeds 3.84, so the factor becomes 3.84 / 3.5, about 1.097.
			if (scale * factor < mMinScale) {
				factor = mMinScale / scale;
			} else if (scale * factor > mMinScale * 4) {
				factor = mMinScale * 4 / scale;
			}
			// Scales about the pinch focus; checkBorder then pulls the edges back and applies the
			// matrix.
			mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
			checkBorder();
			return true;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// The scale detector sees every event first, so a two-finger move can pinch and pan at
			// once.
			mScaleDetector.onTouchEvent(event);
			float x = 0, y = 0;
			int count = event.getPointerCount();
			// Uses the centroid of all pointers, so a two-finger drag pans by the movement of
			// their midpoint.
			for (int i = 0; i < count; i++) {
				x += event.getX(i);
				y += event.getY(i);
			}
			x /= count;
			y /= count;
			// When the finger count changes, the anchor is reset so the jump in the centroid is
			// not taken as a pan.
			if (count != mLastPointerCount) {
				mLastX = x;
				mLastY = y;
			}
			mLastPointerCount = count;
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				if (getDrawable() != null) {
					mMatrix.postTranslate(x - mLastX, y - mLastY);
					checkBorder();
				}
				mLastX = x;
				mLastY = y;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Resetting to 0 makes the first event of the next gesture re-anchor.
				mLastPointerCount = 0;
				break;
			default:
				break;
			}
			// Returning true keeps the rest of the gesture coming to this view.
			return true;
		}

		/** 移动后保证裁剪框内没有空白 */
		private void checkBorder() {
			Drawable d = getDrawable();
			RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			// Maps the drawable's bounds through the matrix to get its on-screen rectangle.
			mMatrix.mapRect(rect);
			RectF frame = frame(this, mHorizontalPadding);
			float dx = 0, dy = 0;
			// Each axis is corrected on at most one side. Since the scale is at least the minimum,
			// the image is never smaller than the square, so one shift is enough. A left edge at
			// 100 with frame.left at 60 gives dx = -40.
			if (rect.left > frame.left) {
				dx = frame.left - rect.left;
			} else if (rect.right < frame.right) {
				dx = frame.right - rect.right;
			}
			if (rect.top > frame.top) {
				dy = frame.top - rect.top;
			} else if (rect.bottom < frame.bottom) {
				dy = frame.bottom - rect.bottom;
			}
			mMatrix.postTranslate(dx, dy);
			setImageMatrix(mMatrix);
		}

		Bitmap clip() {
			// Renders this view with its current matrix into a full-size ARGB bitmap; the border
			// view is a sibling, so its overlay is not in this bitmap.
			Bitmap whole = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
			draw(new Canvas(whole));
			RectF frame = frame(this, mHorizontalPadding);
			// The float edges of the square are truncated to whole pixels.
			return Bitmap.createBitmap(whole, (int) frame.left, (int) frame.top, (int) frame.width(), (int) frame.height());
		}
	}

	/** 裁剪框：框外半透明遮罩，框线为白色 */
	private static class ClipBorderView extends View {
		private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		int mHorizontalPadding;

		ClipBorderView(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// The darkening is four strips above, below, left and right of the square, so the
			// square itself is left untouched.
			RectF frame = frame(this, mHorizontalPadding);
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(Color.parseColor("#aa000000"));
			canvas.drawRect(0, 0, getWidth(), frame.top, mPaint);
			canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), mPaint);
			canvas.drawRect(0, frame.top, frame.left, frame.bottom, mPaint);
			canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, mPaint);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setColor(Color.WHITE);
			// The 2 px stroke is centred on the square's edge.
			mPaint.setStrokeWidth(2);
			canvas.drawRect(frame, mPaint);
		}
	}
}
