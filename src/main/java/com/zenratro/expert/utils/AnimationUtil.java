/*
 * Two static helpers run a 500 ms vertical slide on a layout, using a list's measured height as
 * the distance. They also swap an arrow image and toggle the list's visibility at the animation's
 * start or end. The list's height is read when each call starts, so an unmeasured list (height 0)
 * gives a slide that does not move.
 */
package com.zenratro.expert.utils;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenratro.killer.whale.R;

public class AnimationUtil {
	private static final String TAG = AnimationUtil.class.getSimpleName();

	/**
	 * Slides view from its place down by the list's height. For example, a list measured at 600 px
	 * moves the layout 0 → 600 px over 500 ms. The list is hidden only after the motion ends, so
	 * it stays visible while it slides.
	 */
	public static void moveToViewBottom(final RelativeLayout view,final ImageView imageView ,final RecyclerView rv_lists) {
		TranslateAnimation mHiddenAction = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
				Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, rv_lists.getMeasuredHeight());
		mHiddenAction.setDuration(500);
		mHiddenAction.setAnimationListener(new TranslateAnimation.AnimationListener() {
			public void onAnimationEnd(Animation arg0) {
				imageView.setImageResource(R.drawable.ex_up_image);
				// GONE rather than INVISIBLE, so the list stops taking layout space once
				// collapsed.
				rv_lists.setVisibility(View.GONE);
			}

			public void onAnimationRepeat(Animation animation) {

			}

			public void onAnimationStart(Animation animation) {

			}
		});
		view.startAnimation(mHiddenAction);
	}

	/**
	 * Reverse of moveToViewBottom: the layout starts offset down by the list's height and slides
	 * back to offset 0.
	 */
	public static void moveToViewLocation(final RelativeLayout view,final ImageView imageView ,final RecyclerView rv_lists) {
		TranslateAnimation mHiddenAction = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
				Animation.ABSOLUTE, rv_lists.getMeasuredHeight(), Animation.ABSOLUTE, 0.0f);
		mHiddenAction.setDuration(500);
		mHiddenAction.setAnimationListener(new TranslateAnimation.AnimationListener() {
			public void onAnimationEnd(Animation arg0) {
				imageView.setImageResource(R.drawable.ex_down_image);
				rv_lists.setVisibility(View.VISIBLE);
			}

			public void onAnimationRepeat(Animation animation) {

			}

			public void onAnimationStart(Animation animation) {
				// Made visible at start, not just at end, so the list is shown while it slides in;
				// the end callback repeats it.
				rv_lists.setVisibility(View.VISIBLE);
			}
		});
		view.startAnimation(mHiddenAction);
	}
}
