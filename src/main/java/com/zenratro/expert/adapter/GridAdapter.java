/*
 * Feeds a grid from a list of Baby entries, one cell per entry in list order. getView reuses
 * recycled cells through a ViewHolder kept as the view's tag, then picks the cell's look from the
 * entry. A null or empty birthday gives the add image with the age text hidden; otherwise it shows
 * a gender image and the age from CalendarUtils.getAge. The list is held as given, not copied, so
 * changes to it show only after notifyDataSetChanged.
 */
package com.zenratro.expert.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenratro.expert.data.Baby;
import com.zenratro.expert.utils.CalendarUtils;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.killer.whale.R;

import java.util.ArrayList;

/**
 * Babies being entered: each shows a gender icon and its age; an entry without a birthday is the
 * "add a baby" cell.
 */
public class GridAdapter extends BaseAdapter {

	private ArrayList<Baby> babies;
	private LayoutInflater inflater;

	public GridAdapter(ArrayList<Baby> babies, Context mContext) {
		this.babies = babies;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return babies.size();
	}

	@Override
	public Baby getItem(int position) {
		return babies.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The layout is inflated only when no recycled view is passed in, so each cell looks up
		// its two children once and keeps them in the holder.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.gridview_item, parent, false);
			holder = new ViewHolder();
			holder.mCircleImage = (ImageView) convertView.findViewById(R.id.mCircleImage);
			holder.mTVBirth = (TextView) convertView.findViewById(R.id.mTVBirth);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Baby mBaby = babies.get(position);
		if (StringUtils.isNullOrEmpty(mBaby.birthday)) {
			holder.mCircleImage.setImageResource(R.drawable.add_baby);
			// INVISIBLE rather than GONE keeps the text's space in the layout.
			holder.mTVBirth.setVisibility(View.INVISIBLE);
		} else {
			// Gender "2" selects nvkaola; any other value, including null, selects nankaola,
			// because "2".equals(null) returns false instead of throwing.
			holder.mCircleImage.setImageResource("2".equals(mBaby.gender) ? R.drawable.nvkaola : R.drawable.nankaola);
			// Visibility is reset here because a recycled cell may come from an add cell, where
			// the text was hidden.
			holder.mTVBirth.setVisibility(View.VISIBLE);
			holder.mTVBirth.setText(CalendarUtils.getAge(mBaby.birthday));
		}
		return convertView;
	}

	class ViewHolder {
		ImageView mCircleImage;
		TextView mTVBirth;
	}
}
