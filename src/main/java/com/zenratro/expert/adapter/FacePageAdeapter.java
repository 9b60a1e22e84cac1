package com.zenratro.expert.adapter;

import android.view.View;

import java.util.List;

/**
 * Pager over ready-made page views (one grid of emoticons per page).
 */
public class FacePageAdeapter extends ViewPagerAdapter {

	public FacePageAdeapter(List<View> views) {
		super(views);
	}
}
