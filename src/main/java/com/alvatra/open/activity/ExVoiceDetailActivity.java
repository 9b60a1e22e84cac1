/*
 * Shows one answered voice question from a serialized bean passed in the launching intent, plays
 * or pauses the answer audio, and opens a share dialog. onCreate binds the views, fills them from
 * the bean in initData, then sets the click listeners. onClick toggles playback on one reused
 * player, and its share cases build a title from the bean's share data and the stored user info.
 * Share results that come back through an intent go to the application's share API in onCreate and
 * onNewIntent, and onDestroy pauses and releases the player.
 */
package com.alvatra.open.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.zenratro.expert.ExoPlayer.self.ZenratroExoMediaPlayer;
import com.zenratro.expert.ExoPlayer.self.IMediaPlayer;
import com.zenratro.expert.data.ShareData;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.main.ZenraTroApplication;
import com.zenratro.expert.utils.BitmapHelp;
import com.zenratro.expert.utils.DSBitmaputils;
import com.zenratro.expert.utils.DateUtils;
import com.zenratro.expert.utils.DoubleUtils;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.ShareUtils;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.expert.view.RoundImageView;
import com.zenratro.expert.view.ShreDialog;
import com.zenratro.killer.whale.R;
import com.alvatra.open.bean.VoiceConsult;

