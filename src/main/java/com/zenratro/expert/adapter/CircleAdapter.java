/*
 * Binds circle names into recycled rows using a ViewHolder. In follow mode, the focus icon
 * reflects is_focused. Its click checks the stored login at tap time, then calls toLogin,
 * deleteCircle or addCircle on the listener passed to setAddOrDelete. The adapter itself never
 * changes is_focused, so the caller must update the list and refresh it for the icon to change.
 */
package com.zenratro.expert.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenratro.expert.data.Circle;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.killer.whale.R;

import java.util.List;

/**
 * Rows of circles. With isAdd each row has a follow button (关注 / 已关注) whose taps go to the
 * AddOrDelete listener; without it the row leads on (arrow) and the list's item click opens it.
 */
public class CircleAdapter extends BaseAdapter {

	/**
	 * Callbacks for the focus icon; they are only wired when isAdd is true.
	 */
	public interface AddOrDelete {
		void addCircle(Circle mCircle);

		void deleteCircle(Circle mCircle);

		/** 未登录时点击关注 */
		void toLogin(Circle mCircle);
	}

	private Context mContext;
	private List<Circle> mCircles;
	private boolean isAdd;
	/**
	 * Optional; while it is null, taps on the focus icon do nothing.
	 */
	private AddOrDelete mAddOrDelete;
	private LayoutInflater mInflater;

	public CircleAdapter(Context mContext, List<Circle> mCircles, boolean isAdd) {
		this.mContext = mContext;
		this.mCircles = mCircles;
		this.isAdd = isAdd;
		mInflater = LayoutInflater.from(mContext);
	}

	public void setAddOrDelete(AddOrDelete mAddOrDelete) {
		this.mAddOrDelete = mAddOrDelete;
	}

	@Override
	public int getCount() {
		return mCircles.size();
	}

	@Override
	public Circle getItem(int position) {
		return mCircles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.circle_item, parent, false);
			holder = new ViewHolder();
			holder.mTextViewCircleName = (TextView) convertView.findViewById(R.id.mTextViewCircleName);
			holder.mImageViewFocus = (ImageView) convertView.findViewById(R.id.mImageViewFocus);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Circle circle = mCircles.get(position);
		holder.mTextViewCircleName.setText(circle.name);
		if (isAdd) {
			// Only the string "1" counts as followed; null or any other value shows the follow
			// icon.
			final boolean focused = "1".equals(circle.is_focused);
			holder.mImageViewFocus.setImageResource(focused ? R.drawable.yiguangzhu : R.drawable.guangzhu);
			// Set on every bind because the row may be recycled from another circle; the listener
			// captures this row's circle and state.
			holder.mImageViewFocus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mAddOrDelete == null) {
						return;
					}
					// Stored user info is read at tap time, so logging in elsewhere takes effect
					// without rebinding.
					if (new DsShareUtils(mContext).getEntryForShare("Userinfo", UserInfo.class) == null) {
						mAddOrDelete.toLogin(circle);
					} else if (focused) {
						mAddOrDelete.deleteCircle(circle);
					} else {
						mAddOrDelete.addCircle(circle);
					}
				}
			});
		} else {
			holder.mImageViewFocus.setImageResource(R.drawable.jiantou);
			// Clears any listener so the arrow icon does not take taps in list mode.
			holder.mImageViewFocus.setOnClickListener(null);
			holder.mImageViewFocus.setClickable(false);
		}
		return convertView;
	}

	class ViewHolder {
		TextView mTextViewCircleName;
		ImageView mImageViewFocus;
	}
}
