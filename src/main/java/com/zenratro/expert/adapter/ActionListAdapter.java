/*
 * Binds a list of Tree items to rows that show cover, title, price, event time and distance,
 * reusing rows through a ViewHolder kept in each view's tag. The type given to the constructor
 * picks between two row layouts. For type 0, the first mTopSize rows show a top marker, and
 * setmTopSize sets that count.
 */
package com.zenratro.expert.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenratro.expert.data.Tree;
import com.zenratro.expert.utils.BitmapHelp;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.killer.whale.R;

import java.util.ArrayList;

/**
 * 课树列表
 * 
 * 
 */
public class ActionListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Declared with a wildcard but read as ArrayList<Tree> in getView, so every element must be a
	 * Tree.
	 */
	private ArrayList<?> list;
	private int mType = 0;
	/**
	 * Number of leading rows that show the top marker, used for type 0 only; 0 shows none.
	 */
	private int mTopSize = 0;
	private Context mContext;
	private SpannableString word;

	public int getmTopSize() {
		return mTopSize;
	}

	public void setmTopSize(int mTopSize) {
		this.mTopSize = mTopSize;
	}

	public ActionListAdapter(Context context, ArrayList<?> list, int type) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.list = list;
		mType = type;
		mContext = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if (convertView == null) {
			if (mType == 0) {
				convertView = inflater.inflate(R.layout.treeitem, null);
			} else {
				convertView = inflater.inflate(R.layout.treeitem_new, null);
			}
			mHolder = new ViewHolder();
			mHolder.mImageViewActionImg = (ImageView) convertView
					.findViewById(R.id.mImageViewActionImg);
			mHolder.mTextViewActionName = (TextView) convertView
					.findViewById(R.id.mTextViewActionName);
			mHolder.mTextViewActionTime = (TextView) convertView
					.findViewById(R.id.mTextViewActionTime);
			mHolder.mTextViewActionDistance = (TextView) convertView
					.findViewById(R.id.mTextViewActionDistance);
			mHolder.mTextViewActionPrice = (TextView) convertView
					.findViewById(R.id.mTextViewActionPrice);
			mHolder.mTextViewActionTop = (TextView) convertView
					.findViewById(R.id.mTextViewActionTop);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		@SuppressWarnings("unchecked")
		ArrayList<Tree> ss = (ArrayList<Tree>) list;
		// A missing cover clears the image, so a recycled row does not keep the previous item's
		// picture.
		if (!StringUtils.isNullOrEmpty(ss.get(position).cover)) {
			BitmapHelp.getBitmapUtils(mContext, 1).display(
					mHolder.mImageViewActionImg, ss.get(position).cover);
		} else {
			mHolder.mImageViewActionImg.setImageDrawable(null);
		}
		if (mType == 0) {
			// Visibility is set in both branches because a recycled row may come from a top or a
			// non-top position.
			if (position < mTopSize) {
				mHolder.mTextViewActionTop.setVisibility(View.VISIBLE);
			} else {
				mHolder.mTextViewActionTop.setVisibility(View.GONE);
			}
		}
		String name = ss.get(position).title;
		mHolder.mTextViewActionName.setText(name);
		String price = ss.get(position).price;
		// price must parse as a number or parseFloat throws; "0.00" gives 0 and shows 免费, while
		// "25" shows ￥25元 using the original string.
		float now = Float.parseFloat(price);
		if (now == 0) {
			mHolder.mTextViewActionPrice.setText("免费");
		} else {
			mHolder.mTextViewActionPrice.setText("￥" + price + "元");
		}
		String time = ss.get(position).event_time;
		// A 20-character time keeps its first 16 characters plus ..., 19 characters in all;
		// event_time must not be null here.
		if (time.length() > 16) {
			time = time.substring(0, 16) + "...";
		}
		mHolder.mTextViewActionTime.setText(time);
		mHolder.mTextViewActionDistance.setText(ss.get(position).distance);
		return convertView;
	}

	private class ViewHolder {
		ImageView mImageViewActionImg;
		TextView mTextViewActionName, mTextViewActionDistance,
				mTextViewActionTime;
		TextView mTextViewActionTop;

		TextView mTextViewActionPrice;
	}
}
