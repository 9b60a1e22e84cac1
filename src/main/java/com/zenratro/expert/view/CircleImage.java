/*
 * Adds no behaviour: each constructor passes straight to RoundImageView, so this class draws
 * exactly as RoundImageView does, under another name.
 */
package com.zenratro.expert.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Circular avatar image; the same drawing as RoundImageView.
 */
public class CircleImage extends RoundImageView {

	public CircleImage(Context context) {
		super(context);
	}

	public CircleImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
