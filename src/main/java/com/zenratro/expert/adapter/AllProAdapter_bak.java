/*
 * Binds one of five kinds of list rows, chosen once by the type passed to the constructor:
 * ExpertEntity (1), VoiceIndex (2), Product (3), VideoClassRoom (4) and MeetingExpert (5). getView
 * inflates the layout for that type only when no recycled view is offered, and caches its child
 * views in a ViewHolder kept as the view's tag. It then fills the row from the list item, cast to
 * that type's class. The price field is read by type 3 rows, uid by type 5 rows, and isMain with
 * the SendMay listener decides what a touch on a type 5 avatar does. Type 5 binding also writes
 * flags back into the MeetingExpert items it shows.
 */
package com.zenratro.expert.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenratro.expert.data.ExpertEntity;
import com.zenratro.expert.data.MeetingExpert;
import com.zenratro.expert.data.Product;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.data.VideoClassRoom;
import com.zenratro.expert.data.VoiceIndex;
import com.zenratro.expert.utils.BitmapHelp;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.expert.view.ZenratroImageView;
import com.zenratro.expert.view.RAnimImageView;
import com.zenratro.killer.whale.R;

import java.util.List;

public class AllProAdapter_bak extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context mContext;
	private List<?> mProfresorEntities;
	private int type;
	private DsShareUtils mDsShareUtils;
	private UserInfo mUserInfo;
	/**
	 * Unit price string for type 3 rows, divided by 100 for display. When it is null or empty, the
	 * package line is left untouched and the struck-through total reads ¥0.
	 */
	private String price;
	private boolean isMain;
	/**
	 * Receives the MeetingExpert whose avatar was pressed in a type 5 row. It is reached only
	 * while isMain is true.
	 */
	private SendMay mSendMay;
	private boolean isstart;
	/**
	 * Compared with each MeetingExpert.uid. While isVolume is "1", the matching participant shows
	 * neither the volume icon nor the mImageNomal overlay, and other participants show both.
	 */
	private String uid;
	public void setUid(String uid){
		this.uid=uid;
	}
	public void setSendMay(SendMay mSendMay) {
		this.mSendMay = mSendMay;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setIsMain(boolean isMain) {
		this.isMain = isMain;
	}
	public void setIsstart(boolean isstart){
		this.isstart=isstart;
	}
	/**
	 * Reads the UserInfo stored under "Userinfo" once here. Type 4 binding reads it again for each
	 * row, so a change in storage made after construction is still seen.
	 */
	public AllProAdapter_bak(Context context,
			List<?> mProfresorEntities, int type) {
		super();
		this.mContext = context;
		this.mProfresorEntities = mProfresorEntities;
		mDsShareUtils = new DsShareUtils(mContext);
		this.mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.type = type;
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo",
				UserInfo.class);
	}

	@Override
	public int getCount() {
		return mProfresorEntities.size();
	}

	@Override
	public Object getItem(int position) {
		return mProfresorEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Works in two steps. The first switch inflates and looks up views only for a new row. The
	 * second binds the item at position on every call, including for recycled rows. Because type
	 * never changes after construction, a recycled view always carries a holder filled for the
	 * same layout.
	 */
	@Override
	public View getView(final int position, View convertView,
						ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			switch (type) {

				case 1:
					convertView = mInflater
							.inflate(R.layout.all_pro_item, null);
					holder.mIVPro = (ImageView) convertView
							.findViewById(R.id.mIVPro);
					holder.mTVName = (TextView) convertView
							.findViewById(R.id.mTVName);
					holder.mTVType = (TextView) convertView
							.findViewById(R.id.mTVType);
					holder.mTVTags = (TextView) convertView
							.findViewById(R.id.mTVTags);
					break;
				case 2:
					convertView = mInflater.inflate(R.layout.all_voice_item,
							null);
					holder.mIVAuthor = (ImageView) convertView
							.findViewById(R.id.mIVAuthor);
					holder.ll_gif_live = (LinearLayout) convertView
							.findViewById(R.id.ll_gif_live);
					holder.mIVClass = (TextView) convertView
							.findViewById(R.id.mTVClass);
					holder.mTVPrice = (TextView) convertView
							.findViewById(R.id.mTVPrice);
					holder.mTVTitle = (TextView) convertView
							.findViewById(R.id.mTVTitle);
					holder.mTVAuthor = (TextView) convertView
							.findViewById(R.id.mTVAuthor);
					holder.mTVTime = (TextView) convertView
							.findViewById(R.id.mTVTime);
					holder.mImageViewVideo = (ImageView) convertView
							.findViewById(R.id.mImageViewVideo);
					break;
				case 3:
					convertView = mInflater.inflate(R.layout.price_item, null);
					holder.mTVClass = (TextView) convertView
							.findViewById(R.id.mTVClass);
					holder.mTVPriceType = (TextView) convertView
							.findViewById(R.id.mTVPriceType);
					break;
				case 4:
					convertView = mInflater.inflate(R.layout.class_item, null);
					holder.tv_num = (TextView) convertView
							.findViewById(R.id.tv_num);
					holder.mTVClassTitle = (TextView) convertView
							.findViewById(R.id.mTVClassTitle);
					holder.mTVClassTime = (TextView) convertView
							.findViewById(R.id.mTVClassTime);
					holder.classes_finish = (ImageView) convertView
							.findViewById(R.id.classes_finish);
					break;
				case 5:
					convertView = mInflater.inflate(R.layout.meetings_image,
							null);
					holder.mTVMName = (TextView) convertView.findViewById(R.id.mTVMName);
					holder.mIVMAuthor = (RAnimImageView) convertView.findViewById(R.id.mIVMAuthor);
					holder.iv_compere= (ImageView) convertView.findViewById(R.id.iv_compere);
					holder.mImageNomal= (ZenratroImageView) convertView.findViewById(R.id.mImageNomal);
					holder.fl_top= convertView.findViewById(R.id.fl_top);
					break;
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		switch (type) {

			case 1:
				ExpertEntity mProfresorEntity = (ExpertEntity) mProfresorEntities
						.get(position);
				if (!StringUtils.isNullOrEmpty(mProfresorEntity.name))
					holder.mTVName.setText(mProfresorEntity.name);
				else
					holder.mTVName.setText("");
				if (!StringUtils.isNullOrEmpty(mProfresorEntity.tags))
					holder.mTVTags.setText(mProfresorEntity.tags);
				else
					holder.mTVTags.setText("");
				// Both branches call display, the empty one with an empty URL, so every bind
				// issues a load for mIVPro for the current item.
				if (!StringUtils.isNullOrEmpty(mProfresorEntity.cover))
					BitmapHelp.getBitmapUtils(mContext, 1).display(
							holder.mIVPro, mProfresorEntity.cover);
				else
					BitmapHelp.getBitmapUtils(mContext, 1).display(
							holder.mIVPro, "");
				if (!StringUtils.isNullOrEmpty(mProfresorEntity.expert_type)) {
					// Any non-empty expert_type other than "1" gets the second label.
					if ("1".equals(mProfresorEntity.expert_type))
						holder.mTVType.setText("认证专家");
					else
						holder.mTVType.setText("认证达人");
				} else {
					holder.mTVType.setText("");
				}
				break;

			case 2:
				final VoiceIndex mVoiceIndex = (VoiceIndex) mProfresorEntities
						.get(position);
				if (!StringUtils.isNullOrEmpty(mVoiceIndex.title)) {
					holder.mTVTitle.setText(mVoiceIndex.title);
				}
				if (!StringUtils.isNullOrEmpty(mVoiceIndex.expert)) {
					holder.mTVAuthor.setText("主讲人：" + mVoiceIndex.expert);
				} else {
					holder.mTVAuthor.setText("");
				}
				if (!StringUtils.isNullOrEmpty(mVoiceIndex.stime)) {
					holder.mTVTime.setText("时间：" + mVoiceIndex.stime);
				}
				if (!StringUtils.isNullOrEmpty(mVoiceIndex.avatar)) {
					BitmapHelp.getBitmapUtils(mContext, 1).display(
							holder.mIVAuthor, mVoiceIndex.avatar);
				}
				// state picks the status layout. "0" shows the upcoming label and price, "1" shows
				// the live container and hides the class label, and "2" shows the ended label with
				// the video icon and bills price2 instead of price.
				if (!StringUtils.isNullOrEmpty(mVoiceIndex.state)) {
					holder.mTVPrice.setVisibility(View.VISIBLE);
					if ("0".equals(mVoiceIndex.state)) {
						holder.ll_gif_live.setVisibility(View.GONE);
						holder.mImageViewVideo.setVisibility(View.GONE);
						holder.mIVClass.setVisibility(View.VISIBLE);
						holder.mIVClass.setText("即将开播");
						if (!StringUtils.isNullOrEmpty(mVoiceIndex.price)) {
							if (mVoiceIndex.price.equals("0")){
								holder.mTVPrice.setText("");
							}else{
								// Price strings are divided by 100: "1990" becomes 1990.0 / 100 =
								// 19.9 and shows as ¥19.9. A price of "0" shows no text, and a
								// non-numeric price makes Double.valueOf throw
								// NumberFormatException.
								holder.mTVPrice.setText("¥"
										+ Double.valueOf(mVoiceIndex.price) / 100);
							}
						}
					} else if ("1".equals(mVoiceIndex.state)) {
						holder.ll_gif_live.setVisibility(View.VISIBLE);
						holder.mImageViewVideo.setVisibility(View.GONE);
						holder.mIVClass.setVisibility(View.GONE);
						if (!StringUtils.isNullOrEmpty(mVoiceIndex.price)) {
							if (mVoiceIndex.price.equals("0")){
								holder.mTVPrice.setText("");
							}else{
								holder.mTVPrice.setText("¥"
										+ Double.valueOf(mVoiceIndex.price) / 100);
							}
						}
					} else if ("2".equals(mVoiceIndex.state)) {
						holder.ll_gif_live.setVisibility(View.GONE);
						holder.mImageViewVideo.setVisibility(View.VISIBLE);
						holder.mIVClass.setVisibility(View.VISIBLE);
						holder.mIVClass.setText("已结束");
						if (!StringUtils.isNullOrEmpty(mVoiceIndex.price2)) {
							if (mVoiceIndex.price2.equals("0")){
								holder.mTVPrice.setText("");
							}else{
								holder.mTVPrice.setText("¥"
										+ Double.valueOf(mVoiceIndex.price2)/ 100);
							}
						}
					}
				}

				// Runs after the state branch, so a "video" jumptype overrides it. Only the video
				// icon stays visible and the price is hidden, whatever the state was.
				if (!StringUtils.isNullOrEmpty(mVoiceIndex.jumptype))
					if (mVoiceIndex.jumptype.equals("video")) {
						holder.ll_gif_live.setVisibility(View.GONE);
						holder.mImageViewVideo.setVisibility(View.VISIBLE);
						holder.mIVClass.setVisibility(View.GONE);
						holder.mTVPrice.setVisibility(View.GONE);
					}
				break;
			case 3:
				Product product = (Product) mProfresorEntities
						.get(position);
				// The package line is price × num × value ÷ 100, then "/", num and a unit suffix.
				// With price "100", num "10" and value "0.8": 100.0 × 10 = 1000.0, × 0.8 = 800.0,
				// ÷ 100 = 8.0, shown as ¥8.0/10 plus the suffix. num must parse as an int and
				// value as a double.
				if (!StringUtils.isNullOrEmpty(price)) {
					holder.mTVClass.setText("¥"
							+ Double.valueOf(price)
							* Integer.valueOf(product.num)
							* Double.valueOf(product.value) / 100 + "/"
							+ product.num + "节");
				}
				if (!StringUtils.isNullOrEmpty(price)) {
					// The total without value is price × num ÷ 100. With the numbers above, 100.0
					// × 10 ÷ 100 = 10.0, shown as ¥10.0.
					holder.mTVPriceType.setText("¥"
							+ Double.valueOf(price)
							* Integer.valueOf(product.num) / 100);
				} else {
					holder.mTVPriceType.setText("¥0");
				}
				// setFlags replaces all paint flags, so ANTI_ALIAS_FLAG is passed again next to
				// the strike-through flag to keep text smoothing.
				holder.mTVPriceType.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
				break;
			case 4:
				VideoClassRoom mVideoClassRoom = (VideoClassRoom) mProfresorEntities
						.get(position);
				holder.tv_num.setText("" + (position + 1));
				if (!StringUtils.isNullOrEmpty(mVideoClassRoom.state)) {
					if (mVideoClassRoom.state.equals("0")) {
						holder.classes_finish
								.setImageResource(R.drawable.classes_wait);
					} else if (mVideoClassRoom.state.equals("1")) {
						holder.classes_finish
								.setImageResource(R.drawable.classes_live);
					} else if (mVideoClassRoom.state.equals("2")) {
						holder.classes_finish
								.setImageResource(R.drawable.classes_finish);
					}
				}
				if (!StringUtils.isNullOrEmpty(mVideoClassRoom.title))
					holder.mTVClassTitle.setText(mVideoClassRoom.title);
				else
					holder.mTVClassTitle.setText("");
				if (!StringUtils.isNullOrEmpty(mVideoClassRoom.stime))
					holder.mTVClassTime.setText(mVideoClassRoom.stime);
				else
					holder.mTVClassTime.setText("");
				mUserInfo = mDsShareUtils.getEntryForShare("Userinfo",
						UserInfo.class);
				// Sessions whose price is "0" colour the number and title with the main colour and
				// return at once. They skip the purchase and owner checks below.
				if (mVideoClassRoom.price.equals("0")) {
					holder.tv_num
							.setTextColor(mContext.getResources().getColor(R.color.main));
					holder.mTVClassTitle.setTextColor(mContext.getResources()
							.getColor(R.color.main));
					return convertView;
				}
				// Number, title and time turn grey when has_buy_live and has_buy_replay are both
				// "0". If either is anything else, the number and title use the main colour.
				if (mVideoClassRoom.has_buy_live.equals("0")
						&& mVideoClassRoom.has_buy_replay.equals("0")) {
					holder.tv_num.setTextColor(mContext.getResources().getColor(
							R.color.dsa4a4a4));
					holder.mTVClassTitle.setTextColor(mContext.getResources()
							.getColor(R.color.dsa4a4a4));
					holder.mTVClassTime.setTextColor(mContext.getResources()
							.getColor(R.color.dsa4a4a4));
				} else {
					holder.tv_num
							.setTextColor(mContext.getResources().getColor(R.color.main));
					holder.mTVClassTitle.setTextColor(mContext.getResources()
							.getColor(R.color.main));
				}
				// Checked last, so a row whose owner equals the stored user_id gets the main
				// colour even when both purchase flags are "0".
				if (mUserInfo != null) {
					if (mVideoClassRoom.owner.equals(mUserInfo.user_id)) {
						holder.tv_num
								.setTextColor(mContext.getResources().getColor(R.color.main));
						holder.mTVClassTitle.setTextColor(mContext
								.getResources().getColor(R.color.main));
					}
				}
				break;
			case 5:
				final MeetingExpert meetingExpert = (MeetingExpert) mProfresorEntities.get(position);
				if ((!StringUtils.isNullOrEmpty(meetingExpert.name))){
					holder.mTVMName.setText(meetingExpert.name);
				}else{
					holder.mTVMName.setText("");
				}
				holder.iv_compere.setImageResource(R.drawable.meeting_canspeak);
				// An online ("1") participant gets the avatar and shows the volume icon only when
				// isVolume is "1". When online is "0" or empty, isqianmai, isVolume and isClick
				// are cleared on the item itself. The checks below then hide the overlay, stop the
				// animation and drop the highlight, and the cleared values stay in the list.
				if(!StringUtils.isNullOrEmpty(meetingExpert.online)){
					if(meetingExpert.online.equals("1")){
                        BitmapHelp.getBitmapUtils(mContext,4).display(holder.mIVMAuthor,meetingExpert.avatar);
						if(!StringUtils.isNullOrEmpty(meetingExpert.isVolume)){
							if(meetingExpert.isVolume.equals("1")){
								holder.iv_compere.setVisibility(View.VISIBLE);
							}else if(meetingExpert.isVolume.equals("0")){
								holder.iv_compere.setVisibility(View.GONE);
							}
						}else{
							holder.iv_compere.setVisibility(View.GONE);
						}
					}else if(meetingExpert.online.equals("0")){
						meetingExpert.isqianmai="0";
						meetingExpert.isVolume="0";
						meetingExpert.isClick="0";
						holder.iv_compere.setVisibility(View.GONE);
                        BitmapHelp.getBitmapUtils(mContext,4).display(holder.mIVMAuthor,"");
					}
				}else{
					meetingExpert.isqianmai="0";
					meetingExpert.isVolume="0";
					meetingExpert.isClick="0";
					holder.iv_compere.setVisibility(View.GONE);
                    BitmapHelp.getBitmapUtils(mContext,4).display(holder.mIVMAuthor,"");
				}
				// A second volume pass that overrides the first for isVolume "1": the participant
				// equal to uid hides both icon and overlay, and others show both. Any other
				// isVolume hides only the overlay.
				if(!StringUtils.isNullOrEmpty(meetingExpert.isVolume)){

					if(meetingExpert.isVolume.equals("1")){
						if(uid.equals(meetingExpert.uid)){
							holder.iv_compere.setVisibility(View.GONE);
							holder.mImageNomal.setVisibility(View.GONE);
						}else{
							holder.iv_compere.setVisibility(View.VISIBLE);
							holder.mImageNomal.setVisibility(View.VISIBLE);
						}
					}
					else{
						holder.mImageNomal.setVisibility(View.GONE);
					}
				}else{
					holder.mImageNomal.setVisibility(View.GONE);
				}

				if(!StringUtils.isNullOrEmpty(meetingExpert.isqianmai)) {

					// The avatar animates only while isqianmai and online are both "1". In every
					// other case stopAnim is called.
					if (meetingExpert.isqianmai.equals("1")&&meetingExpert.online.equals("1")) {
						holder.mIVMAuthor.startAnim();
					} else {
						holder.mIVMAuthor.stopAnim();
					}
				}else{
					holder.mIVMAuthor.stopAnim();
				}
				if(!StringUtils.isNullOrEmpty(meetingExpert.isClick)) {

					// The highlight background is drawn only while isClick and online are both
					// "1". Otherwise the background is set to null, so a recycled row does not
					// keep the highlight.
					if (meetingExpert.isClick.equals("1")&&meetingExpert.online.equals("1")) {
						holder.fl_top.setBackgroundResource(R.drawable.fl_top_bg);
					}else{
						holder.fl_top.setBackground(null);
					}
				}else{
					holder.fl_top.setBackground(null);
				}
				// A new listener is set on every bind, so it captures this row's MeetingExpert
				// rather than one from the view's earlier use.
				holder.mIVMAuthor.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()){
							case MotionEvent.ACTION_DOWN:
								// On press-down, the item is passed to mSendMay only when isMain
								// is set, the role is "2" and online is "1".
								if(isMain && !meetingExpert.role.equals("1")) {
									if ("1".equals(meetingExpert.online) && "2".equals(meetingExpert.role)) {

										mSendMay.mSendMay(meetingExpert);
									}
								}
								break;
						}
						// Returning false leaves the event unconsumed, so the view's own touch
						// handling still receives it.
						return false;
					}
				});
				break;

		}
		return convertView;
	}

	/**
	 * Child views of one inflated row. Only the group matching the adapter's type is filled, and
	 * the other fields stay null.
	 */
	class ViewHolder {
		// 专家
		ImageView mIVPro;
		TextView mTVName;
		TextView mTVType;
		TextView mTVTags;
		// 语音
		ImageView mIVAuthor;
		TextView mIVClass;
		TextView mTVTitle;
		TextView mTVAuthor;
		TextView mTVTime;
		TextView mTVPrice;
		LinearLayout ll_gif_live;
		ImageView mImageViewVideo;
		// 价格
		TextView mTVClass;
		TextView mTVPriceType;
		// 课程
		TextView tv_num;
		TextView mTVClassTitle;
		TextView mTVClassTime;
		ImageView classes_finish;
		// 语音会议
		TextView mTVMName;
		RAnimImageView mIVMAuthor;
		ImageView iv_compere;
		ZenratroImageView mImageNomal;
		View fl_top;
	}

	/**
	 * Callback through which type 5 rows hand a pressed MeetingExpert to whoever owns the adapter.
	 */
	public interface SendMay {
		void mSendMay(MeetingExpert entity);
	}
}
