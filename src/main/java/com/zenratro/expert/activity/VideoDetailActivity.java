/*
 * Plays a recorded class and shows its details. The id comes from the jumpto of a Slide passed as
 * "vedio". getDetail posts that id to the detail endpoint, and fillData fills the header, intro
 * page, cover and related grid from the reply. canWatch then chooses between the play button and
 * the price panel. The play button only sets the video path, and the prepared listener hides the
 * cover and starts playback. Returning from login or payment runs getDetail again, so the panel
 * reflects the new state; tapping the no-data area retries the same fetch.
 */
package com.zenratro.expert.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenratro.expert.adapter.ProfressorPinglunAdapter;
import com.zenratro.expert.adapter.VideoViewPagerAdapter;
import com.zenratro.expert.data.Slide;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.data.VideoClassRoom;
import com.zenratro.expert.data.VoiceAbout;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.utils.BitmapHelp;
import com.zenratro.expert.utils.DSDeviceUtil;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsLogUtil;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.JsonUtils;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.expert.view.DSVideoView;
import com.zenratro.expert.view.ZenratroImageView;
import com.zenratro.killer.whale.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 视频课（会议录像）：播放视频，简介与相关推荐
 */
@ContentView(R.layout.video_detail)
public class VideoDetailActivity extends BaseActivity {

