/*
 * Shows a grid of strings with position 0 styled as a heading, in bold with no background, while
 * every other cell gets normal text on text_bg. Both branches set the typeface and the background,
 * because a recycled cell may last have shown the heading.
 */
package com.zenratro.expert.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenratro.killer.whale.R;

import java.util.ArrayList;

/**
 * Grid of popular search words. The first entry is the heading ("热门搜素"), shown bold without the
 * word background.
 */
public class HotSearchAdapter extends BaseAdapter {

	private ArrayList<String> mHotSearch;
	private LayoutInflater mInflater;

	public HotSearchAdapter(Context mContext, ArrayList<String> mHotSearch) {
		this.mHotSearch = mHotSearch;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mHotSearch.size();
	}

	@Override
	public String getItem(int position) {
		return mHotSearch.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.hot_search_item, parent, false);
		}
		TextView tv_hot_search = (TextView) convertView.findViewById(R.id.tv_hot_search);
		tv_hot_search.setText(mHotSearch.get(position));
		// Only position 0 is styled as the heading, whatever its text, so the list must keep the
		// heading first.
		if (position == 0) {
			tv_hot_search.setTypeface(Typeface.DEFAULT_BOLD);
			// Resource id 0 clears any background left from a recycled word cell.
			tv_hot_search.setBackgroundResource(0);
		} else {
			tv_hot_search.setTypeface(Typeface.DEFAULT);
			tv_hot_search.setBackgroundResource(R.drawable.text_bg);
		}
		return convertView;
	}
}
