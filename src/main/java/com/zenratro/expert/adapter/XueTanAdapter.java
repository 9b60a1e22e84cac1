/*
 * Binds a list of VoiceIndex entries to rows inflated from R.layout.xuetan and reuses recycled
 * rows through a ViewHolder kept as each row's tag. setSize tells getView how many leading entries
 * form the "直播" section, so a header can go above the first row of that section and above the
 * first "点播" row. setVoice chooses whether a row shows the expert's avatar and name or the cover
 * and gname. Each row's state string sets its status text, price and live indicator. Tapping the
 * middle area opens a video, meeting or voice screen, chosen by mtype.
 */
package com.zenratro.expert.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenratro.expert.activity.AllVoicesActivity;
import com.zenratro.expert.activity.ClientActivity;
import com.zenratro.expert.activity.VideoDetailActivity;
import com.zenratro.expert.activity.VoiceClassIntroActivity;
import com.zenratro.expert.data.Slide;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.data.VoiceIndex;
import com.zenratro.expert.utils.BitmapHelp;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.expert.view.ZenratroImageView;
import com.zenratro.expert.view.RoundImageView;
import com.zenratro.killer.whale.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class XueTanAdapter extends BaseAdapter {
	private DsShareUtils mDsShareUtils;
	private Activity mContext;
	private List<VoiceIndex> mCricles;
	private BitmapUtils mBitmapUtils;
	private LayoutInflater mInflater;
	/**
	 * Defaults to false, so rows show cover and gname until setVoice(true) is called.
	 */
	private boolean isVoice;
	private UserInfo mUserInfo;
	/**
	 * Count of leading entries in the "直播" section; the default 0 means there is no such section,
	 * so position 0 gets the "点播" header.
	 */
	private int size;
	public XueTanAdapter(Activity context, List<VoiceIndex> Cricles) {
		mContext = context;
		// The caller's list object is kept itself, so later changes to it show after
		// notifyDataSetChanged.
		mCricles = Cricles;
		mDsShareUtils = new DsShareUtils(context);
		mBitmapUtils = new BitmapUtils(context);
		mInflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setSize(int size) {
		this.size=size;
	}
	
	public void setVoice(boolean isVoice) {
		this.isVoice = isVoice;
	}

	@Override
	public int getCount() {
		return mCricles.size();
	}

	@Override
	public VoiceIndex getItem(int position) {
		return mCricles.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so an id follows the slot, not the entry, when the list
		// changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// Children are looked up only when a row is first inflated; a recycled row gets its holder
		// back from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.xuetan, null);
			holder = new ViewHolder();
			holder.mTVType = (TextView) convertView.findViewById(R.id.mTVType);
			holder.mTVPrice = (TextView) convertView.findViewById(R.id.mTVPrice);
			holder.mTVScaAll = (TextView) convertView.findViewById(R.id.mTVScaAll);
			holder.mRIVAbthor = (RoundImageView) convertView.findViewById(R.id.mRIVAbthor);
			holder.mTVName = (TextView) convertView.findViewById(R.id.mTVName);
			holder.mTVTitle = (TextView) convertView.findViewById(R.id.mTVTitle);
			holder.mTVTime = (TextView) convertView.findViewById(R.id.mTVTime);
			holder.mTVState = (TextView) convertView.findViewById(R.id.mTVState);
			holder.mLltop = (LinearLayout) convertView.findViewById(R.id.mLltop);
			holder.mRLmiddle = (RelativeLayout) convertView.findViewById(R.id.mRLmiddle);
			holder.v_top=convertView.findViewById(R.id.v_top);
			holder.mGiflive=(ZenratroImageView) convertView.findViewById(R.id.mGiflive);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final VoiceIndex mVoiceIndex = mCricles.get(position);
		// Example with size 3: position 0 gets the "直播" header, position 3 gets the "点播" header
		// with v_top shown, and positions 1, 2, 4 and later get no header.
		if (size != 0) {
			if (position == 0) {
				holder.mLltop.setVisibility(View.VISIBLE);
				holder.v_top.setVisibility(View.GONE);
				// mGiflive is not set here; the state block below decides it for this row.
				holder.mTVType.setText("直播");
			} else if (position == size) {
				holder.mTVType.setText("点播");
				holder.mGiflive.setVisibility(View.GONE);
				holder.mLltop.setVisibility(View.VISIBLE);
				holder.v_top.setVisibility(View.VISIBLE);
			} else {
				// Every branch sets each visibility it controls, because a recycled row still
				// carries the previous row's settings.
				holder.v_top.setVisibility(View.GONE);
				holder.mGiflive.setVisibility(View.GONE);
				holder.mLltop.setVisibility(View.GONE);
			}
		} else {
			if (position == 0) {
				holder.mLltop.setVisibility(View.VISIBLE);
				holder.mTVType.setText("点播");
				holder.mGiflive.setVisibility(View.GONE);
				holder.v_top.setVisibility(View.GONE);
			} else {
				holder.v_top.setVisibility(View.GONE);
				holder.mGiflive.setVisibility(View.GONE);
				holder.mLltop.setVisibility(View.GONE);
			}
		}
		// Cleared first so that a row whose state is empty or not "0", "1" or "2" shows no text
		// left over from a recycled row.
		holder.mTVState.setText("");
		holder.mTVPrice.setText("");
		if (!StringUtils.isNullOrEmpty(mVoiceIndex.state)) {
			if (mVoiceIndex.state.equals("0")) {
				holder.mTVState.setText("即将开播");
				holder.mGiflive.setVisibility(View.GONE);
				if (!StringUtils.isNullOrEmpty(mVoiceIndex.price)) {
					 if(!"0".equals(mVoiceIndex.price)){
						// The price string is divided by 100, for example "1990" gives "¥ 19.9"
						// and "100" gives "¥ 1.0"; a non-numeric string throws
						// NumberFormatException.
						holder.mTVPrice.setText("¥ " + (Double.valueOf(mVoiceIndex.price)) / 100);
					}else{
						holder.mTVPrice.setText("");
					}
				} else {
					holder.mTVPrice.setText("");
				}
			} else if (mVoiceIndex.state.equals("1")) {
				holder.mTVState.setText("直播中");
				holder.mGiflive.setVisibility(View.VISIBLE);
				if (!StringUtils.isNullOrEmpty(mVoiceIndex.price)) {
					if(!"0".equals(mVoiceIndex.price)){
						holder.mTVPrice.setText("¥ " + (Double.valueOf(mVoiceIndex.price)) / 100);
					}else{
						holder.mTVPrice.setText("");
					}
				} else {
					holder.mTVPrice.setText("");
				}
			} else if (mVoiceIndex.state.equals("2")) {
				// For state "2", the listener count replaces the status label, and price2 is used
				// instead of price.
				if (!StringUtils.isNullOrEmpty(mVoiceIndex.total_listeners)) {
					holder.mTVState.setText("收听人数：" + mVoiceIndex.total_listeners);
				} else {
					holder.mTVState.setText("");
				}
				holder.mGiflive.setVisibility(View.GONE);
				if (!StringUtils.isNullOrEmpty(mVoiceIndex.price2)) {
					if(!"0".equals(mVoiceIndex.price2)){
						holder.mTVPrice.setText("¥ " + (Double.valueOf(mVoiceIndex.price2)) / 100);
					}else{
						holder.mTVPrice.setText("");
					}
				} else {
					holder.mTVPrice.setText("");
				}
			}
		}

		if (isVoice) {
			if (!StringUtils.isNullOrEmpty(mVoiceIndex.avatar)) {
				BitmapHelp.getBitmapUtils(mContext, 2).display(holder.mRIVAbthor, mVoiceIndex.avatar);
			}
			if (!StringUtils.isNullOrEmpty(mVoiceIndex.expert)) {
				holder.mTVName.setText(mVoiceIndex.expert);
			} else {
				holder.mTVName.setText("");
			}

		} else {
			if (!StringUtils.isNullOrEmpty(mVoiceIndex.gname)) {
				holder.mTVName.setText(mVoiceIndex.gname);
			} else {
				holder.mTVName.setText("");
			}
			if (!StringUtils.isNullOrEmpty(mVoiceIndex.cover)) {
				BitmapHelp.getBitmapUtils(mContext, 2).display(holder.mRIVAbthor, mVoiceIndex.cover);
			}
		}
		if (!StringUtils.isNullOrEmpty(mVoiceIndex.title)) {
			holder.mTVTitle.setText(mVoiceIndex.title);
		} else {
			holder.mTVTitle.setText("");
		}
		if (!StringUtils.isNullOrEmpty(mVoiceIndex.stime)) {
			holder.mTVTime.setText(mVoiceIndex.stime);
		} else {
			holder.mTVTime.setText("");
		}
		// Hidden on every bind; its listener would open AllVoicesActivity with this row's state as
		// the "type" extra.
		holder.mTVScaAll.setVisibility(View.GONE);
		holder.mTVScaAll.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mContext.startActivity(new Intent(mContext, AllVoicesActivity.class).putExtra("type", mVoiceIndex.state));
			}
		});

		// A new listener replaces the recycled row's old one on each bind, and it reads
		// mCricles.get(position) at tap time rather than the mVoiceIndex captured above.
		holder.mRLmiddle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!StringUtils.isNullOrEmpty(mCricles.get(position).mtype)) {
					// A video entry becomes a Slide whose jumpto holds mid, and that Slide is
					// passed as the "vedio" extra.
					if (mCricles.get(position).mtype.equals("video")) {
						Slide vedio = new Slide();
						vedio.jumpto = mCricles.get(position).mid;
						mContext.startActivity(new Intent(mContext, VideoDetailActivity.class).putExtra("vedio", vedio));

					} else if (mCricles.get(position).mtype.equals("meeting")) {
						// Only state "2" goes to ClientActivity with mid and mVoiceType 1; every
						// other state opens the intro screen. state is dereferenced here, so a
						// null state throws.
						if (mCricles.get(position).state.equals("2")) {
							mContext.startActivity(
									new Intent(mContext, ClientActivity.class).putExtra("mClassId", mCricles.get(position).mid).putExtra("mVoiceType", 1));
						} else {// 直播中 或者 即将直播
							mContext.startActivity(new Intent(mContext, VoiceClassIntroActivity.class).putExtra("voice", mCricles.get(position).mid)
									.putExtra("owner", mCricles.get(position).owner).putExtra("mVoiceType", 1));
						}
					} else if (mCricles.get(position).mtype.equals("voice")) {
						// Goes straight to ClientActivity only when price and price2 are both "0"
						// and state is "2". A null state throws
						// NullPointerException.
						if ("0".equals(mCricles.get(position).price) && "0".equals(mCricles.get(position).price2)
								&& mCricles.get(position).state.equals("2")) {
							// Voice entries pass vid rather than mid and add no mVoiceType extra.
							mContext.startActivity(new Intent(mContext, ClientActivity.class).putExtra("mClassId", mCricles.get(position).vid));
						} else {
							mContext.startActivity(new Intent(mContext, VoiceClassIntroActivity.class).putExtra("voice", mCricles.get(position).vid)
									.putExtra("owner", mCricles.get(position).owner));
						}
					}
				}
			}
		});

		return convertView;
	}

	/**
	 * Holds the child views found once at inflate time, so rebinding a recycled row needs no
	 * lookups.
	 */
	class ViewHolder {
		/** 发布人的头像 **/
		RoundImageView mRIVAbthor;
		/** 发布人的姓名 **/
		TextView mTVName;
		/** 课程分类 **/
		TextView mTVType;
		/**
		 * Shows the formatted price, or stays empty for a zero, missing or unlisted state.
		 */
		TextView mTVPrice;
		/** 标题 **/
		TextView mTVTitle;
		TextView mTVScaAll;
		/** 发布的时间 **/
		TextView mTVTime;
		/** 直播状态 **/
		TextView mTVState;
		/** 三级头部布局 **/
		LinearLayout mLltop;
		private RelativeLayout mRLmiddle;
		
		/**
		 * Shown only on the "点播" header that follows a "直播" section.
		 */
		View v_top;
		
		/**
		 * Made visible only in the state "1" branch of getView.
		 */
		ZenratroImageView mGiflive;
	}

}
