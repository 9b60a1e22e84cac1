/*
 * Runs a voice meeting room on an Agora RTC channel. onCreate loads the room and its questions
 * over HTTP. The initial room load joins the channel muted and starts GetMeetingHttp's polling and
 * websocket, whose results come back through the SWMeeting callbacks. The speaker uid those
 * callbacks report decides who is unmuted, while socket messages add questions, update the online
 * count, show the chosen question, image or video, and end the meeting for guests. The host can
 * also assign the mic, start or end the meeting and pick uploaded courseware, and release() tears
 * everything down once, guarded by isLeft.
 */
package com.alvatra.open.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvatra.open.adapter.UploadImageAdapter;
import com.zenratro.expert.activity.VoiceAllVideosActivity;
import com.zenratro.expert.adapter.MeetingGroupAdapter;
import com.zenratro.expert.adapter.QuestionAdapter;
import com.zenratro.expert.data.MeetingExpert;
import com.zenratro.expert.data.MeetingServer;
import com.zenratro.expert.data.MeetingSoc;
import com.zenratro.expert.data.SourceExpert;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.data.VideoClassRoom;
import com.zenratro.expert.data.VideoLocal;
import com.zenratro.expert.data.VoiceAnswer;
import com.zenratro.expert.data.Websocket;
import com.zenratro.expert.listener.GetMeetingHttp;
import com.zenratro.expert.main.AppConstant;
import com.zenratro.expert.main.ZenraTroApplication;
import com.zenratro.expert.shengwang.SWBaseActivity;
import com.zenratro.expert.utils.BitmapHelp;
import com.zenratro.expert.utils.DateUtils;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsLogUtil;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.IntentUtils;
import com.zenratro.expert.utils.JsonUtils;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.expert.view.DSVideoView;
import com.zenratro.expert.view.PhotoDialog;
import com.zenratro.expert.websocket.WebSocketConnection;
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

import io.agora.rtc.RtcEngine;

import org.json.JSONObject;

/**
 * 语音会议室（声网）：成员与麦克风（主持人指定发言人，嘉宾申请发言），提问，开始/结束会议；
 * 主持人上传课件，选中的图片、视频大家都能看到
 */
