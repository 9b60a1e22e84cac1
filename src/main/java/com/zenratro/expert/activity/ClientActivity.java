/*
 * Runs a listener's classroom for one class. onCreate loads the class detail, the questions and
 * gifts, and the evaluations over HTTP. fillDetail then decides from owner, price, purchase flags
 * and state whether the listener may play, and whether the class is live. A live class keeps a
 * WebSocket whose messages go to dealAct, the same dispatcher that updateProgress feeds while
 * walking the time line during replay. mHandler ticks progress once a second while audio plays and
 * reconnects the socket after a close. The isRunning-style flags keep one request of each kind in
 * flight, and onDestroy stops the handler, socket and both players.
 */
package com.zenratro.expert.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenratro.expert.ExoPlayer.self.IMediaPlayer;
import com.zenratro.expert.ExoPlayer.self.ZenratroExoMediaPlayer;
import com.zenratro.expert.adapter.ProfressorPinglunAdapter;
import com.zenratro.expert.data.LeafsInfo;
import com.zenratro.expert.data.TimeLine;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.data.VideoClassRoom;
import com.zenratro.expert.data.VoiceAnswer;
import com.zenratro.expert.data.VoicePinglun;
import com.zenratro.expert.data.Websocket;
import com.zenratro.expert.main.AppConstant;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.main.ZenraTroApplication;
import com.zenratro.expert.utils.BitmapHelp;
import com.zenratro.expert.utils.DSDeviceUtil;
import com.zenratro.expert.utils.DateUtils;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsLogUtil;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.JsonUtils;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.expert.view.DSVideoView;
import com.zenratro.expert.websocket.WebSocketConnection;
import com.zenratro.expert.websocket.WebSocketConnectionHandler;
import com.zenratro.expert.websocket.WebSocketException;
import com.zenratro.killer.whale.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 听众的课堂：直播或回放的语音课（mVoiceType 1 为会议回放）。播放音频，显示老师选中的图片、问题和视频，
 * 提问、送树叶、评价课程
 */
@ContentView(R.layout.client_classroom)
public class ClientActivity extends BaseActivity {

	/**
	 * Request code for the login screen opened by isLogin; onActivityResult switches on result
	 * codes, not on this value.
	 */
	private static final int REQUEST_LOGIN = 1001;

	/**
	 * Set in initData, which runs before the network check in onCreate that uses it.
	 */
	private Context mContext;
	@ViewInject(R.id.mIVBack)
	private ImageView mIVBack;
	@ViewInject(R.id.mTVtitle)
	private TextView mTVtitle;
	@ViewInject(R.id.iv_image)
	private ImageView iv_image;// 封面或老师选中的图片
	@ViewInject(R.id.tv_text)
	private TextView tv_text;// 老师正在回答的问题
	@ViewInject(R.id.fl_video)
	private FrameLayout fl_video;
	/**
	 * Video overlay inside fl_video, shown only while a time line or socket event of act 7 is
	 * active.
	 */
	@ViewInject(R.id.sf_play)
	private DSVideoView sf_play;
	@ViewInject(R.id.tv_state)
	private TextView tv_state;
	@ViewInject(R.id.tv_online_num)
	private TextView tv_online_num;
	@ViewInject(R.id.iv_play)
	private ImageView iv_play;
	/**
	 * Counts in seconds: onPrepared sets max to duration / 1000, and a release seeks to progress ×
	 * 1000 ms.
	 */
	@ViewInject(R.id.sb_progress)
	private SeekBar sb_progress;
	@ViewInject(R.id.tv_time)
	private TextView tv_time;
	@ViewInject(R.id.tv_tab_outline)
	private TextView tv_tab_outline;
	@ViewInject(R.id.tv_tab_answer)
	private TextView tv_tab_answer;
	@ViewInject(R.id.tv_tab_evaluate)
	private TextView tv_tab_evaluate;
	@ViewInject(R.id.sv_outline)
	private ScrollView sv_outline;
	@ViewInject(R.id.tv_outline)
	private TextView tv_outline;
	@ViewInject(R.id.lv_answers)
	private ListView lv_answers;// 提问和礼物
	@ViewInject(R.id.lv_evaluates)
	private ListView lv_evaluates;// 评价
	@ViewInject(R.id.tv_buy)
	private TextView tv_buy;
	@ViewInject(R.id.ll_question)
	private LinearLayout ll_question;
	@ViewInject(R.id.et_question)
	private EditText et_question;
	@ViewInject(R.id.tv_send)
	private TextView tv_send;
	@ViewInject(R.id.iv_gifts)
	private ImageView iv_gifts;
	@ViewInject(R.id.tv_evaluate)
	private TextView tv_evaluate;

