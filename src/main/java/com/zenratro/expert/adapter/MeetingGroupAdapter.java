/*
 * Renders meeting members (MeetingExpert) as avatar tiles through BaseQuickAdapter, whose convert
 * binds one item to a recycled holder. Each tile shows a name, a colour or grayed avatar by online
 * status, speaking indicators from isVolume, an animated avatar from isqianmai and a highlighted
 * frame from isClick. An entry named "邀请好友" serves as the invite-friend tile. Presses go to the
 * SendMay callback given through setSendMay, and the isMain and isPlayVD flags decide whether a
 * press on a member reaches mSendMay or only the invite tile responds.
 */
package com.zenratro.expert.adapter;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenratro.expert.data.MeetingExpert;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.utils.BitmapHelp;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.expert.view.RAnimImageView;
import com.zenratro.killer.whale.R;

import java.util.List;

/**
 * 会议群组适配器
 *
 */
public class MeetingGroupAdapter extends BaseQuickAdapter<MeetingExpert> {

	private SendMay mSendMay;
	private UserInfo mUserInfo;
	private Context mContext;
	private String uid;
	private boolean isMain;
	private boolean isPlayVD;
	private DsShareUtils mDsShareUtils;

	public MeetingGroupAdapter(Context mContext , List<MeetingExpert> list) {
		super(R.layout.meetings_image,list);
		this.mContext = mContext;
		mDsShareUtils = new DsShareUtils(mContext);
		// Loads the saved "Userinfo" entry once, when the adapter is built.
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
	}

	/**
	 * Must be called before any tile can be pressed, because the touch listener calls mSendMay
	 * without a null check.
	 */
	public void setSendMay(SendMay mSendMay) {
		this.mSendMay = mSendMay;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setIsMain(boolean isMain){
		this.isMain = isMain;
	}

	/**
	 * Read when a tile is pressed rather than when it is bound, so a change takes effect without
	 * rebinding tiles; isMain works the same way.
	 */
	public void setisPlayVD(boolean isPlayVD){
		this.isPlayVD = isPlayVD;
	}

	@Override
	protected void convert(BaseViewHolder baseViewHolder, final MeetingExpert meetingExpert) {
		final RAnimImageView mRAnimImageView = baseViewHolder.getView(R.id.mIVMAuthor);
		if (!StringUtils.isNullOrEmpty(meetingExpert.name)){
			baseViewHolder.setText(R.id.mTVMName,meetingExpert.name);
		}else {
			baseViewHolder.setText(R.id.mTVMName,"");
		}
		baseViewHolder.setImageResource(R.id.iv_compere,R.drawable.meeting_canspeak);

		// The invite tile skips the online check, so its avatar is a fixed drawable and its status
		// flags are left as they are.
		if ("邀请好友".equals(meetingExpert.name)) {
			mRAnimImageView.setImageResource(R.drawable.ex_add_friend);
		}else {
			if (!StringUtils.isNullOrEmpty(meetingExpert.online)) {
				if (meetingExpert.online.equals("1")) {
					BitmapHelp.setGrayImageMeeting(mContext, mRAnimImageView,
							meetingExpert.avatar, false);
				} else if (meetingExpert.online.equals("0")) {
					// An offline member has its status flags forced to "0" on the model itself, so
					// the isVolume, isqianmai and isClick checks below hide every indicator, and
					// the forced values stay in the data.
					meetingExpert.isqianmai = "0";
					meetingExpert.isVolume = "0";
					meetingExpert.isClick = "0";
					baseViewHolder.getView(R.id.iv_compere).setVisibility(View.GONE);
					BitmapHelp.setGrayImageMeeting(mContext,
							mRAnimImageView, meetingExpert.avatar,
							true);
				}
			} else {
				// A missing online value is treated the same as "0".
				meetingExpert.isqianmai = "0";
				meetingExpert.isVolume = "0";
				meetingExpert.isClick = "0";
				baseViewHolder.getView(R.id.iv_compere).setVisibility(View.GONE);
				BitmapHelp.setGrayImageMeeting(mContext,
						mRAnimImageView, meetingExpert.avatar,
						true);
			}
		}
		if (!StringUtils.isNullOrEmpty(meetingExpert.isVolume)) {
			if (meetingExpert.isVolume.equals("1")) {
				// For the current user the mImageNomal overlay stays hidden even while isVolume is
				// "1"; other members show it.
				if (meetingExpert.isMine) {
					baseViewHolder.getView(R.id.mImageNomal).setVisibility(View.GONE);
				}else {
					baseViewHolder.getView(R.id.mImageNomal).setVisibility(View.VISIBLE);
				}
				baseViewHolder.getView(R.id.iv_compere).setVisibility(View.VISIBLE);
			} else {
				baseViewHolder.getView(R.id.iv_compere).setVisibility(View.GONE);
				baseViewHolder.getView(R.id.mImageNomal).setVisibility(View.GONE);
			}
		} else {
			baseViewHolder.getView(R.id.iv_compere).setVisibility(View.GONE);
			baseViewHolder.getView(R.id.mImageNomal).setVisibility(View.GONE);
		}
		// The animation also needs online "1"; every other case calls stopAnim, which resets a
		// recycled tile.
		if (!StringUtils.isNullOrEmpty(meetingExpert.isqianmai)){
			if (meetingExpert.isqianmai.equals("1") && meetingExpert.online.equals("1")) {
				mRAnimImageView.startAnim();
			}else {
				mRAnimImageView.stopAnim();
			}
		}else {
			mRAnimImageView.stopAnim();
		}
		if (!StringUtils.isNullOrEmpty(meetingExpert.isClick)) {
			if (meetingExpert.isClick.equals("1")
					&& meetingExpert.online.equals("1")) {
				baseViewHolder.getView(R.id.fl_top).setBackgroundResource(R.drawable.fl_top_bg);
			} else {
				baseViewHolder.getView(R.id.fl_top).setBackground(null);
			}
		} else {
			baseViewHolder.getView(R.id.fl_top).setBackground(null);
		}

		mRAnimImageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// Non-main users and members with role "1" can only trigger the invite
						// tile. A press on a member reaches mSendMay only when it is online, has
						// role "2", is not the invite tile and isPlayVD is false.
						if (isMain && !meetingExpert.role.equals("1")) {
							if ("1".equals(meetingExpert.online) && "2".equals(meetingExpert.role) && !"邀请好友".equals(meetingExpert.name)
									&& !isPlayVD) {
								mSendMay.mSendMay(meetingExpert);
							} else {
								if ("邀请好友".equals(meetingExpert.name)) {
									mSendMay.requestFriend();
								}
							}
						}else {
							if ("邀请好友".equals(meetingExpert.name)) {
								mSendMay.requestFriend();
							}
						}
						break;
				}
				// Returning false leaves the touch unconsumed, so other handlers on the view still
				// receive it.
				return false;
			}
		});
	}
	
	public interface SendMay{
		void mSendMay(MeetingExpert meetingExpert);
		void requestFriend();
	}
}
