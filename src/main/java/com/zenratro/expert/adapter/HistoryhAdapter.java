/*
 * Lists search words from a string list, one row per entry, in one of two modes chosen by
 * setHistory. In history mode the last row is centred and gray, and every other row is
 * left-aligned in ds696969. Gravity and color are set on every bind, because a recycled row would
 * otherwise keep the style of the row it last showed.
 */
package com.zenratro.expert.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenratro.killer.whale.R;

import java.util.ArrayList;

/**
 * Search words under the search box: stored history (setHistory(true), the last row being the
 * "清除历史记录" entry, centred and grey) or suggestions for the text typed (setHistory(false)).
 */
public class HistoryhAdapter extends BaseAdapter {

	private ArrayList<String> mData;
	private LayoutInflater mInflater;
	/**
	 * Starts in history mode, so the last row gets the clear-row style until setHistory(false) is
	 * called.
	 */
	private boolean isHistory = true;

	public HistoryhAdapter(Context mContext, ArrayList<String> mData) {
		this.mData = mData;
		mInflater = LayoutInflater.from(mContext);
	}

	/**
	 * Only rows drawn afterwards change; call notifyDataSetChanged to restyle rows already
	 * visible.
	 */
	public void setHistory(boolean isHistory) {
		this.isHistory = isHistory;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public String getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.history_item, parent, false);
		}
		TextView tv_history = (TextView) convertView.findViewById(R.id.tv_history);
		tv_history.setText(mData.get(position));
		// With 3 entries in history mode only position 2 is the clear row; in suggestion mode no
		// row is.
		boolean clearRow = isHistory && position == mData.size() - 1;
		tv_history.setGravity(clearRow ? Gravity.CENTER : Gravity.CENTER_VERTICAL | Gravity.LEFT);
		tv_history.setTextColor(convertView.getResources().getColor(clearRow ? R.color.gray : R.color.ds696969));
		return convertView;
	}
}
