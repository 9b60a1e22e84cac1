package com.zenratro.expert.adapter;

import android.view.View;

import java.util.List;

/**
 * Pager over ready-made page views (video slides).
 */
public class VideoViewPagerAdapter extends ViewPagerAdapter {

	public VideoViewPagerAdapter(List<View> views) {
		super(views);
	}
}