@ContentView(R.layout.voice_meeting_sw)
public class VoiceMeetingSWNewActivity extends SWBaseActivity
		implements GetMeetingHttp.SWMeeting, MeetingGroupAdapter.SendMay, QuestionAdapter.SendSocket,
		UploadImageAdapter.MyItemClickListener, UploadImageAdapter.UpdateRefresh {

	/**
	 * Request code for the SearchClassActivity opened in requestFriend; any result for it reloads
	 * the room without rejoining the channel.
	 */
	private static final int REQUEST_ADD_USER = 2;

	private Context mContext;
	@ViewInject(R.id.mIVBack)
	private ImageView mIVBack;
	@ViewInject(R.id.mTVtitle)
	private TextView mTVtitle;
	@ViewInject(R.id.tv_state)
	private TextView tv_state;
	@ViewInject(R.id.tv_online_num)
	private TextView tv_online_num;
	@ViewInject(R.id.rv_members)
	private RecyclerView rv_members;
	@ViewInject(R.id.tv_start)
	private TextView tv_start;
	@ViewInject(R.id.tv_mic)
	private TextView tv_mic;
	@ViewInject(R.id.tv_text)
	private TextView tv_text;// 选中的问题
	@ViewInject(R.id.iv_image)
	private ImageView iv_image;// 选中的图片
	@ViewInject(R.id.fl_video)
	private FrameLayout fl_video;
	@ViewInject(R.id.sf_play)
	private DSVideoView sf_play;
	@ViewInject(R.id.ll_source)
	private View ll_source;// 主持人的课件
	@ViewInject(R.id.grid_experts)
	private RecyclerView rv_list;
	@ViewInject(R.id.lv_questions)
	private ListView lv_questions;
	@ViewInject(R.id.et_question)
	private EditText et_question;

	private DsHttpUtils mDsHttpUtils;
	private DsShareUtils mDsShareUtils;
	private UserInfo mUserInfo;
	private String vid;
	private VideoClassRoom mDetail;
	private MeetingServer mMeetingServer;
	private MeetingGroupAdapter mAdapter;
	/**
	 * Shared with mQuestionAdapter: getQuestions fills it page by page and socket messages prepend
	 * to it, with hasQuestion keeping qids unique.
	 */
	private ArrayList<VoiceAnswer> mQuestions = new ArrayList<VoiceAnswer>();
	private QuestionAdapter mQuestionAdapter;
	private WebSocketConnection wsc;
	/**
	 * Agora uid of this user, taken from the room's uid or else the stored user_id; stays 0 if
	 * neither parses.
	 */
	private int myUid;
	/**
	 * -1 until the first SWMeetingCallback, so the first reported speaker always counts as a
	 * change.
	 */
	private int mMicUid = -1;// 当前拿着麦的人
	private boolean isMain = false;// 主持人
	private boolean isStarted = false;
	/**
	 * Set once by release(); it also stops fillRoom from joining the channel if the first room
	 * response arrives after leaving.
	 */
	private boolean isLeft = false;
	/**
	 * While a room request is in flight, further getRoom calls return without sending;
	 * isRunningQuestion does the same for questions.
	 */
	private boolean isRunning = false;
	private boolean isRunningQuestion = false;
	/**
	 * Last question page requested, 1-based; reset to 0 before a fresh load and decremented on
	 * failure so the next call asks for the same page.
	 */
	private int page = 0;
	private ArrayList<SourceExpert> mSourceExperts = new ArrayList<SourceExpert>();
	private UploadImageAdapter mUploadImageAdapter;
	private PhotoDialog photoDialog;
	/**
	 * Set to the number of picked files and decremented by updateRefresh; while nonzero the upload
	 * button only shows a toast.
	 */
	private int allupdate;// 还在上传的个数
	private SourceExpert mSourceExpertVideo;// 正在放的视频
	/**
	 * Length in ms of the video that just finished, sent as its end time by
	 * giveMicBackBeforeContiniu.
	 */
	private int mVideoTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen on for the whole meeting.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Must run before initData, which uses the injected views.
		ViewUtils.inject(this);
		initData();
		// The room and question loads run independently; the channel join waits for the room
		// response.
		getRoom(true);
		getQuestions(true);
	}

	private void initData() {
		mContext = this;
		mDsHttpUtils = new DsHttpUtils(mContext);
		mDsShareUtils = new DsShareUtils(mContext);
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
		vid = getIntent().getStringExtra("vid");
		mDetail = (VideoClassRoom) getIntent().getSerializableExtra("mDetail");
		String title = getIntent().getStringExtra("title");
		// The title falls back from the intent extra to the passed detail's title, then to a fixed
		// label.
		if (StringUtils.isNullOrEmpty(title) && mDetail != null) {
			title = mDetail.title;
		}
		mTVtitle.setText(StringUtils.isNullOrEmpty(title) ? "语音会议" : title);
		rv_members.setLayoutManager(new GridLayoutManager(mContext, 4));
		mQuestionAdapter = new QuestionAdapter(mContext, mQuestions);
		mQuestionAdapter.setSendSocket(this);
		lv_questions.setAdapter(mQuestionAdapter);
		mUploadImageAdapter = new UploadImageAdapter(mContext, mSourceExperts, vid);
		mUploadImageAdapter.setType(1);
		mUploadImageAdapter.setOnItemClickListener(this);
		mUploadImageAdapter.setupdateRefresh(this);
		rv_list.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
		rv_list.setAdapter(mUploadImageAdapter);
		// The dialog's buttons are routed into onclick, which is why mBtnPhoto, mBtnCarmera and
		// mBtnCancel are handled there although @OnClick does not list them.
		photoDialog = new PhotoDialog(mContext, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onclick(v);
			}
		}, 4);
		// Playback starts as soon as the video is prepared, after the view is resized to the
		// video's aspect ratio.
		sf_play.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				sf_play.adjustAspectRatio(sf_play, mp.getVideoWidth(), mp.getVideoHeight());
				sf_play.start();
			}
		});
		sf_play.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				fl_video.setVisibility(View.GONE);
				// Only the host reacts to the end of a video: it keeps the length and calls
				// pushMay with its last flag set.
				if (isMain) {
					mVideoTime = mp.getDuration();
					GetMeetingHttp.getInstance().pushMay("" + myUid, false, false, true);
				}
			}
		});
		wsc = new WebSocketConnection();
		// Registers this activity with GetMeetingHttp for its callbacks and with the application
		// as the engine event handler; release() clears the latter.
		GetMeetingHttp.getInstance().setSWMeetingCallback(this);
		ZenraTroApplication.getInstance().setEngineEventHandlerActivity(this);
	}

	@OnClick({ R.id.mIVBack, R.id.tv_start, R.id.tv_mic, R.id.tv_send, R.id.iv_upsource })
	private void onclick(View v) {
		switch (v.getId()) {
		case R.id.mIVBack:
			leave();
			break;
		case R.id.tv_start:
			// The host's button toggles: it asks to start while not started and to finish once
			// started; the reply arrives in dealStartOrFinish.
			GetMeetingHttp.getInstance().start0rFinish(!isStarted, vid);
			break;
		case R.id.tv_mic:
			// Ignored until the room has loaded.
			if (mMeetingServer == null) {
				return;
			}
			if (!isStarted) {
				Toast.makeText(mContext, "会议还没有开始", Toast.LENGTH_SHORT).show();
			} else if (isMain) {
				GetMeetingHttp.getInstance().pushMay("" + myUid, false, false, false);
			} else if (mMicUid != myUid) {
				GetMeetingHttp.getInstance().rushMic(vid, "" + myUid);
			}
			break;
		case R.id.tv_send:
			String question = et_question.getText().toString().trim();
			if (StringUtils.isNullOrEmpty(question)) {
				Toast.makeText(mContext, "问题不能为空", Toast.LENGTH_SHORT).show();
			} else if (mMeetingServer != null) {
				GetMeetingHttp.getInstance().sendQuestion(vid, question);
			}
			break;
		case R.id.iv_upsource:
			if (allupdate == 0) {
				photoDialog.show();
			} else {
				Toast.makeText(mContext, "正在进行上传资源，稍后再试", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.mBtnPhoto:
			// The chosen photos come back through onActivityResult.
			IntentUtils.selectPhoto(0, 9, VoiceMeetingSWNewActivity.this);
			photoDialog.dismiss();
			break;
		case R.id.mBtnCarmera:
			startActivityForResult(new Intent(mContext, VoiceAllVideosActivity.class), 0);
			photoDialog.dismiss();
			break;
		case R.id.mBtnCancel:
			photoDialog.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * 会议室：data.server（avatar 成员、role 我的身份 1 主持 2 嘉宾、uid、state、room 声网频道、total_listeners），
	 * data.source 课件（sid、url、tp 1 图片 2 视频）
	 */
	private void getRoom(final boolean isFirst) {
		// Drops the call while another room request is in flight.
		if (isRunning) {
			return;
		}
		RequestParams params = new RequestParams();
		// The user is re-read from shared storage on each call so the latest session token is
		// sent.
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
		if (mUserInfo != null) {
			params.addHeader("sesstoken", mUserInfo.sesstoken);
		}
		mDsHttpUtils.send(HttpRequest.HttpMethod.POST, AppConstant.getUrl(vid, "/source", 1), params,
				new RequestCallBack<String>() {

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
						fillRoom(responseInfo.result, isFirst);
					}
				});
	}

	/**
	 * Parses the room; a non-success res shows the server's msg and keeps the previous room state.
	 */
	private void fillRoom(String json, boolean isFirst) {
		DsLogUtil.e("json", "meeting room---" + json);
		List<String> list = new ArrayList<String>();
		list.add("data");
		MeetingServer mServer = null;
		try {
			JSONObject object = new JSONObject(json);
			if (!"success".equals(object.optString("res"))) {
				Toast.makeText(mContext, object.optString("msg"), Toast.LENGTH_SHORT).show();
				return;
			}
			// If parsing throws before mServer is assigned it stays null and the method returns
			// below without touching the UI.
			mServer = JsonUtils.getBean(json, list, "server", MeetingServer.class);
			mServer.setContext(mContext);
			mServer.setList();
			mServer.setSWRoom();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mServer == null) {
			return;
		}
		mMeetingServer = mServer;
		isMain = "1".equals(mMeetingServer.role);
		try {
			// Prefers the room's uid and falls back to the stored user id; a value that does not
			// parse leaves myUid as it was.
			myUid = Integer.parseInt(StringUtils.isNullOrEmpty(mMeetingServer.uid) ? mUserInfo.user_id : mMeetingServer.uid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The host gets an extra tile at the end of the member list, with uid 0, labelled for
		// inviting friends.
		if (isMain) {
			MeetingExpert mInvite = new MeetingExpert();
			mInvite.name = "邀请好友";
			mInvite.uid = "0";
			mInvite.role = "0";
			mInvite.online = "1";
			mMeetingServer.getList().add(mInvite);
		}
		mAdapter = new MeetingGroupAdapter(mContext, mMeetingServer.getList());
		mAdapter.setSendMay(this);
		mAdapter.setIsMain(isMain);
		mAdapter.setUid("" + myUid);
		mMeetingServer.setAdapter(mAdapter);
		rv_members.setAdapter(mAdapter);
		mMeetingServer.setBooleanIsMine(myUid);
		if (!StringUtils.isNullOrEmpty(mMeetingServer.total_listeners)) {
			tv_online_num.setText("在线人数:" + mMeetingServer.total_listeners);
		}
		// Only state "1" counts as started; any other value, including empty, means not started.
		isStarted = "1".equals(mMeetingServer.state);
		tv_start.setVisibility(isMain ? View.VISIBLE : View.GONE);
		tv_start.setText(isStarted ? "结束会议" : "开始会议");
		// The mic button is shown to the host and to guests (role 2) only.
		tv_mic.setVisibility(isMain || "2".equals(mMeetingServer.role) ? View.VISIBLE : View.GONE);
		tv_mic.setText(isMain ? "收回发言" : "申请发言");
		ll_source.setVisibility(isMain ? View.VISIBLE : View.GONE);
		mQuestionAdapter.setRecoding(isMain);
		mQuestionAdapter.setIsClass(isStarted);
		mQuestionAdapter.notifyDataSetChanged();
		// Only the initial load, and only while still in the room, fills the courseware and joins
		// the channel; later reloads just reapply the known speaker to the rebuilt member list.
		if (isFirst && !isLeft) {
			mSourceExperts.addAll(JsonUtils.getBeanList(json, list, "source", SourceExpert.class));
			// The adapter is given the last courseware item, or null if there is none, together
			// with the count.
			mUploadImageAdapter.setmSourceExpert(mSourceExperts.isEmpty() ? null : mSourceExperts.get(mSourceExperts.size() - 1),
					mSourceExperts.size());
			mUploadImageAdapter.notifyDataSetChanged();
			joinChannel();
			GetMeetingHttp.getInstance().starthttp(mContext, vid);
			GetMeetingHttp.getInstance().connect(wsc, vid);
			GetMeetingHttp.getInstance().getState(vid);
		} else if (mMicUid > 0) {
			mMeetingServer.updateMay(mMicUid);
		}
	}

	/** 进声网频道；没拿到麦时静音 */
	private void joinChannel() {
		ZenraTroApplication.getInstance().setRtcEngine(null);
		RtcEngine engine = ZenraTroApplication.getInstance().getRtcEngine();
		// The channel defaults to the meeting id; the room's channel_name overrides it when set,
		// and the key stays null without room data.
		String channel = vid;
		String key = null;
		if (mMeetingServer.mSWRoom != null) {
			if (!StringUtils.isNullOrEmpty(mMeetingServer.mSWRoom.channel_name)) {
				channel = mMeetingServer.mSWRoom.channel_name;
			}
			key = mMeetingServer.mSWRoom.agoraKey;
		}
		// Everyone joins muted; SWMeetingCallback unmutes only the current speaker.
		engine.muteLocalAudioStream(true);
		engine.enableAudioVolumeIndication(1000, 3);
		// Joins with myUid, the same number SWMeetingCallback compares against the reported
		// speaker.
		engine.joinChannel(key, channel, "", myUid);
	}

	/** 提问：data.qa，data.next */
	private void getQuestions(boolean isFirst) {
		// Drops the call while another question request is in flight.
		if (isRunningQuestion) {
			return;
		}
		if (isFirst) {
			page = 0;
		}
		// Example: a fresh load sets page 0 then 1; each response with a next page requests 2, 3
		// and so on.
		page++;
		RequestParams params = new RequestParams();
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
		if (mUserInfo != null) {
			params.addHeader("sesstoken", mUserInfo.sesstoken);
		}
		params.addBodyParameter("page", "" + page);
		mDsHttpUtils.send(HttpRequest.HttpMethod.POST, AppConstant.getUrl(vid, "/qa/index", 1), params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						isRunningQuestion = true;
					}

					@Override
					public void onFailure(HttpException httpException, String s) {
						isRunningQuestion = false;
						page--;
					}

					@Override
					public void onSuccess(ResponseInfo<String> data) {
						// Cleared before the recursive call below so that call is not dropped by
						// the in-flight guard.
						isRunningQuestion = false;
						List<String> list = new ArrayList<String>();
						list.add("data");
						try {
							// Page 1 replaces the list; later pages append, skipping qids already
							// present.
							if (page == 1) {
								mQuestions.clear();
							}
							for (VoiceAnswer mAnswer : JsonUtils.getBeanList(data.result, list, "qa", VoiceAnswer.class)) {
								if (!hasQuestion(mAnswer.qid)) {
									mQuestions.add(mAnswer);
								}
							}
							mQuestionAdapter.notifyDataSetChanged();
							// Keeps requesting until the server reports no next page, so all
							// questions end up loaded.
							if (JsonUtils.hasNext(data.result)) {
								getQuestions(false);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Linear scan by qid; an empty qid never counts as a duplicate, so such questions are always
	 * added.
	 */
	private boolean hasQuestion(String qid) {
		if (StringUtils.isNullOrEmpty(qid)) {
			return false;
		}
		for (VoiceAnswer mAnswer : mQuestions) {
			if (qid.equals(mAnswer.qid)) {
				return true;
			}
		}
		return false;
	}

	/** 离开会议室 */
	private void leave() {
		release();
		finish();
	}

	/** 停止轮询和长连接，退出声网频道 */
	private void release() {
		// Both the back paths and onDestroy call this; only the first call does any work.
		if (isLeft) {
			return;
		}
		isLeft = true;
		GetMeetingHttp.getInstance().stophttp();
		GetMeetingHttp.getInstance().setisWscDestory(true);
		wsc.disconnect();
		sf_play.stopPlayback();
		RtcEngine engine = ZenraTroApplication.getInstance().getRtcEngine();
		if (engine != null) {
			engine.leaveChannel();
		}
		ZenraTroApplication.getInstance().setEngineEventHandlerActivity(null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back leaves through release() instead of the default handling, so the channel and
		// connections close before finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			leave();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Covers any way of closing; after leave() has already run, isLeft makes this a no-op.
		release();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is checked first, so a reload happens whatever the result code.
		if (requestCode == REQUEST_ADD_USER) {
			getRoom(false);
		} else if (resultCode == 10001) {// 照片
			// Each picked photo becomes a courseware entry with tp 1, and allupdate counts them
			// until updateRefresh reports each.
			ArrayList<String> list = data.getStringArrayListExtra("datalist");
			for (String path : list) {
				mSourceExperts.add(new SourceExpert(path, "1", "1", "1", ""));
			}
			allupdate = list.size();
			mUploadImageAdapter.notifyDataSetChanged();
		} else if (resultCode == 10002) {// 视频
			VideoLocal mVideoLocal = (VideoLocal) data.getSerializableExtra("VideoLocal");
			// A single video becomes a tp 2 entry carrying its local id.
			mSourceExperts.add(new SourceExpert(mVideoLocal.path, "1", "1", "2", "" + mVideoLocal.id));
			allupdate = 1;
			mUploadImageAdapter.notifyDataSetChanged();
		}
	}

	// ---------------- 声网事件（可能不在主线程） ----------------

	@Override
	public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mMeetingServer != null) {
					// Marks this user as present once joined; onUserOffline passes false for
					// members who leave.
					mMeetingServer.getMian(myUid, true);
				}
			}
		});
	}

	@Override
	public void onUserJoined(final int uid, int elapsed) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mMeetingServer != null) {
					mMeetingServer.getMian(uid, true);
				}
			}
		});
	}

	@Override
	public void onUserOffline(final int uid) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mMeetingServer != null) {
					mMeetingServer.getMian(uid, false);
				}
			}
		});
	}

	@Override
	public void onConnectionLost() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mContext, "网络连接中断", Toast.LENGTH_SHORT).show();
			}
		});
	}

	// ---------------- GetMeetingHttp ----------------

	/** 每秒取到的拿麦人 */
	@Override
	public void SWMeetingCallback(int uid) {
		// Repeated reports of the same speaker return early, so the list, mute state and label
		// change only when the speaker changes.
		if (mMeetingServer == null || uid == mMicUid) {
			return;
		}
		mMicUid = uid;
		mMeetingServer.updateMay(uid);
		RtcEngine engine = ZenraTroApplication.getInstance().getRtcEngine();
		if (engine != null) {
			// Example: with myUid 7, a report of 7 unmutes this device and, for a guest, shows
			// speaking; a later report of 12 mutes it again.
			engine.muteLocalAudioStream(uid != myUid);
		}
		if (!isMain) {
			tv_mic.setText(uid == myUid ? "发言中" : "申请发言");
		}
	}

	@Override
	public void pushFail() {
		mMeetingServer.removeClick();
	}

	@Override
	public void giveMicBackForQiniuStreamingSuc() {
		mMeetingServer.giveMai();
	}

	/** 收回麦再放视频 */
	@Override
	public void giveMicBackBeforePlayTheVideo() {
		// Sends the video kept in mSourceExpertVideo by onItemClick as started, with zero times.
		GetMeetingHttp.getInstance().selectVideo(vid, true, mSourceExpertVideo, "0", "0");
	}

	/** 视频放完，收回麦再接着开会 */
	@Override
	public void giveMicBackBeforeContiniu() {
		// Sends the same video as ended, with mVideoTime from onCompletion as its end time.
		GetMeetingHttp.getInstance().selectVideo(vid, false, mSourceExpertVideo, "0", "" + mVideoTime);
	}

	/** 开始/结束会议的回答：data.state */
	@Override
	public void dealStartOrFinish(boolean isStart, ResponseInfo<String> responseInfo) {
		try {
			JSONObject object = new JSONObject(responseInfo.result);
			if (!"success".equals(object.optString("res"))) {
				Toast.makeText(mContext, object.optString("msg"), Toast.LENGTH_SHORT).show();
				return;
			}
			if (isStart) {
				isStarted = true;
				tv_start.setText("结束会议");
				tv_state.setText("会议进行中");
				mQuestionAdapter.setIsClass(true);
				// 主持人先拿麦
				GetMeetingHttp.getInstance().pushMay("" + myUid, true, false, false);
			} else {
				// Ending hands result 999 to the caller before leaving, the same code guests set
				// when the socket reports the end.
				setResult(999);
				leave();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 会议室消息：1 状态（type 0，body 1 开始 2 结束）或图片（type 2），2 提问，3 在线人数，5 选中的问题，7 视频，
	 * 8 申请发言（body 为 MeetingSoc）；主持人自己选的图片、视频在选中成功时就已放上台
	 */
	@Override
	public void dealSocket(String result) {
		List<String> list = new ArrayList<String>();
		try {
			// Each act parses body into its own type; an unknown act is ignored and any parse
			// error is caught below.
			Websocket mSoc = JsonUtils.getBean(result, list, "", Websocket.class);
			if ("2".equals(mSoc.act)) {
				VoiceAnswer mQuestion = JsonUtils.getBean(mSoc.body, list, "", VoiceAnswer.class);
				if (!hasQuestion(mQuestion.qid)) {
					// Questions from the socket go to the top, while fetched pages append.
					mQuestions.add(0, mQuestion);
					mQuestionAdapter.notifyDataSetChanged();
				}
			} else if ("3".equals(mSoc.act)) {
				tv_online_num.setText("在线人数:" + mSoc.body);
			} else if ("5".equals(mSoc.act)) {
				showQuestion(JsonUtils.getBean(mSoc.body, list, "", VoiceAnswer.class));
			} else if ("1".equals(mSoc.act) && "2".equals(mSoc.type) && !isMain) {
				showImage(mSoc.body);
			} else if ("7".equals(mSoc.act) && !isMain) {
				VoiceAnswer mVideo = JsonUtils.getBean(mSoc.body, list, "", VoiceAnswer.class);
				// An empty or "0" endtime means the video starts; any other end time stops it.
				showVideo(mVideo.url, StringUtils.isNullOrEmpty(mVideo.endtime) || "0".equals(mVideo.endtime));
			} else if ("8".equals(mSoc.act)) {
				MeetingSoc mRush = JsonUtils.getBean(mSoc.body, list, "", MeetingSoc.class);
				// Marks the applicant by the uuid from the body; a uuid that is not numeric throws
				// and is caught below.
				mMeetingServer.qianMai(Integer.parseInt(mRush.uuid));
			} else if ("1".equals(mSoc.act) && "0".equals(mSoc.type)) {
				if ("1".equals(mSoc.body)) {
					isStarted = true;
					tv_state.setText("会议进行中");
					mQuestionAdapter.setIsClass(true);
				} else if ("2".equals(mSoc.body) && !isMain) {
					Toast.makeText(mContext, "会议已结束", Toast.LENGTH_SHORT).show();
					setResult(999);
					leave();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 倒计时：data.state，data.countdown（秒） */
	@Override
	public void dealStartOrFinishState(ResponseInfo<String> responseInfo) {
		try {
			JSONObject data = new JSONObject(responseInfo.result).optJSONObject("data");
			if (data == null) {
				return;
			}
			String state = data.optString("state");
			int countdown = data.optInt("countdown");
			// State wins over countdown: state 0 with countdown 90 shows the time left via
			// secToTime, and with countdown 0 it shows not started.
			if ("1".equals(state)) {
				tv_state.setText("会议进行中");
			} else if ("2".equals(state)) {
				tv_state.setText("会议已结束");
			} else if (countdown > 0) {
				tv_state.setText("距会议开始 " + DateUtils.secToTime(countdown));
			} else {
				tv_state.setText("会议未开始");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void getMicFail() {
		mMeetingServer.stopAnim("" + myUid);
	}

	@Override
	public void dealRushMicSuccess(String uid) {
		// Marks the applicant the same way as an act 8 socket message.
		mMeetingServer.qianMai(Integer.parseInt(uid));
		Toast.makeText(mContext, "已申请发言，请等待主持人指定", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void dealSelectQuestion(VoiceAnswer mVoiceAnswer) {
		showQuestion(mVoiceAnswer);
	}

	@Override
	public void sendQuestionSuccess() {
		et_question.setText("");
		StringUtils.closeInputSoftState(VoiceMeetingSWNewActivity.this);
		Toast.makeText(mContext, "提问成功", Toast.LENGTH_SHORT).show();
		// Reloads all questions from page 1 so the new one appears.
		getQuestions(true);
	}

	@Override
	public void dealSelectImage(SourceExpert mSourceExpert) {
		showImage(mSourceExpert.url);
	}

	@Override
	public void dealVideo(String mClassId2, boolean isStart, SourceExpert mSourceExpert, String stime, String etime) {
		// Only the url and isStart are used; the times are ignored.
		showVideo(mSourceExpert.url, isStart);
	}

	/** 选中的图片（盖过问题） */
	private void showImage(String url) {
		tv_text.setVisibility(View.GONE);
		BitmapHelp.getBitmapUtils(mContext, 1).display(iv_image, url);
	}

	private void showVideo(String url, boolean isStart) {
		// Starting shows the frame and loads the path, and the prepared listener plays it;
		// stopping also hides the frame.
		if (isStart) {
			fl_video.setVisibility(View.VISIBLE);
			sf_play.setVideoPath(url);
		} else {
			sf_play.stopPlayback();
			fl_video.setVisibility(View.GONE);
		}
	}

	private void showQuestion(VoiceAnswer mVoiceAnswer) {
		// Questions without text are ignored, leaving the previous one shown.
		if (mVoiceAnswer == null || StringUtils.isNullOrEmpty(mVoiceAnswer.que)) {
			return;
		}
		tv_text.setText(StringUtils.addStringLight(mContext, mVoiceAnswer.que));
		tv_text.setVisibility(View.VISIBLE);
		// Highlights the chosen qid in the list.
		mQuestionAdapter.setSelectQid(mVoiceAnswer.qid);
		mQuestionAdapter.notifyDataSetChanged();
	}

	// ---------------- 成员、提问与课件 ----------------

	/** 主持人把麦给在线的嘉宾 */
	@Override
	public void mSendMay(MeetingExpert meetingExpert) {
		if (!isStarted) {
			Toast.makeText(mContext, "会议还没有开始", Toast.LENGTH_SHORT).show();
			return;
		}
		// Only one member carries the click mark: all marks are cleared through removeClick, then
		// the target is set.
		mMeetingServer.removeClick();
		meetingExpert.isClick = "1";
		mAdapter.notifyDataSetChanged();
		GetMeetingHttp.getInstance().pushMay(meetingExpert.uid, false, false, false);
	}

	/** 主持人点课件：图片放上台；视频先收回麦再放 */
	@Override
	public void onItemClick(View view, int postion) {
		SourceExpert mSourceExpert = mSourceExperts.get(postion);
		// Items without a url are ignored.
		if (StringUtils.isNullOrEmpty(mSourceExpert.url)) {
			return;
		}
		if (!isStarted) {
			Toast.makeText(mContext, "会议还没有开始", Toast.LENGTH_SHORT).show();
			return;
		}
		// Single selection: every item is unmarked before the clicked one is marked.
		for (SourceExpert mSource : mSourceExperts) {
			mSource.isSelect = "";
		}
		mSourceExpert.isSelect = "1";
		mUploadImageAdapter.notifyDataSetChanged();
		// Images are selected straight away; a video is kept in mSourceExpertVideo and pushMay is
		// called with its third flag set, and giveMicBackBeforePlayTheVideo later sends that
		// video.
		if ("1".equals(mSourceExpert.tp)) {
			GetMeetingHttp.getInstance().selectImage(vid, mSourceExpert);
		} else if ("2".equals(mSourceExpert.tp)) {
			mSourceExpertVideo = mSourceExpert;
			GetMeetingHttp.getInstance().pushMay("" + myUid, false, true, false);
		}
	}

	@Override
	public void updateRefresh(boolean issuccess, SourceExpert mSourceExpert) {
		// issuccess is not checked; only entries with an empty again field decrement the count.
		if (StringUtils.isNullOrEmpty(mSourceExpert.again)) {
			allupdate--;
		}
	}

	@Override
	public void requestFriend() {
		// Passes the meeting id and type 2; the return is handled under REQUEST_ADD_USER.
		startActivityForResult(new Intent(mContext, SearchClassActivity.class).putExtra("mid", vid).putExtra("type", 2),
				REQUEST_ADD_USER);
	}

	/** 主持人选中一个问题 */
	@Override
	public void mSendSocket(VoiceAnswer mVoiceAnswer) {
		if (!isStarted) {
			Toast.makeText(mContext, "会议还没有开始！", Toast.LENGTH_SHORT).show();
			return;
		}
		// The host shows the question locally right away instead of waiting for a socket message.
		GetMeetingHttp.getInstance().selectQuestion(vid, mVoiceAnswer);
		showQuestion(mVoiceAnswer);
	}
}
