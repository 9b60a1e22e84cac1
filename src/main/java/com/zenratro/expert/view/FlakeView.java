/*
 * Animates falling, spinning sprites over the whole view. addFlakes loads and scales one picture
 * and adds that many flakes sharing it; each flake gets its random start place, speed and spin on
 * the first frame after it is added, once the view's size is known. onDraw moves every flake by
 * the real time since the previous frame and asks for the next frame about 30 ms later, so drawing
 * stops by itself once the list is empty.
 */
package com.zenratro.expert.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.View;

import com.zenratro.killer.whale.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Full-size overlay of leaves falling from the top, each turning slowly. addFlakes drops more
 * leaves drawn with the picture at the given local path (the app's leaf picture if it cannot be
 * read); subtractFlakes takes leaves away again.
 */
public class FlakeView extends View {

	private final List<Flake> mFlakes = new ArrayList<Flake>();
	private final Random mRandom = new Random();
	private final Matrix mMatrix = new Matrix();
	/**
	 * Time of the previous frame; 0 means the next frame moves nothing and only starts the clock.
	 */
	private long mLastTime;

	public FlakeView(Context context) {
		super(context);
	}

	public void addFlakes(int quantity, String imagePath) {
		Bitmap bitmap = loadLeaf(imagePath);
		if (bitmap == null) {
			return;
		}
		for (int i = 0; i < quantity; i++) {
			mFlakes.add(new Flake(bitmap));
		}
		// Resetting the clock stops the first new frame from moving flakes by all the time that
		// passed while nothing was drawn.
		mLastTime = 0;
		invalidate();
	}

	public void subtractFlakes(int quantity) {
		for (int i = 0; i < quantity && !mFlakes.isEmpty(); i++) {
			// Removes the most recently added flakes first; asking for more than exist just
			// empties the list.
			mFlakes.remove(mFlakes.size() - 1);
		}
		invalidate();
	}

	private Bitmap loadLeaf(String imagePath) {
		Bitmap source = null;
		if (imagePath != null) {
			source = BitmapFactory.decodeFile(imagePath);
		}
		if (source == null) {
			source = BitmapFactory.decodeResource(getResources(), R.drawable.yezi);
		}
		if (source == null) {
			return null;
		}
		// The longest side becomes a tenth of the screen width, at least 24 px; e.g. 1080 px wide
		// gives 108, so a 300x200 picture scales by 0.36 to 108x72.
		int size = Math.max(24, getResources().getDisplayMetrics().widthPixels / 10);
		float scale = (float) size / Math.max(source.getWidth(), source.getHeight());
		return Bitmap.createScaledBitmap(source, Math.max(1, (int) (source.getWidth() * scale)),
				Math.max(1, (int) (source.getHeight() * scale)), true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mFlakes.isEmpty() || getWidth() == 0) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		float seconds = mLastTime == 0 ? 0 : (now - mLastTime) / 1000f;
		mLastTime = now;
		for (Flake flake : mFlakes) {
			if (!flake.placed) {
				flake.x = mRandom.nextFloat() * (getWidth() - flake.bitmap.getWidth());
				flake.y = -flake.bitmap.getHeight() - mRandom.nextFloat() * getHeight();
				// Each flake falls the full height in 3 to 6 seconds and turns at -90 to +90
				// degrees per second.
				flake.speed = getHeight() / (3f + mRandom.nextFloat() * 3f);
				flake.rotationSpeed = mRandom.nextFloat() * 180 - 90;
				flake.placed = true;
			}
			flake.y += flake.speed * seconds;
			flake.rotation += flake.rotationSpeed * seconds;
			if (flake.y > getHeight()) {
				// 落到底部后从顶部重新落下
				flake.y = -flake.bitmap.getHeight();
				flake.x = mRandom.nextFloat() * (getWidth() - flake.bitmap.getWidth());
			}
			// Rotates about the bitmap's centre: the centre is moved to the origin, rotated, then
			// moved to the flake's position.
			mMatrix.setTranslate(-flake.bitmap.getWidth() / 2f, -flake.bitmap.getHeight() / 2f);
			mMatrix.postRotate(flake.rotation);
			mMatrix.postTranslate(flake.x + flake.bitmap.getWidth() / 2f, flake.y + flake.bitmap.getHeight() / 2f);
			canvas.drawBitmap(flake.bitmap, mMatrix, null);
		}
		postInvalidateDelayed(30);
	}

	private static class Flake {
		final Bitmap bitmap;
		boolean placed;
		float x, y, speed, rotation, rotationSpeed;

		Flake(Bitmap bitmap) {
			this.bitmap = bitmap;
		}
	}
}