	private Context mContext;
	@ViewInject(R.id.mIVBack)
	private ImageView mIVBack;
	@ViewInject(R.id.mTVtitle)
	private TextView mTVtitle;
	@ViewInject(R.id.sf_play)
	private DSVideoView sf_play;
	@ViewInject(R.id.iv_cover)
	private ImageView iv_cover;
	@ViewInject(R.id.iv_start_play)
	private ImageView iv_start_play;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.tv_author)
	private TextView tv_author;
	@ViewInject(R.id.tv_stime)
	private TextView tv_stime;
	@ViewInject(R.id.ll_buy)
	private LinearLayout ll_buy;
	@ViewInject(R.id.tv_price)
	private TextView tv_price;
	@ViewInject(R.id.tv_tab_intro)
	private TextView tv_tab_intro;
	@ViewInject(R.id.tv_tab_about)
	private TextView tv_tab_about;
	@ViewInject(R.id.vp_detail)
	private ViewPager vp_detail;
	@ViewInject(R.id.include_nodate)
	private View include_nodate;
	@ViewInject(R.id.rl_nodataornetwork)
	private RelativeLayout rl_nodataornetwork;
	@ViewInject(R.id.mDSloadview)
	private ZenratroImageView mDSloadview;
	@ViewInject(R.id.mTextViewWord)
	private TextView mTextViewWord;

	private TextView tv_intro;
	private GridView gv_about;
	private DsHttpUtils mDsHttpUtils;
	private DsShareUtils mDsShareUtils;
	private UserInfo mUserInfo;
	/**
	 * When this is null or empty, getDetail returns without sending a request.
	 */
	private String mVideoId;
	/**
	 * Stays null until a reply is parsed; the play and buy handlers both read it.
	 */
	private VideoClassRoom mDetail;
	/**
	 * Shared with mAboutAdapter, so it is cleared and refilled in place rather than replaced.
	 */
	private ArrayList<VoiceAbout> mAbouts = new ArrayList<VoiceAbout>();
	private ProfressorPinglunAdapter mAboutAdapter;
	/**
	 * Set in onStart and cleared on success or failure, so retry taps while a request is out are
	 * ignored.
	 */
	private boolean isRunning = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		initData();
		registerListener();
		getDetail();
	}

	private void initData() {
		mContext = this;
		mDsHttpUtils = new DsHttpUtils(mContext);
		mDsShareUtils = new DsShareUtils(mContext);
		Slide vedio = (Slide) getIntent().getSerializableExtra("vedio");
		mVideoId = vedio == null ? null : vedio.jumpto;
		mTVtitle.setText("视频");

		List<View> views = new ArrayList<View>();
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// Page 0 is the intro and page 1 the related grid; showTab and the tab clicks use the same
		// indices.
		View intro = inflater.inflate(R.layout.video_detail_intro, null);
		tv_intro = (TextView) intro.findViewById(R.id.tv_intro);
		gv_about = (GridView) inflater.inflate(R.layout.video_detail_about, null);
		views.add(intro);
		views.add(gv_about);
		vp_detail.setAdapter(new VideoViewPagerAdapter(views));
		mAboutAdapter = new ProfressorPinglunAdapter(mContext, mAbouts);
		mAboutAdapter.setmType(3);
		gv_about.setAdapter(mAboutAdapter);
		// Highlights the intro tab to match the pager's starting page.
		showTab(0);
	}

	private void registerListener() {
		vp_detail.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showTab(position);
			}
		});
		// gv_about exists only after initData, which is why onCreate calls initData before this
		// method.
		gv_about.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The grid has no header, so positions map straight to mAbouts.
				toAbout(mAbouts.get(position));
			}
		});
		sf_play.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				iv_cover.setVisibility(View.GONE);
				// Fits the view to the decoded frame size before starting, then the cover is
				// already hidden.
				sf_play.adjustAspectRatio(sf_play, mp.getVideoWidth(), mp.getVideoHeight());
				sf_play.start();
			}
		});
		sf_play.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Brings the play button back; tapping it sets the path again and replays from the
				// start.
				iv_start_play.setVisibility(View.VISIBLE);
			}
		});
	}

	@OnClick({ R.id.mIVBack, R.id.iv_start_play, R.id.tv_buy, R.id.tv_tab_intro, R.id.tv_tab_about,
			R.id.rl_nodataornetwork })
	private void onclick(View v) {
		switch (v.getId()) {
		case R.id.mIVBack:
			finish();
			break;
		case R.id.iv_start_play:
			// Without a loaded detail or a url, the user only gets a toast.
			if (mDetail != null && !StringUtils.isNullOrEmpty(mDetail.url)) {
				iv_start_play.setVisibility(View.GONE);
				sf_play.setVisibility(View.VISIBLE);
				sf_play.setVideoPath(mDetail.url);
				sf_play.requestFocus();
			} else {
				Toast.makeText(mContext, "暂无视频", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.tv_buy:
			// The login state is read again on each tap, since it may have changed while this
			// screen was open.
			mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
			if (mUserInfo == null) {
				startActivityForResult(new Intent(mContext, LoginActivity.class), 0);
			} else {
				// Both paths use request code 0; whatever comes back, onActivityResult fetches the
				// detail again.
				startActivityForResult(new Intent(mContext, PayActivity.class).putExtra("mDetail", mDetail), 0);
			}
			break;
		case R.id.tv_tab_intro:
			vp_detail.setCurrentItem(0);
			break;
		case R.id.tv_tab_about:
			vp_detail.setCurrentItem(1);
			break;
		case R.id.rl_nodataornetwork:
			getDetail();
			break;
		default:
			break;
		}
	}

	private void showTab(int tab) {
		// The selected tab uses the main color, and the other tab is grey.
		tv_tab_intro.setTextColor(getResources().getColor(tab == 0 ? R.color.main : R.color.ds696969));
		tv_tab_about.setTextColor(getResources().getColor(tab == 1 ? R.color.main : R.color.ds696969));
	}

	private void toAbout(VoiceAbout mAbout) {
		// ctp "video" reopens this screen on the related id. Any other type opens the voice class
		// screen, with mVoiceType 1 for "meeting" and 0 otherwise.
		if ("video".equals(mAbout.ctp)) {
			Slide slide = new Slide();
			slide.jumpto = mAbout.cid;
			startActivity(new Intent(mContext, VideoDetailActivity.class).putExtra("vedio", slide));
		} else {
			startActivity(new Intent(mContext, VoiceClassIntroActivity.class).putExtra("voice", mAbout.cid)
					.putExtra("mVoiceType", "meeting".equals(mAbout.ctp) ? 1 : 0));
		}
	}

	/**
	 * 录像详情：data.detail（url、cover、price2、has_buy_replay…），data.about 相关推荐
	 */
	private void getDetail() {
		// A request already in flight or a missing id ends the call silently.
		if (isRunning || StringUtils.isNullOrEmpty(mVideoId)) {
			return;
		}
		if (!DSDeviceUtil.isNetworkAvailable(mContext)) {
			Toast.makeText(mContext, "请检查网络连接！", Toast.LENGTH_LONG).show();
			return;
		}
		RequestParams params = new RequestParams();
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
		if (mUserInfo != null) {
			// The session token header is sent only when a user is stored; otherwise the request
			// carries no token.
			params.addHeader("sesstoken", mUserInfo.sesstoken);
		}
		// The id is URI-encoded and used as the last path segment.
		mDsHttpUtils.send(HttpRequest.HttpMethod.POST, "https://api.example/meeting/detail/" + Uri.encode(mVideoId),
				params, new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						isRunning = true;
						// include_nodate holds both the loader and the retry area; during loading,
						// only the loader shows.
						include_nodate.setVisibility(View.VISIBLE);
						rl_nodataornetwork.setVisibility(View.GONE);
						mDSloadview.setVisibility(View.VISIBLE);
					}

					@Override
					public void onFailure(HttpException httpException, String msg) {
						isRunning = false;
						mDSloadview.setVisibility(View.GONE);
						// Shows the retry area, whose click runs getDetail again.
						rl_nodataornetwork.setVisibility(View.VISIBLE);
						mTextViewWord.setText("点击重新加载");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						isRunning = false;
						// The overlay is hidden before parsing; a parse exception in fillData
						// shows it again with the retry text.
						include_nodate.setVisibility(View.GONE);
						fillData(responseInfo.result);
					}
				});
	}

	private void fillData(String json) {
		DsLogUtil.e("json", "video detail---" + json);
		List<String> list = new ArrayList<String>();
		// Key path handed to JsonUtils along with "detail" and "about", matching the reply layout
		// described above.
		list.add("data");
		try {
			JSONObject object = new JSONObject(json);
			// A reply whose res is not "success" only toasts its msg, leaving earlier fields and
			// the related list unchanged.
			if (!"success".equals(object.optString("res"))) {
				Toast.makeText(mContext, object.optString("msg"), Toast.LENGTH_SHORT).show();
				return;
			}
			mDetail = JsonUtils.getBean(json, list, "detail", VideoClassRoom.class);
			mAbouts.clear();
			mAbouts.addAll(JsonUtils.getBeanList(json, list, "about", VoiceAbout.class));
			mAboutAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
			include_nodate.setVisibility(View.VISIBLE);
			mDSloadview.setVisibility(View.GONE);
			rl_nodataornetwork.setVisibility(View.VISIBLE);
			mTextViewWord.setText("点击重新加载");
			return;
		}
		// A success reply without a detail leaves the title, cover and buy state untouched.
		if (mDetail == null) {
			return;
		}
		if (!StringUtils.isNullOrEmpty(mDetail.title)) {
			mTVtitle.setText(mDetail.title);
			tv_title.setText(mDetail.title);
		}
		// expert wins over uname; with only uname set, the group name follows after a space, or
		// nothing when gname is null.
		if (!StringUtils.isNullOrEmpty(mDetail.expert)) {
			tv_author.setText("主讲人：" + mDetail.expert);
		} else if (!StringUtils.isNullOrEmpty(mDetail.uname)) {
			tv_author.setText("主讲人：" + mDetail.uname + " " + (mDetail.gname == null ? "" : mDetail.gname));
		}
		tv_stime.setText(mDetail.stime == null ? "" : mDetail.stime);
		tv_intro.setText(StringUtils.isNullOrEmpty(mDetail.intro) ? "暂无简介" : mDetail.intro);
		// Falls back to image when cover is empty, and loads nothing if both are empty.
		String cover = !StringUtils.isNullOrEmpty(mDetail.cover) ? mDetail.cover : mDetail.image;
		if (!StringUtils.isNullOrEmpty(cover)) {
			BitmapHelp.getBitmapUtils(mContext, 1).display(iv_cover, cover);
		}
		if (canWatch()) {
			ll_buy.setVisibility(View.GONE);
			iv_start_play.setVisibility(View.VISIBLE);
		} else {
			ll_buy.setVisibility(View.VISIBLE);
			iv_start_play.setVisibility(View.GONE);
			// price2 is in hundredths, so "1990" is shown as 19.9.
			tv_price.setText("价格:¥" + Double.valueOf(mDetail.price2).doubleValue() / 100);
		}
	}

	/** 发布者、免费或已购买回放的才能看 */
	private boolean canWatch() {
		// mDetail is non-null here, because fillData returns before calling this method otherwise.
		// The user counts as publisher when user_id equals either owner or uid; the free and
		// bought checks follow in that order.
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
		if (mUserInfo != null && mUserInfo.user_id != null
				&& (mUserInfo.user_id.equals(mDetail.owner) || mUserInfo.user_id.equals(mDetail.uid))) {
			return true;
		}
		if (StringUtils.isNullOrEmpty(mDetail.price2) || "0".equals(mDetail.price2)) {
			return true;
		}
		return "1".equals(mDetail.has_buy_replay);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 登录或付款回来重新取详情
		getDetail();
	}

	@Override
	protected void onDestroy() {
		// Stops the player before the activity is torn down.
		sf_play.stopPlayback();
		super.onDestroy();
	}
}