public class ExVoiceDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView mMIVBack;
	private TextView mMTVtitle;
	private ImageView mMTVRight;
	private RoundImageView mMImageViewQuestioner;
	private TextView mMTextViewQuestionerName;
	private TextView mMTextViewQuestionerPrice;
	private TextView mMTextViewQuestionTitle;
	private TextView mTextViewQuestionrMyTextView;
	private TextView mTVState;
	private RoundImageView mMRoundImageViewAnswer;
	private RelativeLayout mMRelativeLayoutAnswerDialog;
	private ImageView mImageViewAnswerVoiceAnimation;
	private TextView mMTextviewAnswerVoiceTime;
	private TextView mMTextViewListner;
	private TextView tv_time;
	private TextView tv_zan_num;
	private TextView tv_ex_time;
	private Context mContext;
	private UserInfo mUserInfo;
	private ShareData mShareData;
	/** 分享Dialog */
	private ShreDialog mShreDialog;
	/**
	 * One player is reused for every play: playMusic resets it before loading, and onDestroy
	 * releases it and clears the field.
	 */
	private ZenratroExoMediaPlayer mMediaPlayer;
	/**
	 * Read from the intent extra "bean" in initData; every displayed value and the audio URL come
	 * from it.
	 */
	private VoiceConsult.DataBean.QlBean qlBean;

	View.OnClickListener mOnclcker = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.mBtnCancel:
				mShreDialog.dismiss();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ex_voicedetail);
		// bindViews must run first, because initData writes into those views and registerListener
		// sets listeners on them.
		bindViews();
		initData();
		registerListener();
		// 初始化分享Dialog
		mShreDialog = new ShreDialog(ExVoiceDetailActivity.this, this);
		// 处理微博分享回调
		if (savedInstanceState != null) {
			ZenraTroApplication
					.getInstance()
					.mWeiboShareAPI
					.handleWeiboResponse(
							getIntent(),
							ShareUtils.getResponse(ExVoiceDetailActivity.this,
									mShreDialog));
		}

	}

	private void bindViews() {
		mMIVBack = (ImageView) findViewById(R.id.mIVBack);
		mMTVtitle = (TextView) findViewById(R.id.mTVtitle);
		mMTVRight = (ImageView) findViewById(R.id.mTVRight);
		mMImageViewQuestioner = (RoundImageView) findViewById(R.id.mImageViewQuestioner);
		mMTextViewQuestionerName = (TextView) findViewById(R.id.mTextViewQuestionerName);
		mMTextViewQuestionerPrice = (TextView) findViewById(R.id.mTextViewQuestionerPrice);
		mMTextViewQuestionTitle = (TextView) findViewById(R.id.mTextViewQuestionTitle);
		mTextViewQuestionrMyTextView = (TextView) findViewById(R.id.mTextViewQuestionrMyTextView);
		mTVState = (TextView) findViewById(R.id.mTVState);
		mMRoundImageViewAnswer = (RoundImageView) findViewById(R.id.mRoundImageViewAnswer);
		mMRelativeLayoutAnswerDialog = (RelativeLayout) findViewById(R.id.mRelativeLayoutAnswerDialog);
		mImageViewAnswerVoiceAnimation = (ImageView) findViewById(R.id.mImageViewAnswerVoiceAnimation);
		mMTextviewAnswerVoiceTime = (TextView) findViewById(R.id.mTextviewAnswerVoiceTime);
		mMTextViewListner = (TextView) findViewById(R.id.mTextViewListner);
		tv_time = (TextView) findViewById(R.id.tv_time);
		// answer_times
		tv_ex_time = (TextView) findViewById(R.id.tv_ex_time);
		tv_zan_num = (TextView) findViewById(R.id.tv_zan_num);

	}

	private void initData() {
		mContext = ExVoiceDetailActivity.this;
		mMediaPlayer = new ZenratroExoMediaPlayer(mContext);
		DsShareUtils mDsShareUtils = new DsShareUtils(mContext);
		// User info stored under the key "Userinfo"; its name starts every share title, so the
		// share cases expect it to be present.
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo",
				UserInfo.class);
		mMTVRight.setImageResource(R.drawable.share_gray);
		mMTVRight.setVisibility(View.VISIBLE);
		mMTVtitle.setText("回答");
		// The launching code must supply this extra; a null bean fails at once on the next line,
		// which reads shareSign without a check.
		qlBean = (VoiceConsult.DataBean.QlBean) getIntent().getSerializableExtra("bean");
		// 分享数据
		mShareData = JSONObject.parseObject(qlBean.shareSign, ShareData.class);
		// 尝试下载分享图片
		if (!StringUtils.isNullOrEmpty(mShareData.imgUrl))
			BitmapHelp.downImage(null, mShareData.imgUrl, mContext);

		// Each text field falls back to an empty string when its bean value is null or empty, so
		// the view is cleared rather than keeping layout text.
		if (StringUtils.isNullOrEmpty(qlBean.u_name)) {
			mMTextViewQuestionerName.setText("");
		} else {
			mMTextViewQuestionerName.setText(qlBean.u_name);
		}

		if (StringUtils.isNullOrEmpty(qlBean.title)) {
			mMTextViewQuestionTitle.setText("");
		} else {
			mMTextViewQuestionTitle.setText(qlBean.title);
		}
		// 设置头像
		if (StringUtils.isNullOrEmpty(qlBean.u_avatar)) {
			// An empty URL is passed when no avatar is set, and both avatars use the same loader
			// built with the second argument 4.
			BitmapHelp.getBitmapUtils(mContext,4).display(mMImageViewQuestioner, "");
		} else {
			BitmapHelp.getBitmapUtils(mContext,4).display(mMImageViewQuestioner, qlBean.u_avatar);
		}
		if (StringUtils.isNullOrEmpty(qlBean.t_avatar)) {
			BitmapHelp.getBitmapUtils(mContext,4).display(mMRoundImageViewAnswer, "");
		} else {
			BitmapHelp.getBitmapUtils(mContext,4).display(mMRoundImageViewAnswer, qlBean.t_avatar);
		}
		// Only a price of exactly 0 shows the free label; every other price, negative included, is
		// formatted by DoubleUtils.dealprice.
		if (qlBean.price == 0) {
			mMTextViewQuestionerPrice.setText("免费");
		} else {
			mMTextViewQuestionerPrice.setText("" + DoubleUtils.dealprice(qlBean.price));
		}
		if (StringUtils.isNullOrEmpty(qlBean.question)) {
			mTextViewQuestionrMyTextView.setText("");
		} else {
			// The question is trimmed before StringUtils.addStringLight builds the displayed text.
			mTextViewQuestionrMyTextView.setText(StringUtils
					.addStringLight(mContext, qlBean.question.trim()));
		}
		if (StringUtils.isNullOrEmpty(qlBean.question_at)) {
			tv_time.setText("");
		} else {
			tv_time.setText(qlBean.question_at);
		}
		// Counts are joined to text as numbers, so a count of zero shows as 0 rather than blank.
		mMTextViewListner.setText("旁听人数 " + qlBean.audit_num);
		if (StringUtils.isNullOrEmpty(qlBean.answer_at)) {
			tv_ex_time.setText("");
		} else {
			tv_ex_time.setText(qlBean.answer_at);
		}
		tv_zan_num.setText(qlBean.like_num + "");
		mMTextviewAnswerVoiceTime.setText(DateUtils.formattime(qlBean.duration));

	}

	private void registerListener() {
		mMIVBack.setOnClickListener(this);
		mMTVRight.setOnClickListener(this);
		mMRelativeLayoutAnswerDialog.setOnClickListener(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// The new intent, not getIntent(), is passed on, since getIntent still returns the intent
		// that launched the activity.
		super.onNewIntent(intent);
		// 处理微博分享回调
		ZenraTroApplication
				.getInstance()
				.mWeiboShareAPI
				.handleWeiboResponse(intent,
						ShareUtils.getResponse(ExVoiceDetailActivity.this,
								mShreDialog));
	}

	private void share() {
		// Only shows the dialog; the share target is chosen afterwards.
		mShreDialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mIVBack:
			finish();
			break;
		case R.id.mRelativeLayoutAnswerDialog:
			// Read from the view on every tap, so after a pause swaps in a fresh drawable, the
			// next tap animates that new instance.
			final AnimationDrawable animationDrawable = (AnimationDrawable) mImageViewAnswerVoiceAnimation
					.getDrawable();

			if (!mMediaPlayer.isPlaying()) {
				mTVState.setText("暂停播放");
				animationDrawable.start();
				// At position 0 the URL is loaded through playMusic; a paused clip, say at 12000
				// ms, has a non-zero position and resumes from there with start.
				if (mMediaPlayer.getCurrentPosition() == 0) {
					playMusic(qlBean.url, qlBean, mImageViewAnswerVoiceAnimation,
							animationDrawable);
				} else {
					mMediaPlayer.start();
				}
			} else {
				mTVState.setText("点击播放");
				// Setting a new drawable returns the icon to its first frame; stop then acts on
				// the old instance held in animationDrawable.
				mImageViewAnswerVoiceAnimation.setImageDrawable(getResources()
						.getDrawable(R.drawable.animation));
				animationDrawable.stop();
				stop();
			}
			break;
		case R.id.mTVRight:
			share();
			break;
		case R.id.mLinearLayoutWeixinfri:
			// Every share case builds the same title: user name, the 回答了 text, the description, a
			// bar and the share title, so a name Lin, description Sleep and title Tips give
			// "Lin回答了Sleep | Tips". This case and the mLinearLayoutWeixin case differ only in the
			// false and true flag.
			ShareUtils.toShareWeixin(mContext, mShreDialog, false,
					mShareData.imgUrl, mShareData.shareUrl, mUserInfo.name
							+ "回答了" + mShareData.desc + " | " + mShareData.title,
					mShareData.desc, mShareData.durl, 1);
			break;
		case R.id.mLinearLayoutQq:
			// This case shrinks the image URL through DSBitmaputils.getUrl to 96 by 96 and passes
			// the share URL before it.
			ShareUtils.toShareQQ(ExVoiceDetailActivity.this, mShreDialog,
					mShareData.shareUrl, DSBitmaputils.getUrl(mShareData.imgUrl,
							96, 96), mUserInfo.name + "回答了" + mShareData.desc + " | "
							+ mShareData.title, mShareData.desc,
					mShareData.durl, 1);
			break;
		case R.id.mLinearLayoutWeixin:
			ShareUtils.toShareWeixin(mContext, mShreDialog, true,
					mShareData.imgUrl, mShareData.shareUrl, mUserInfo.name
							+ "回答了" + mShareData.desc + " | " + mShareData.title,
					mShareData.desc, mShareData.durl, 1);
			break;
		case R.id.mLinearLayoutWeibo:
			ShareUtils.toShareWeibo(ExVoiceDetailActivity.this, mShreDialog,
					mUserInfo.name + "回答了" + mShareData.desc + " | "
							+ mShareData.title, mShareData.desc,
					mShareData.shareUrl, mShareData.imgUrl, mShareData.durl, 1);
			break;
		default:
			break;
		}
	}

	/**
	 * Pauses rather than stops, which keeps the position so the next tap resumes; the null check
	 * covers calls after onDestroy has cleared the player.
	 */
	private void stop() {
		if (mMediaPlayer != null) {
			mMediaPlayer.pause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pausing and releasing here keeps the audio from continuing after the screen closes.
		stop();
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			// Cleared after release so later null checks skip the released player.
			mMediaPlayer = null;
		}
	}

	/**
	 * Loads urlPath asynchronously and starts playback only once the player reports it is
	 * prepared; beans2 is not read. All three listeners are set on the same reused player right
	 * after prepareAsync.
	 */
	private void playMusic(String urlPath, VoiceConsult.DataBean.QlBean beans2,
			final ImageView mImageViewAnswerVoiceAnimation,
			final AnimationDrawable animationDrawable) {
		try {

			// reset returns the reused player to an idle state before a new source is set.
			mMediaPlayer.reset();

			mMediaPlayer.setDataSource(urlPath);
			mMediaPlayer.prepareAsync();
			mMediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {// 设置一个监听器
						@Override
						public void onCompletion(IMediaPlayer mp) {
							mImageViewAnswerVoiceAnimation
									.setImageDrawable(getResources()
											.getDrawable(R.drawable.animation));
							// The label and icon are restored to match the paused look before the
							// player is stopped and reset for the next load.
							mTVState.setText("点击播放");
							animationDrawable.stop();
							mMediaPlayer.stop();
							mMediaPlayer.reset();// 重置为初始状态
						}
					});
			// 设置播放准备完成监听器
			mMediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(IMediaPlayer mediaPlayer) {
					mediaPlayer.start();
				}
			});
			// 设置播放过程中发生异常的监听器
			mMediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(IMediaPlayer mediaPlayer, int what, int extra) {
					return false;
				}
			});
		} catch (Exception e) {
			// Only exceptions thrown while setting up the player land here; problems reported
			// later go to the listeners.
			Toast.makeText(this, "获取此条远程语音消息出错！", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}
}
