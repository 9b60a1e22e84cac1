/*
 * Fills a grid with one cell per Baby, showing a gender icon and an age text that
 * CalendarUtils.getAge derives from the birthday. Cells are recycled through a ViewHolder stored
 * as the view's tag, so lookups happen only when a cell is first inflated.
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
import com.zenratro.killer.whale.R;

import java.util.ArrayList;

public class BabyGridAdapter extends BaseAdapter {
	private ArrayList<Baby> babies = new ArrayList<Baby>();
	private LayoutInflater inflater;
	private Context mContext;

	public BabyGridAdapter() {
		super();
	}

	public BabyGridAdapter(ArrayList<Baby> babies, Context mContext) {
		super();
		this.babies = babies;
		this.mContext = mContext;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			// Inflating against the parent without attaching it keeps the layout params declared
			// on the cell's XML root.
			convertView = inflater.inflate(R.layout.gridview_item, parent, false);
			holder = new ViewHolder();
			holder.mCircleImage = (ImageView) convertView
					.findViewById(R.id.mCircleImage);
			holder.mTVBirth = (TextView) convertView.findViewById(R.id.mTVBirth);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Baby mBaby = babies.get(position);

		// gender must parse as an integer, or this throws. Only 1 and 2 set an icon; any other
		// value clears the image of a recycled cell.
		if (Integer.valueOf(mBaby.gender) == 1)
			holder.mCircleImage.setImageResource(R.drawable.nankaola);
		else if (Integer.valueOf(mBaby.gender) == 2)
			holder.mCircleImage.setImageResource(R.drawable.nvkaola);
		else
			holder.mCircleImage.setImageDrawable(null);
		// Visibility is set on every bind, so a recycled cell always shows the age text.
		holder.mTVBirth.setVisibility(View.VISIBLE);
		holder.mTVBirth.setText(CalendarUtils.getAge(mBaby.birthday));
		
		return convertView;
	}

	/**
	 * Caches a cell's two child views, so rebinding a recycled cell skips findViewById.
	 */
	class ViewHolder {
		private ImageView mCircleImage;
		private TextView mTVBirth;
	}
}