	private DsHttpUtils mDsHttpUtils;
	private DsShareUtils mDsShareUtils;
	private UserInfo mUserInfo;
	/**
	 * Class id from the intent; it builds every request path and the socket address.
	 */
	private String mClassId;
	/**
	 * Also limits live mode: fillDetail sets isLive only when this is 0.
	 */
	private int mVoiceType = 0;// 1 为会议
	/**
	 * When true, fillDetail forces state "2" so the class opens as a replay, and the evaluate
	 * button is hidden.
	 */
	private boolean isEnd = false;// 评价完毕后重新进入
	private VideoClassRoom mDetail;
	/**
	 * Events from data.detail.tl. updateProgress stops at the first entry later than the current
	 * position, so it relies on them being ordered by time.
	 */
	private List<TimeLine> mTimeLines = new ArrayList<TimeLine>();
	/**
	 * Index of the next time line entry to apply. startAudio resets it, and so does updateProgress
	 * when the position moves backwards.
	 */
	private int mTimeLineIndex = 0;
	/**
	 * Position of the previous progress tick, used to detect a backward seek.
	 */
	private int mLastPosition = 0;
	/**
	 * Questions and gifts. Pushed or sent items go to index 0 and fetched pages are appended;
	 * hasQuestion dedupes them by qid.
	 */
	private ArrayList<VoiceAnswer> mAnswers = new ArrayList<VoiceAnswer>();
	private ArrayList<VoicePinglun> mPingluns = new ArrayList<VoicePinglun>();
	private ProfressorPinglunAdapter mAnswerAdapter;
	private ProfressorPinglunAdapter mPinglunAdapter;
	private ZenratroExoMediaPlayer mPlayer;
	/**
	 * True from onPrepared until completion, classEnd or the next startAudio. play() uses it to
	 * choose between loading the audio and pausing or resuming.
	 */
	private boolean isPrepared = false;
	private boolean isLive = false;// 直播（连着课堂的长连接）
	/**
	 * Set first in onDestroy so socket closes and pending messages no longer trigger a reconnect.
	 */
	private boolean isDestroyed = false;
	private boolean isRunning = false;
	private boolean isRunningAnswer = false;
	private boolean isRunningPinglun = false;
	private boolean isSending = false;
	/**
	 * Page counters are raised before each request and lowered on failure, so a retry asks for the
	 * same page.
	 */
	private int page = 0;
	private int pagePinglun = 0;
	private WebSocketConnection wsc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Keeps the screen on for the whole class.
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Views must be injected before initData, which sets adapters and texts on them.
		ViewUtils.inject(this);
		// initData creates mPlayer, so it has to run before registerListener attaches listeners to
		// it.
		initData();
		registerListener();
		if (DSDeviceUtil.isNetworkAvailable(mContext)) {
			// The three requests run at once; answers and evaluations do not wait for the detail.
			getDetail();
			getAnswer();
			getPinglun();
		} else {
			Toast.makeText(mContext, "请检查网络连接！", Toast.LENGTH_LONG).show();
		}
	}

	private void initData() {
		mContext = this;
		mDsHttpUtils = new DsHttpUtils(mContext);
		mDsShareUtils = new DsShareUtils(mContext);
		mClassId = getIntent().getStringExtra("mClassId");
		mVoiceType = getIntent().getIntExtra("mVoiceType", 0);
		isEnd = getIntent().getBooleanExtra("isEnd", false);
		// One adapter class serves both lists; setmType tells it whether it holds answers (1) or
		// evaluations (2).
		mAnswerAdapter = new ProfressorPinglunAdapter(mContext, mAnswers);
		mAnswerAdapter.setmType(1);
		lv_answers.setAdapter(mAnswerAdapter);
		mPinglunAdapter = new ProfressorPinglunAdapter(mContext, mPingluns);
		mPinglunAdapter.setmType(2);
		lv_evaluates.setAdapter(mPinglunAdapter);
		mPlayer = new ZenratroExoMediaPlayer(mContext);
		wsc = new WebSocketConnection();
		mTVtitle.setText(mVoiceType == 1 ? "会议回放" : "课堂");
		if (isEnd) {
			tv_evaluate.setVisibility(View.GONE);
		}
		// The interaction tab is the one shown by default.
		showTab(1);
	}

	private void registerListener() {
		mPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(IMediaPlayer mp) {
				// Playback starts as soon as preparation ends, because prepareAsync is only called
				// when the user or a live start wants sound.
				isPrepared = true;
				mp.start();
				iv_play.setImageResource(R.drawable.pause_audio);
				if (!isLive) {
					// Only replays set a range. For example, a duration of 125300 ms gives a max
					// of 125. Live audio leaves the bar hidden.
					sb_progress.setMax((int) (mp.getDuration() / 1000));
				}
				// Removing pending ticks before sending a new one keeps only one one-second chain
				// alive.
				mHandler.removeMessages(1);
				mHandler.sendEmptyMessage(1);
			}
		});
		mPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(IMediaPlayer mp) {
				// 播完后再点播放从头加载
				isPrepared = false;
				// Stops the tick chain so the finished position stays on screen.
				mHandler.removeMessages(1);
				iv_play.setImageResource(R.drawable.play_audio);
			}
		});
		sb_progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Seeking before onPrepared is skipped; e.g. progress 42 seeks to 42000 ms.
				if (isPrepared) {
					mPlayer.seekTo(seekBar.getProgress() * 1000L);
				}
			}
		});
		sf_play.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Sizes the view to the video's own dimensions before starting it.
				sf_play.adjustAspectRatio(sf_play, mp.getVideoWidth(), mp.getVideoHeight());
				sf_play.start();
			}
		});
		sf_play.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Hides the overlay when the video ends on its own; an act 7 with an end time
				// hides it early.
				fl_video.setVisibility(View.GONE);
			}
		});
	}

	@OnClick({ R.id.mIVBack, R.id.iv_play, R.id.tv_tab_outline, R.id.tv_tab_answer, R.id.tv_tab_evaluate,
			R.id.tv_send, R.id.iv_gifts, R.id.tv_evaluate, R.id.tv_buy })
	private void onclick(View v) {
		// Handles every click target listed in @OnClick.
		switch (v.getId()) {
		case R.id.mIVBack:
			finish();
			break;
		case R.id.iv_play:
			play();
			break;
		case R.id.tv_tab_outline:
			showTab(0);
			break;
		case R.id.tv_tab_answer:
			showTab(1);
			break;
		case R.id.tv_tab_evaluate:
			showTab(2);
			break;
		case R.id.tv_send:
			// The text is trimmed first, so whitespace alone counts as empty. isLogin opens login
			// and returns false when nobody is logged in.
			if (StringUtils.isNullOrEmpty(et_question.getText().toString().trim())) {
				Toast.makeText(mContext, "问题不能为空", Toast.LENGTH_SHORT).show();
			} else if (isLogin()) {
				sendQuestion();
			}
			break;
		case R.id.iv_gifts:
			if (mDetail != null && isLogin()) {
				// A stored leaf list means the pay screen can open directly; otherwise getLeafs
				// fetches and stores one first.
				if (mDsShareUtils.getStringForShare("leafs", "leafs") == null) {
					getLeafs();
				} else {
					toPayMore();
				}
			}
			break;
		case R.id.tv_evaluate:
			// Opens evaluation for a result; result code 16888 adds the new evaluation on return.
			startActivityForResult(new Intent(mContext, ClientVoiceActivity.class).putExtra("mClassId", mClassId)
					.putExtra("mVoiceType", mVoiceType), 0);
			break;
		case R.id.tv_buy:
			if (mDetail != null) {
				// Hands the class over to the intro screen and closes this one.
				startActivity(new Intent(mContext, VoiceClassIntroActivity.class).putExtra("voice", mClassId)
						.putExtra("owner", mDetail.owner).putExtra("mVoiceType", mVoiceType));
				finish();
			}
			break;
		default:
			break;
		}
	}

	/** 0 提纲，1 互动，2 评价 */
	private void showTab(int tab) {
		// Shows only the selected panel and colours only its tab title with the main colour.
		int mMainColor = getResources().getColor(R.color.main);
		int mGrayColor = getResources().getColor(R.color.ds696969);
		sv_outline.setVisibility(tab == 0 ? View.VISIBLE : View.GONE);
		lv_answers.setVisibility(tab == 1 ? View.VISIBLE : View.GONE);
		lv_evaluates.setVisibility(tab == 2 ? View.VISIBLE : View.GONE);
		tv_tab_outline.setTextColor(tab == 0 ? mMainColor : mGrayColor);
		tv_tab_answer.setTextColor(tab == 1 ? mMainColor : mGrayColor);
		tv_tab_evaluate.setTextColor(tab == 2 ? mMainColor : mGrayColor);
	}

	/**
	 * Reads the stored user again on each call. As a side effect it opens the login screen when no
	 * user is stored.
	 */
	private boolean isLogin() {
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
		if (mUserInfo == null) {
			startActivityForResult(new Intent(mContext, LoginActivity.class), REQUEST_LOGIN);
			return false;
		}
		return true;
	}

	/** 课主、免费课程，或已购买直播/回放的才能听 */
	private boolean canListen() {
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
		if (mUserInfo != null && mUserInfo.user_id != null
				&& (mUserInfo.user_id.equals(mDetail.owner) || mUserInfo.user_id.equals(mDetail.uid))) {
			return true;
		}
		String price = "2".equals(mDetail.state) ? mDetail.price2 : mDetail.price;
		if (StringUtils.isNullOrEmpty(price) || "0".equals(price)) {
			return true;
		}
		return "1".equals(mDetail.has_buy_live) || "1".equals(mDetail.has_buy_replay)
				|| "1".equals(mDetail.has_buy_v2_live) || "1".equals(mDetail.has_buy_v2_replay);
	}

	/**
	 * 课程详情：data.detail（地址 url、状态 state、提纲 outline、时间轴 tl）
	 */
	private void getDetail() {
		// Skips a new detail request while one is in flight; the flag is raised in onStart and
		// cleared in both outcomes.
		if (isRunning) {
			return;
		}
		RequestParams params = new RequestParams();
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
		if (mUserInfo != null) {
			// The session header is sent only when logged in, so anonymous listeners still get the
			// detail.
			params.addHeader("sesstoken", mUserInfo.sesstoken);
		}
		String url;
		// Type 0 uses the class path from AppConstant; other types use the meeting path with the
		// id URI-encoded.
		if (mVoiceType == 0) {
			url = AppConstant.getUrl(mClassId, "/detail");
		} else {
			url = "https://api.example/meeting/detail/" + Uri.encode(mClassId);
		}
		mDsHttpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				isRunning = true;
			}

			@Override
			public void onFailure(HttpException httpException, String msg) {
				isRunning = false;
				Toast.makeText(mContext, "请检查网络连接！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				isRunning = false;
				fillDetail(responseInfo.result);
			}
		});
	}

	private void fillDetail(String json) {
		DsLogUtil.e("json", "client detail---" + json);
		List<String> list = new ArrayList<String>();
		list.add("data");
		list.add("detail");
		// Copies the data/detail path and extends it with tl to read the time line array.
		List<String> listtl = new ArrayList<String>(list);
		listtl.add("tl");
		try {
			JSONObject object = new JSONObject(json);
			// A non-success reply shows the server message and leaves mDetail and the time line as
			// they were.
			if (!"success".equals(object.optString("res"))) {
				Toast.makeText(mContext, object.optString("msg"), Toast.LENGTH_SHORT).show();
				return;
			}
			mDetail = JsonUtils.getBean(json, list, "", VideoClassRoom.class);
			mTimeLines = JsonUtils.getBeanList(json, listtl, "act", TimeLine.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mDetail == null) {
			return;
		}
		mDetail.setmTimeLines(mTimeLines);
		if (!StringUtils.isNullOrEmpty(mDetail.title)) {
			mTVtitle.setText(mDetail.title);
		}
		tv_outline.setText(StringUtils.isNullOrEmpty(mDetail.outline) ? "暂无提纲" : mDetail.outline);
		if (!StringUtils.isNullOrEmpty(mDetail.total_listeners)) {
			tv_online_num.setText("在线人数:" + mDetail.total_listeners);
		}
		// The class image wins over the cover; with neither set the image view keeps its current
		// content.
		String cover = !StringUtils.isNullOrEmpty(mDetail.image) ? mDetail.image : mDetail.cover;
		if (!StringUtils.isNullOrEmpty(cover)) {
			BitmapHelp.getBitmapUtils(mContext, 1).display(iv_image, cover);
		}
		// Done before canListen, because the price choice there depends on state.
		if (isEnd) {
			mDetail.state = "2";
		}
		// tv_buy being visible is also the purchase gate that play() checks later.
		if (!canListen()) {
			tv_buy.setVisibility(View.VISIBLE);
			tv_state.setText("未购买");
			return;
		}
		tv_buy.setVisibility(View.GONE);
		// For example, type 0 with state "1" is live, while type 1 with state "1" is handled as a
		// replay.
		isLive = mVoiceType == 0 && ("0".equals(mDetail.state) || "1".equals(mDetail.state));
		if (isLive) {
			sb_progress.setVisibility(View.GONE);
			// The socket opens even before the class starts, so a later state message "1" can
			// start the audio.
			connect();
			if ("1".equals(mDetail.state)) {
				tv_state.setText("直播中");
				startAudio();
			} else {
				tv_state.setText("未开始");
			}
		} else {
			tv_state.setText("回放");
			sb_progress.setVisibility(View.VISIBLE);
		}
	}

	private void play() {
		if (mDetail == null) {
			return;
		}
		if (tv_buy.getVisibility() == View.VISIBLE) {
			Toast.makeText(mContext, "请去购买此课程！", Toast.LENGTH_SHORT).show();
			return;
		}
		// A live class that has not started cannot be played by hand; its start comes from the
		// socket.
		if (isLive && "0".equals(mDetail.state)) {
			Toast.makeText(mContext, "课程还没有开始哦，请耐心等待！", Toast.LENGTH_SHORT).show();
			return;
		}
		// Not prepared loads from the start; prepared and playing pauses; prepared and paused
		// resumes and restarts the tick chain.
		if (!isPrepared) {
			startAudio();
		} else if (mPlayer.isPlaying()) {
			mPlayer.pause();
			iv_play.setImageResource(R.drawable.play_audio);
		} else {
			mPlayer.start();
			iv_play.setImageResource(R.drawable.pause_audio);
			mHandler.removeMessages(1);
			mHandler.sendEmptyMessage(1);
		}
	}

	private void startAudio() {
		// An empty address ends here, so isPrepared stays false.
		if (StringUtils.isNullOrEmpty(mDetail.url)) {
			Toast.makeText(mContext, "暂无音频", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			// Resetting the index and last position makes the time line replay from its first
			// entry along with the audio.
			isPrepared = false;
			mTimeLineIndex = 0;
			mLastPosition = 0;
			mPlayer.reset();
			mPlayer.setDataSource(mDetail.url);
			// Playback begins in onPrepared once loading finishes.
			mPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mContext, "播放失败", Toast.LENGTH_SHORT).show();
		}
	}

	/** 回放：进度、时间和时间轴上到点的图片/问题/视频 */
	private void updateProgress() {
		// Live audio has no seek range and its events arrive over the socket, so only replays are
		// updated.
		if (!isPrepared || isLive) {
			return;
		}
		int position = (int) mPlayer.getCurrentPosition();
		sb_progress.setProgress(position / 1000);
		tv_time.setText(DateUtils.secToTime(position / 1000) + "/" + DateUtils.secToTime((int) (mPlayer.getDuration() / 1000)));
		// On a backward seek the index restarts at 0. For example, a jump from 90 s to 30 s
		// reapplies all entries up to 30000 ms in order, so the latest image, question and video
		// state win.
		if (position < mLastPosition) {
			mTimeLineIndex = 0;
		}
		mLastPosition = position;
		while (mTimeLines != null && mTimeLineIndex < mTimeLines.size()) {
			TimeLine mTimeLine = mTimeLines.get(mTimeLineIndex);
			long time = 0;
			try {
				// An unparsable time counts as 0, so that entry is applied on the next tick.
				time = Long.parseLong(mTimeLine.time);
			} catch (Exception e) {
			}
			if (time > position) {
				break;
			}
			// Only image changes, answered questions and video events are replayed; questions,
			// gifts and online counts come from the fetched lists.
			if (("1".equals(mTimeLine.act) && "2".equals(mTimeLine.type)) || "5".equals(mTimeLine.act)
					|| "7".equals(mTimeLine.act)) {
				dealAct(mTimeLine.act, mTimeLine.type, mTimeLine.body);
			}
			mTimeLineIndex++;
		}
	}

	/**
	 * 课堂消息：1 状态（type 0）或图片（type 2），2 提问，3 在线人数，4 课堂时间，5 老师回答的问题，6 礼物，7 视频
	 */
	private void dealAct(String act, String type, String body) {
		// An empty path makes JsonUtils read the body itself as the object.
		List<String> list = new ArrayList<String>();
		try {
			if ("6".equals(act)) {
				VoiceAnswer mGift = JsonUtils.getBean(body, list, "", VoiceAnswer.class);
				// Gifts are marked with act 6 so the answer adapter can tell them from questions.
				mGift.act = "6";
				addAnswer(mGift);
			} else if ("2".equals(act)) {
				VoiceAnswer mQuestion = JsonUtils.getBean(body, list, "", VoiceAnswer.class);
				// Drops a question already fetched or already added after sendQuestion.
				if (!hasQuestion(mQuestion.qid)) {
					addAnswer(mQuestion);
				}
			} else if ("3".equals(act)) {
				tv_online_num.setText("在线人数:" + body);
			} else if ("4".equals(act)) {
				// The body is in milliseconds; "65000" shows 65 seconds.
				tv_time.setText(DateUtils.secToTime(Integer.parseInt(body) / 1000));
			} else if ("1".equals(act) && "2".equals(type)) {
				// A new image replaces the answered question shown over it.
				tv_text.setVisibility(View.GONE);
				BitmapHelp.getBitmapUtils(mContext, 1).display(iv_image, body);
			} else if ("5".equals(act)) {
				VoiceAnswer mQuestion = JsonUtils.getBean(body, list, "", VoiceAnswer.class);
				tv_text.setText(StringUtils.addStringLight(mContext, mQuestion.que));
				tv_text.setVisibility(View.VISIBLE);
			} else if ("7".equals(act)) {
				VoiceAnswer mVideo = JsonUtils.getBean(body, list, "", VoiceAnswer.class);
				// An empty or "0" end time starts the video; any other end time stops and hides
				// it.
				if (StringUtils.isNullOrEmpty(mVideo.endtime) || "0".equals(mVideo.endtime)) {
					fl_video.setVisibility(View.VISIBLE);
					sf_play.setVideoPath(mVideo.url);
				} else {
					sf_play.stopPlayback();
					fl_video.setVisibility(View.GONE);
				}
			} else if ("1".equals(act) && "0".equals(type)) {
				// State messages: "1" starts live audio and "2" ends the class; other bodies are
				// ignored.
				if ("1".equals(body)) {
					mDetail.state = "1";
					tv_state.setText("直播中");
					startAudio();
				} else if ("2".equals(body)) {
					classEnd();
				}
			}
		} catch (Exception e) {
			// A bad message is only logged, so one malformed event does not break the socket
			// handler or the progress loop.
			e.printStackTrace();
		}
	}

	/** 直播结束：去评价（评价后重新进入回放） */
	private void classEnd() {
		// Ends live mode so updateProgress would treat the class as a replay, and leaves the
		// player reset and unprepared.
		tv_state.setText("已结束");
		mDetail.state = "2";
		isLive = false;
		mPlayer.reset();
		isPrepared = false;
		iv_play.setImageResource(R.drawable.play_audio);
		// For class type 0, evaluation opens with isPlay and this screen closes; other types stay
		// here.
		if (mVoiceType == 0) {
			startActivity(new Intent(mContext, ClientVoiceActivity.class).putExtra("mClassId", mClassId)
					.putExtra("mVoiceType", mVoiceType).putExtra("isPlay", true));
			finish();
		}
	}

	private boolean hasQuestion(String qid) {
		// An empty qid never counts as a duplicate, so items without one are always added.
		if (StringUtils.isNullOrEmpty(qid)) {
			return false;
		}
		for (VoiceAnswer mAnswer : mAnswers) {
			if (qid.equals(mAnswer.qid)) {
				return true;
			}
		}
		return false;
	}

	private void addAnswer(VoiceAnswer mAdd) {
		// Newest first, and the list scrolls to the top to show it.
		mAnswers.add(0, mAdd);
		mAnswerAdapter.notifyDataSetChanged();
		lv_answers.setSelection(0);
	}

	/** 长连接（直播） */
	private void connect() {
		try {
			// Socket for this class; every text frame goes through dealAct.
			wsc.connect("ws://tddev.voiceclass.example/voice/" + mClassId, new WebSocketConnectionHandler() {

				@Override
				public void onClose(int code, String reason) {
					// Reconnects after one second through message 200, but only while the class is
					// still live and the screen alive; the close after classEnd or onDestroy is
					// ignored.
					if (!isDestroyed && isLive) {
						mHandler.sendEmptyMessageDelayed(200, 1000);
					}
				}

				@Override
				public void onTextMessage(String payload) {
					LogUtils.e("new message" + payload);
					try {
						// Each frame is read from its root into act, type and body.
						Websocket mSoc = JsonUtils.getBean(payload, new ArrayList<String>(), "", Websocket.class);
						dealAct(mSoc.act, mSoc.type, mSoc.body);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (WebSocketException e) {
			e.printStackTrace();
		}
	}

	/** 提问与礼物：data.qa，data.next */
	private void getAnswer() {
		// Also guards the recursive call below; the flag is cleared before the recursion, so the
		// next page still passes.
		if (isRunningAnswer) {
			return;
		}
		page++;
		RequestParams params = new RequestParams();
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
		if (mUserInfo != null) {
			params.addHeader("sesstoken", mUserInfo.sesstoken);
		}
		params.addBodyParameter("page", "" + page);
		mDsHttpUtils.send(HttpRequest.HttpMethod.POST, AppConstant.getUrl(mClassId, "/qa/index", mVoiceType), params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						isRunningAnswer = true;
					}

					@Override
					public void onFailure(HttpException httpException, String s) {
						isRunningAnswer = false;
						// Rolls back the page number so a later call asks for the same page.
						page--;
					}

					@Override
					public void onSuccess(ResponseInfo<String> data) {
						isRunningAnswer = false;
						List<String> list = new ArrayList<String>();
						list.add("data");
						try {
							for (VoiceAnswer mAnswer : JsonUtils.getBeanList(data.result, list, "qa", VoiceAnswer.class)) {
								// Skips questions already pushed over the socket or sent by this
								// user.
								if (!hasQuestion(mAnswer.qid)) {
									mAnswers.add(mAnswer);
								}
							}
							mAnswerAdapter.notifyDataSetChanged();
							// Fetches pages one after another until the reply reports no next
							// page.
							if (JsonUtils.hasNext(data.result)) {
								getAnswer();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/** 评价：data.evaluate，data.next */
	private void getPinglun() {
		// Same paging scheme as getAnswer, but evaluations are appended without deduping.
		if (isRunningPinglun) {
			return;
		}
		pagePinglun++;
		RequestParams params = new RequestParams();
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
		if (mUserInfo != null) {
			params.addHeader("sesstoken", mUserInfo.sesstoken);
		}
		params.addBodyParameter("page", "" + pagePinglun);
		mDsHttpUtils.send(HttpRequest.HttpMethod.POST, AppConstant.getUrl(mClassId, "/evaluate/index", mVoiceType),
				params, new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						isRunningPinglun = true;
					}

					@Override
					public void onFailure(HttpException httpException, String s) {
						isRunningPinglun = false;
						pagePinglun--;
					}

					@Override
					public void onSuccess(ResponseInfo<String> data) {
						isRunningPinglun = false;
						List<String> list = new ArrayList<String>();
						list.add("data");
						try {
							mPingluns.addAll(JsonUtils.getBeanList(data.result, list, "evaluate", VoicePinglun.class));
							mPinglunAdapter.notifyDataSetChanged();
							if (JsonUtils.hasNext(data.result)) {
								getPinglun();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/** 提问：content；回答 data 为这个问题 */
	private void sendQuestion() {
		if (isSending) {
			return;
		}
		RequestParams params = new RequestParams();
		// Needs mUserInfo, which isLogin loads just before this is called.
		params.addHeader("sesstoken", mUserInfo.sesstoken);
		params.addBodyParameter("content", et_question.getText().toString().trim());
		// The meeting and voice send paths are chosen by type, with the class id URI-encoded.
		String url = (mVoiceType == 1 ? "http://api.example/meeting/que/send/" : "http://api.example/voice/que/send/")
				+ Uri.encode(mClassId);
		mDsHttpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				isSending = true;
			}

			@Override
			public void onFailure(HttpException httpException, String msg) {
				isSending = false;
				Toast.makeText(mContext, "发送失败！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				isSending = false;
				List<String> list = new ArrayList<String>();
				list.add("data");
				try {
					JSONObject object = new JSONObject(responseInfo.result);
					// A refused question keeps its text in the input so it can be resent.
					if (!"success".equals(object.optString("res"))) {
						Toast.makeText(mContext, object.optString("msg"), Toast.LENGTH_SHORT).show();
						return;
					}
					et_question.setText("");
					StringUtils.closeInputSoftState(ClientActivity.this);
					Toast.makeText(mContext, "提问成功", Toast.LENGTH_SHORT).show();
					VoiceAnswer mQuestion = JsonUtils.getBean(responseInfo.result, list, "", VoiceAnswer.class);
					// The socket may already have pushed the same question; the qid check keeps
					// one copy.
					if (mQuestion != null && !hasQuestion(mQuestion.qid)) {
						addAnswer(mQuestion);
					}
					showTab(1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/** 树叶列表存入 "leafs"（PayMoreActivity 读 data.detail），然后去打赏 */
	private void getLeafs() {
		// Fetches the leaf list without a session header and stores the raw reply under "leafs"
		// before opening the pay screen; a failed check opens nothing.
		mDsHttpUtils.send(HttpRequest.HttpMethod.POST, "http://apidev.shop.example/leaf/index", new RequestParams(),
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException httpException, String msg) {
						Toast.makeText(mContext, "网络请求失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (mDsHttpUtils.isSuc(responseInfo.result)) {
							getSharedPreferences("leafs", Context.MODE_PRIVATE).edit()
									.putString("leafs", responseInfo.result).commit();
							toPayMore();
						}
					}
				});
	}

	private void toPayMore() {
		// The pay screen returns result code 888 on payment, which leads to sendGift.
		startActivityForResult(new Intent(mContext, PayMoreActivity.class).putExtra("mDetail", mDetail)
				.putExtra("vid", mClassId).putExtra("mVoiceType", mVoiceType), 0);
	}

	/** 付款成功的树叶送给老师；直播时礼物由长连接推回 */
	private void sendGift() {
		// The paid leaf choice is read from the application object; nothing is sent if it or the
		// user is missing.
		LeafsInfo mSendLeaf = ZenraTroApplication.getInstance().getmSendLeaf();
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
		if (mSendLeaf == null || mUserInfo == null) {
			return;
		}
		RequestParams params = new RequestParams();
		params.addHeader("sesstoken", mUserInfo.sesstoken);
		params.addBodyParameter("leaf_id", mSendLeaf.leaf_id);
		params.addBodyParameter("num", mSendLeaf.num);
		params.addBodyParameter("out_trade_no", mSendLeaf.out_trade_no);
		mDsHttpUtils.send(HttpRequest.HttpMethod.POST, AppConstant.getUrl(mClassId, "/gift", mVoiceType), params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException httpException, String msg) {
						Toast.makeText(mContext, "赠送失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						List<String> list = new ArrayList<String>();
						list.add("data");
						try {
							if (mDsHttpUtils.isSuc(responseInfo.result)) {
								Toast.makeText(mContext, "赠送成功", Toast.LENGTH_SHORT).show();
								// When live, the gift comes back over the socket as act 6, so
								// adding it here too would show it twice.
								if (!isLive) {
									VoiceAnswer mGift = JsonUtils.getBean(responseInfo.result, list, "", VoiceAnswer.class);
									mGift.act = "6";
									addAnswer(mGift);
								}
								// Switches to the interaction tab so the gift is visible.
								showTab(1);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on the result code alone, so these cases run whichever screen returned it.
		switch (resultCode) {
		case 888:// 打赏付款成功
			sendGift();
			break;
		case 16888:// 评价成功
			// A missing intent or extra still hides the evaluate button and shows the evaluation
			// tab.
			VoicePinglun mPinglun = data == null ? null : (VoicePinglun) data.getSerializableExtra("result");
			if (mPinglun != null) {
				mPingluns.add(0, mPinglun);
				mPinglunAdapter.notifyDataSetChanged();
			}
			tv_evaluate.setVisibility(View.GONE);
			showTab(2);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Set before the disconnect so its onClose does not schedule a reconnect.
		isDestroyed = true;
		// Clears pending ticks and reconnects before the players and socket they use are released.
		mHandler.removeCallbacksAndMessages(null);
		wsc.disconnect();
		sf_play.stopPlayback();
		mPlayer.release();
		super.onDestroy();
	}

	/**
	 * Created on the activity's thread, so its messages run there and can touch the views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 每秒更新进度
				updateProgress();
				// The chain continues only while playing; pause or completion ends it, and play()
				// or onPrepared starts it again.
				if (isPrepared && mPlayer.isPlaying()) {
					sendEmptyMessageDelayed(1, 1000);
				}
				break;
			case 200:// 重连
				// Also checked here because a reconnect may already be queued when the screen
				// closes.
				if (!isDestroyed) {
					connect();
				}
				break;
			default:
				break;
			}
		}
	};
}
