/*
 * Binds gift records into recycled rows: a round avatar, the sender's name, and a line built from
 * the count and name of what was sent. Rows follow the order of the list given, which the caller
 * owns and may change before calling notifyDataSetChanged.
 */
package com.zenratro.expert.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenratro.expert.data.VoiceAnswer;
import com.zenratro.expert.utils.BitmapHelp;
import com.zenratro.expert.view.RoundImageView;
import com.zenratro.killer.whale.R;

import java.util.List;

/**
 * Gifts sent during a live class, newest first: sender's avatar and name, and which leaves how
 * many.
 */
public class GiftsAdapter extends BaseAdapter {

	private Context mContext;
	private List<VoiceAnswer> mGifts;
	private LayoutInflater mInflater;

	public GiftsAdapter(Context mContext, List<VoiceAnswer> mGifts) {
		this.mContext = mContext;
		this.mGifts = mGifts;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mGifts.size();
	}

	@Override
	public VoiceAnswer getItem(int position) {
		// Returns the typed record, so callers can read it without casting.
		return mGifts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.gift_item, parent, false);
			holder = new ViewHolder();
			holder.riv_gift_avatar = (RoundImageView) convertView.findViewById(R.id.riv_gift_avatar);
			holder.tv_gift_name = (TextView) convertView.findViewById(R.id.tv_gift_name);
			holder.tv_gift_content = (TextView) convertView.findViewById(R.id.tv_gift_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		VoiceAnswer gift = mGifts.get(position);
		// The avatar loads through BitmapHelp.getBitmapUtils with flag 4.
		BitmapHelp.getBitmapUtils(mContext, 4).display(holder.riv_gift_avatar, gift.avatar);
		holder.tv_gift_name.setText(gift.name);
		// Missing count or name become empty strings, so lnum "3" with lname "X" reads "送出3片X",
		// and both null reads "送出片".
		holder.tv_gift_content.setText("送出" + (gift.lnum == null ? "" : gift.lnum) + "片"
				+ (gift.lname == null ? "" : gift.lname));
		return convertView;
	}

	class ViewHolder {
		RoundImageView riv_gift_avatar;
		TextView tv_gift_name;
		TextView tv_gift_content;
	}
}
