/*
 * Runs the teacher's side of a live voice class, identified by the "vid" intent extra. It loads
 * the class's course materials and its question list over HTTP one page after another, and listens
 * on a WebSocket for gifts, new questions, listener counts and elapsed time. It streams the
 * teacher's audio through a Recorder. Starting and ending the class both go through getState: it
 * checks the class state, asks the server to start or stop, and then starts or stops the Recorder.
 * While recording, picking a question, image or video goes out through GetClassHttp; this activity
 * is registered as its callback, and the deal* overrides wrap each choice in a JSON Websocket
 * envelope that is handed to Recorder.updateTitle. One main-thread Handler runs the clock tick,
 * reconnects, recorder events and click debounce.
 */
package com.zenratro.expert.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.zenratro.expert.adapter.GiftsAdapter;
import com.zenratro.expert.adapter.QuestionAdapter;
import com.zenratro.expert.data.ShareData;
import com.zenratro.expert.data.SourceExpert;
import com.zenratro.expert.data.SourceServer;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.data.VideoLocal;
import com.zenratro.expert.data.VoiceAnswer;
import com.zenratro.expert.data.Websocket;
import com.zenratro.expert.listener.GetClassHttp;
import com.zenratro.expert.listener.IDSVideoViewSurfaceUpdateListener;
import com.zenratro.expert.main.AppConstant;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.main.ZenraTroApplication;
import com.zenratro.expert.record.core.Recorder;
import com.zenratro.expert.utils.BitmapHelp;
import com.zenratro.expert.utils.DSBitmaputils;
import com.zenratro.expert.utils.DSDeviceUtil;
import com.zenratro.expert.utils.DateUtils;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsLogUtil;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.IntentUtils;
import com.zenratro.expert.utils.JsonUtils;
import com.zenratro.expert.utils.ShareUtils;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.expert.utils.VideoProviderUtils;
import com.zenratro.expert.utils.VolumeUtils;
import com.zenratro.expert.view.DSVideoView;
import com.zenratro.expert.view.ZenratroImageView;
import com.zenratro.expert.view.FlakeView;
import com.zenratro.expert.view.PhotoDialog;
import com.zenratro.expert.view.ShreDialog;
import com.zenratro.expert.view.listview.AbPullToRefreshView;
import com.zenratro.expert.websocket.WebSocketConnection;
import com.zenratro.expert.websocket.WebSocketConnectionHandler;
import com.zenratro.expert.websocket.WebSocketException;
import com.zenratro.killer.whale.R;
import com.alvatra.open.adapter.UploadImageAdapter;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceRecordExpertActivity extends BaseActivity
implements View.OnClickListener,UploadImageAdapter.MyItemClickListener,AbPullToRefreshView.OnFooterLoadListener,QuestionAdapter.SendSocket,UploadImageAdapter.UpdateRefresh,GetClassHttp.VoiceClassCallback{

	/**
	 * Counts questions that arrive over the socket while the question panel is hidden; it feeds
	 * the iv_xiaoxi badge and is reset to 0 when that panel is opened.
	 */
	private int msgNum;
	/**
	 * Counts gifts that arrive over the socket while the gift panel is hidden; it drives
	 * iv_gifts_num and is reset when that panel is opened.
	 */
	private int gifNum;
	/**
	 * Number of picked uploads still pending. It is set when the picker returns and lowered in
	 * updateRefresh; the upload button refuses to open the picker while it is non-zero.
	 */
	private int allupdate;
	/**
	 * Also decides what the shared dialog buttons mBtnPhoto, mBtnCarmera and mBtnCancel do in
	 * onClick.
	 */
	private int type=0;//1上传资源，2下课
	/**
	 * Parsed from the shareSign object of the first source page; the four share buttons build
	 * their title and links from its fields.
	 */
	private ShareData mShareData;
	/**
	 * Recorder restart attempts after an error. Message 4 resets it to 0 and message 10001 retries
	 * only while it is below 4, so one error leads to at most three restarts.
	 */
	private int reconnectCount;
	/**
	 * Class outline text, taken from the first source page or from the edit screen's result 10003
	 * and shown in the outline panel.
	 */
	private String outline;
	private View include_tigang;
	private View include_question;
	private View include_gifts;
	private View include_video;
	private ImageView iv_image;
	private TextView tv_text;
	private ImageView iv_video_big;
	private FrameLayout fl_video;
	private View mImageNomal;
	private FrameLayout rl_gif;
	private RelativeLayout rl_top;
	/**
	 * Plays the selected video resource; playback starts in the OnPreparedListener set in
	 * registerListener.
	 */
	private DSVideoView sf_play;
	private ImageView iv_start_play;
	private RelativeLayout rl_online_info;
	private TextView tv_online_num;
	private TextView tv_time;
	private UserInfo mUserInfo;
	private TextView iv_xiaoxi;
	private TextView iv_gifts_num;
	private TextView et_content;
	private TextView et_content_hint;
	private ImageView iv_back;

	private ImageView iv_share;
	private ImageView iv_edit_cancel;
	private ImageView iv_edit_content;
	private ImageView iv_delete_list;
	private ImageView iv_delete_gifts;
	private SurfaceView iv_volumes_img;
	private TextView iv_comment;
	private TextView iv_gifts;


	private TextView iv_tigang;
	private ImageView iv_start_record;
	private TextView iv_upsource;
	private AbPullToRefreshView mPullRefreshView;
	private DsHttpUtils mDsHttpUtils;
	private RecyclerView rv_list;
	/**
	 * True only between a start call to the Recorder that returned 0 and a stop, an error message
	 * or the end of the class. Every report sent to the live stream is gated on it.
	 */
	private boolean isRecording=false;
	
	
	/**
	 * Elapsed class time in seconds. Message 996 adds 1 each second while recording, socket act
	 * "4" overwrites it, and it is multiplied by 1000 wherever it is sent as milliseconds.
	 */
	private int mTimes=0;
	/**
	 * Local xUtils database; its SourceExpert rows record uploaded videos so they can be played
	 * from the device later.
	 */
	private DbUtils db;
	private ShreDialog mShreDialog;//分享SheetDialog
	private View include_nodate;
	private RelativeLayout rl_nodataornetwork;
	private ZenratroImageView mDSloadview;
	private TextView mTextViewWord;
	
	private ListView lv_questions;
	private ListView lv_gifts;
	private SourceServer mSourceServer;
	private QuestionAdapter mQuestionAdapter;
	private GiftsAdapter mGiftsAdapter;
	private LinearLayout ll_content_true;
	private RelativeLayout rl_question_image;


	/**
	 * The class socket. It is created in initData, opened by connect, and reopened by Handler
	 * message 200 after each close.
	 */
	private WebSocketConnection wsc;
	/**
	 * JSON of the last envelope built by sendSocketMessage or the VoiceAnswer overload of
	 * sendWebAnwer.
	 */
	String result;
	private Context mContext;
	/**
	 * Set in onStart of the question request and cleared on success or failure, so getAnser sends
	 * one request at a time.
	 */
	private boolean isRunning=false;
	private boolean isRunningDetail=false;

	/**
	 * Last requested question page, starting at 1. It is raised before each request and lowered
	 * again on failure, so the next call asks for the same page.
	 */
	private int page;
	/**
	 * Last requested source page. It is raised before each request but lowered on failure only for
	 * page 1, so a retry tap reloads from the first page.
	 */
	private int pagesource;



	private PhotoDialog mPhotoDialog;
	private FlakeView flakeView;
	private FrameLayout mRoot;
	private VolumeUtils mVolumeUtils;

	private DsShareUtils mDsShareUtils;

	private LinearLayout mLinearLayoutAnswerRight;
	/**
	 * Course materials shown in the horizontal list, in server order, followed by items picked
	 * locally.
	 */
	private List<SourceExpert> mSourceExperts;
	private String vid;
	/**
	 * The "next" flag of the last source page; while true the next page is requested at once.
	 */
	private boolean nextpage;
	private PhotoDialog photoDialog;
	/**
	 * Created lazily by startRecord with the Handler, which therefore receives its messages 1 to
	 * 4.
	 */
	private Recorder mRecorder;
	public ArrayList<String> selectPics=new ArrayList<String>();
	/**
	 * Carries only the sid and url of the selected video, which are what selectVideo receives on
	 * play and on completion.
	 */
	private SourceExpert mSourceExpertVideo;
	/**
	 * A local device path when getLocalVideo finds a saved copy that still exists, otherwise the
	 * remote url.
	 */
	private String mVideoUrl;
	/**
	 * Guards getVoiceClassDetail so only one source page request runs at a time.
	 */
	private boolean isSourceRunning;
	/**
	 * Questions shared with QuestionAdapter. Pages are appended in server order, while socket
	 * questions are inserted at index 0.
	 */
	private ArrayList<VoiceAnswer> mVoiceAnswer=new ArrayList<VoiceAnswer>();
	private ArrayList<VoiceAnswer> mGifts=new ArrayList<VoiceAnswer>();
	/**
	 * Click debounce for the material list: set on a click and cleared by message 990 two seconds
	 * later.
	 */
	private boolean isClicking=false;

	VideoProviderUtils mVideoProviderUtils;
	/**
	 * Videos found on the device when the screen opened; getLocalVideo checks saved paths against
	 * them.
	 */
	List<VideoLocal> mVideoLocals;
	/**
	 * Saved upload records loaded from db; this stays null if the query throws, which
	 * getLocalVideo and updateRefresh both allow for.
	 */
	List<SourceExpert> mSourceExpertLocals;
	/**
	 * The order matters: initViews must fill the view fields before initData sizes them and
	 * attaches adapters, and registerListener comes last. The share dialog is built afterwards.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen on for the whole class so the device does not sleep while it streams.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,  
		    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  
		setContentView(R.layout.voice_record_expert);
		initViews();
		initData();
		registerListener();
		mShreDialog = new ShreDialog(this, this);
		// On recreation the launching intent is passed to mWeiboShareAPI so a pending share result
		// is still delivered to the dialog.
		if(savedInstanceState != null){
			ZenraTroApplication.getInstance().mWeiboShareAPI.handleWeiboResponse(getIntent(), ShareUtils.getResponse(this,mShreDialog));
		}
	}

	
	/**
	 * Share results that come back as a new intent to the running activity are handled here the
	 * same way.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		ZenraTroApplication.getInstance().mWeiboShareAPI.handleWeiboResponse(intent, ShareUtils.getResponse(this,mShreDialog));
	}
	
	private void share() {
		mShreDialog.show();
	}

	
	/**
	 * Only looks up views and clears mTextViewWord; all later methods assume these fields are set.
	 */
	private void initViews() {
		rv_list = (RecyclerView) findViewById(R.id.grid_experts);
		mPullRefreshView = (AbPullToRefreshView) findViewById(R.id.mPullRefreshView);
		mRoot=(FrameLayout) findViewById(R.id.mRoot);
		iv_back=(ImageView) findViewById(R.id.iv_back);
		iv_share=(ImageView) findViewById(R.id.iv_share);
		

		iv_xiaoxi=(TextView) findViewById(R.id.iv_xiaoxi);
		iv_gifts_num=(TextView) findViewById(R.id.iv_gifts_num);
		iv_volumes_img=(SurfaceView) findViewById(R.id.iv_volumes_img);
		iv_image=(ImageView) findViewById(R.id.iv_image);

		iv_comment=(TextView) findViewById(R.id.iv_comment);
		iv_gifts=(TextView) findViewById(R.id.iv_gifts);
		iv_start_record=(ImageView) findViewById(R.id.iv_start_record);
		iv_delete_list=(ImageView) findViewById(R.id.iv_delete_list);

		iv_delete_gifts=(ImageView) findViewById(R.id.iv_delete_gifts);
		iv_tigang=(TextView) findViewById(R.id.iv_tigang);
		tv_text=(TextView) findViewById(R.id.tv_text);

		tv_isonline=(TextView) findViewById(R.id.tv_isonline);

		iv_upsource=(TextView) findViewById(R.id.iv_upsource);
		iv_edit_content=(ImageView) findViewById(R.id.iv_edit_content);
		iv_edit_cancel=(ImageView) findViewById(R.id.iv_edit_cancel);
		
		
		//内容试图
		iv_video_big=(ImageView) findViewById(R.id.iv_video_big);
		

		rl_online_info=(RelativeLayout) findViewById(R.id.rl_online_info);
		rl_gif=(FrameLayout) findViewById(R.id.rl_gif);
		fl_video=(FrameLayout) findViewById(R.id.fl_video);
		tv_time=(TextView) findViewById(R.id.tv_time);
		et_content_hint=(TextView) findViewById(R.id.et_content_hint);
		et_content=(TextView) findViewById(R.id.et_content);
		tv_online_num=(TextView) findViewById(R.id.tv_online_num);
		
		ll_content_true=(LinearLayout) findViewById(R.id.ll_content_true);
		rl_question_image = (RelativeLayout) findViewById(R.id.rl_question_image);
		lv_questions=(ListView) findViewById(R.id.lv_questions);
		lv_gifts=(ListView) findViewById(R.id.lv_gifts);


		include_tigang=findViewById(R.id.include_tigang);
		include_question=findViewById(R.id.include_question);
		include_gifts=findViewById(R.id.include_gifts);
		mImageNomal = (ZenratroImageView) findViewById(R.id.mImageNomal);

		include_video=findViewById(R.id.include_video);
		rl_top=(RelativeLayout) findViewById(R.id.rl_top);
		sf_play = (DSVideoView) findViewById(R.id.sf_play);
		iv_start_play=(ImageView) findViewById(R.id.iv_start_play);

		mImageNomal.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		mLinearLayoutAnswerRight = (LinearLayout) findViewById(R.id.mLinearLayoutAnswerRight);
		mLinearLayoutAnswerRight.setVisibility(View.GONE);
		include_nodate = findViewById(R.id.include_nodate);
		rl_nodataornetwork = (RelativeLayout) findViewById(R.id.rl_nodataornetwork);
		mDSloadview = (ZenratroImageView) findViewById(R.id.mDSloadview);
		mTextViewWord = (TextView) findViewById(R.id.mTextViewWord);
		mTextViewWord.setText("");
	}
	
	/**
	 * Loads the device video list and saved upload records, sizes the panels, and builds adapters
	 * and helpers. It then starts three network tasks: the first source page, the first question
	 * page and the socket.
	 */
	@SuppressLint("NewApi")
	private void initData() {
		mContext = this;
		db = DbUtils.create(this);
		mVideoProviderUtils=new VideoProviderUtils(this);
		mVideoLocals = mVideoProviderUtils.getList();
		flakeView = new FlakeView(mContext);
		
		try {
			mSourceExpertLocals = db.findAll(Selector.from(SourceExpert.class));
		} catch (DbException e1) {
			e1.printStackTrace();
		}
		
		//重新布局
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DSDeviceUtil.getScreenWidth(mContext), DSDeviceUtil.getScreenWidth(mContext)*3/4);
		// The top area is a screen-wide 4:3 box, and the panels fill what is left below it. On a
		// 1080x1920 screen with a 60 px status bar, the top is 1080x810 and the panels are
		// 1920-810-60 = 1050 px tall.
		FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(DSDeviceUtil.getScreenWidth(mContext), DSDeviceUtil.getScreenHeight(mContext)-DSDeviceUtil.getScreenWidth(mContext)*3/4-DSDeviceUtil.getStatusBarHeight(mContext));
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(DSDeviceUtil.getScreenWidth(mContext), DSDeviceUtil.getScreenHeight(mContext)-DSDeviceUtil.getScreenWidth(mContext)*3/4-DSDeviceUtil.getStatusBarHeight(mContext));
		// With the example above, the sliding panels get a right margin of 810 px and sit at the
		// bottom of the frame.
		params1.rightMargin=DSDeviceUtil.getScreenWidth(mContext)*3/4;
		params1.gravity = Gravity.BOTTOM;
		// Only creates the connection object; connect() opens it at the end of this method.
		wsc = new WebSocketConnection();
		
		
		rl_top.setLayoutParams(params);
		include_tigang.setLayoutParams(params1);
		include_question.setLayoutParams(params1);
		include_gifts.setLayoutParams(params1);
		include_video.setLayoutParams(params2);
		mDsShareUtils = new DsShareUtils(mContext);// 分享
		mDsHttpUtils=new DsHttpUtils(mContext);
		mPhotoDialog = new PhotoDialog(mContext,this,6);
		photoDialog = new PhotoDialog(mContext, this, 4);

		// The class id used in every URL. startRecord passes it through Integer.valueOf, so it
		// must be numeric.
		vid=getIntent().getStringExtra("vid");
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
		mSourceExperts=new ArrayList<SourceExpert>();
		mQuestionAdapter=new QuestionAdapter(mContext, mVoiceAnswer);
		mGiftsAdapter=new GiftsAdapter(mContext, mGifts);
		mQuestionAdapter.setSendSocket(this);
		lv_questions.setAdapter(mQuestionAdapter);
		lv_gifts.setAdapter(mGiftsAdapter);
		mVolumeUtils = new VolumeUtils();
		mVolumeUtils.initVolumes(iv_volumes_img,this);
		mVolumeUtils.setDrawing(true);
		// Registers this activity with GetClassHttp so that the select calls come back through
		// dealSelectQuestion, dealSelectImage and dealVideo.
		GetClassHttp.getInstance().setSWMeetingCallback(mContext, this);
		getVoiceClassDetail(vid);
		getAnser(vid);
		connect();
	}

	
	@SuppressLint("NewApi")
	private void playVideo(String url){

		iv_start_play.setVisibility(View.GONE);
		sf_play.setVisibility(View.VISIBLE);
		sf_play.setVideoPath(url);
		sf_play.setIdsVideoViewSurfaceUpdateListener(new IDSVideoViewSurfaceUpdateListener() {

			@Override
			public void onSurfaceTextureUpdated() {
				// The frame's foreground is made transparent only once a frame has reached the
				// surface, so the cover stays until video is actually drawn.
				fl_video.setForeground(getResources().getDrawable(android.R.color.transparent));
			}

			@Override
			public void onSurfaceTextureDestory() {

			}

			@Override
			public void onSurfaceTextureAvailable(int width, boolean additional) {

			}
		});
		sf_play.requestFocus();
	}
	
	
	
	@SuppressLint("NewApi")
	private void registerListener() {
		registerBoradcastReceiver();

		
		iv_back.setOnClickListener(this);
		iv_share.setOnClickListener(this);
		iv_tigang.setOnClickListener(this);
		iv_start_record.setOnClickListener(this);
		iv_comment.setOnClickListener(this);
		iv_gifts.setOnClickListener(this);
		iv_start_record.setOnClickListener(this);
		iv_upsource.setOnClickListener(this);
		iv_edit_cancel.setOnClickListener(this);
		iv_edit_content.setOnClickListener(this);
		iv_delete_list.setOnClickListener(this);
		iv_delete_gifts.setOnClickListener(this);
		iv_start_play.setOnClickListener(this);

		mPullRefreshView.setOnFooterLoadListener(this);
		// Pull and load-more are both off, so paging of questions runs through fillAnswer calling
		// getAnser again.
		mPullRefreshView.setPullRefreshEnable(false);
		mPullRefreshView.setLoadMoreEnable(false);
		
		// Retry tap on the error overlay. With a network it resets both page counters and both
		// lists, reloads the first pages, and reopens the socket if it is closed.
		rl_nodataornetwork.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(DSDeviceUtil.isNetworkAvailable(mContext)){
					if (!isRunningDetail) {
						page = 0;
						pagesource=0;
						mVoiceAnswer.clear();
						mSourceExperts.clear();
						getVoiceClassDetail(vid);
						getAnser(vid);
						if (wsc!=null&&!wsc.isConnected()) {
							connect();
						}
					}
				}else{
					Toast.makeText(mContext, "请检查网络设置", 1).show();
				}
			
			}
		});

		// Once the video is prepared the thumbnail is hidden, the view is fitted to the video's
		// width and height, and playback starts.
		sf_play.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer arg0) {
				sf_play.setVisibility(View.VISIBLE);
				iv_video_big.setVisibility(View.GONE);
				sf_play.adjustAspectRatio(sf_play, arg0.getVideoWidth(), arg0.getVideoHeight());
				sf_play.start();
			}
		});
		// When a video ends during the class, selectVideo is called with isDown false; its
		// dealVideo callback sends the end-of-video message stamped with the current time.
		sf_play.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				if(isRecording){
					GetClassHttp.getInstance().selectVideo(vid,false,mSourceExpertVideo,"0",""+mTimes*1000);
				}
			}
		});
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		// The mBtn* cases come from the two PhotoDialogs and read type: 1 means the upload dialog
		// (photoDialog), 2 means the end-class dialog (mPhotoDialog).
		switch (v.getId()) {
		// During the class, back asks for confirmation instead of leaving.
		case R.id.iv_back:
			if (isRecording) {
				type=2;
				mPhotoDialog.show();
			}else{
				this.finish();
			}
			break;
		case R.id.iv_share:
			share();
			break;
		case R.id.iv_start_play:
			// During the class, playback goes through updateTimew, which plays the video and
			// reports its start; otherwise the video just plays locally.
			if(isRecording){
				updateTimew();
			}else{
				playVideo(mVideoUrl);
			}
			
			break;
		case R.id.mBtnPhoto:
			// Stops any playing video before leaving for the picker or ending the class.
			if (sf_play.isPlaying()) {
				sf_play.stopPlayback();
			}
			if (type==1) {
				mVolumeUtils.setDrawing(false);
				// Opens the image picker for up to 9 images; the picks return with resultCode
				// 10001.
				IntentUtils.selectPhoto(0, 9, VoiceRecordExpertActivity.this);
				photoDialog.dismiss();
			}else if(type==2){
				// Asks the server to stop the class; on success getState finishes the activity.
				getState(vid, 3);
			}
			break;
		case R.id.mBtnCarmera:
			if (type==1) {
				if (sf_play.isPlaying()) {
					sf_play.stopPlayback();
				}
				mVolumeUtils.setDrawing(false);
				// Opens the device video list; the choice returns with resultCode 10002.
				startActivityForResult(new Intent(mContext,VoiceAllVideosActivity.class), 0);
				photoDialog.dismiss();
			}
			break;
		case R.id.mBtnCancel:
			if (type==1) {
				photoDialog.dismiss();
			}else if(type==2){
				mPhotoDialog.dismiss();
			}
			break;
		case R.id.iv_edit_cancel:
			exitAnima(include_tigang);
			break;
		case R.id.iv_edit_content:
			// Opens the outline editor with the current outline; the result returns as 10003.
			startActivityForResult(new Intent(mContext, VoiceEditInfoActivity.class).putExtra("tigang", true).putExtra("vid", vid).putExtra("intro", outline), 0);
			break;
		case R.id.iv_delete_gifts:
			exitAnima(include_gifts);
			break;
		case R.id.iv_delete_list:
			exitAnima(include_question);
			break;
		case R.id.mLinearLayoutWeixinfri://微信好友
			// All four share targets use the same text: the user's name, "回答了", desc, " | " and
			// title.
			ShareUtils.toShareWeixin(mContext, mShreDialog, false, mShareData.imgUrl, mShareData.shareUrl, (mUserInfo.name + "回答了" + mShareData.desc + " | "+mShareData.title), mShareData.desc,mShareData.durl,1);
			break;
		case R.id.mLinearLayoutQq://QQ好友
			ShareUtils.toShareQQ(this, mShreDialog, mShareData.shareUrl,DSBitmaputils.getUrl(mShareData.imgUrl, 96, 96),  (mUserInfo.name + "回答了" + mShareData.desc + " | "+mShareData.title), mShareData.desc,mShareData.durl,1);
			break;
		case R.id.mLinearLayoutWeixin://微信朋友圈
			ShareUtils.toShareWeixin(mContext, mShreDialog, true,mShareData.imgUrl,mShareData.shareUrl,(mUserInfo.name + "回答了" + mShareData.desc + " | "+mShareData.title), mShareData.desc,mShareData.durl,1);
			break;
		case R.id.mLinearLayoutWeibo://微博
			ShareUtils.toShareWeibo(this, mShreDialog,(mUserInfo.name + "回答了" + mShareData.desc + " | "+mShareData.title), mShareData.desc,mShareData.shareUrl,mShareData.imgUrl,mShareData.durl,1);
			break;
		case R.id.iv_comment:
			// Opening the question panel clears the unread count and hides its badge.
			msgNum=0;
			iv_xiaoxi.setVisibility(View.GONE);
			enterAnima(include_question);
			break;
		case R.id.iv_start_record:
			if (isRecording) {
				type=2;
				mPhotoDialog.show();
			}else{
				// Not recording, so getState first checks the class state, and only state 1 goes
				// on to the start request.
				getState(vid,1);
			}
			break;
		case R.id.iv_gifts:
			gifNum=0;
			iv_gifts_num.setVisibility(View.GONE);
			enterAnima(include_gifts);
			break;
			
		case R.id.iv_tigang:
			// Shows the outline if there is one, otherwise the empty hint.
			if (!StringUtils.isNullOrEmpty(outline)) {
				ll_content_true.setVisibility(View.VISIBLE);
				et_content.setText(outline);
				et_content_hint.setVisibility(View.GONE);
			}else{
				ll_content_true.setVisibility(View.GONE);
				et_content_hint.setVisibility(View.VISIBLE);
			}
			enterAnima(include_tigang);
			break;
			
		case R.id.iv_upsource:
			// New uploads are allowed only when no earlier batch is still uploading.
			if (allupdate==0) {
				type=1;
				photoDialog.show();
			}else{
				Toast.makeText(mContext, "正在进行上传资源，稍后再试", 0).show();
			}
			
			break;
		default:
			 break;
		}
	}
	/**
	 * 课件信息
	 * @param id
	 */
	private void getVoiceClassDetail(String id) {
		
		// Loads one source page per call, raising pagesource first. isSourceRunning is cleared at
		// the top of onSuccess, so the call to itself when "next" is true passes the guard and the
		// pages load one after another. If page 1 fails, the error overlay shows and the counter
		// is rolled back; a later page that fails leaves the counter as it is.
		if(!isSourceRunning){
			isSourceRunning=true;
			pagesource++;
			RequestParams params = new RequestParams();
			if (mUserInfo != null) {
				params.addHeader("sesstoken", mUserInfo.sesstoken);
			}
			params.addBodyParameter("page", ""+pagesource);
			mDsHttpUtils.send(HttpRequest.HttpMethod.POST, AppConstant.getUrl(id, "/source"), params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					if(pagesource==1){
						include_nodate.setVisibility(View.VISIBLE);
						mDSloadview.setVisibility(View.GONE);
						rl_nodataornetwork.setVisibility(View.VISIBLE);
						mTextViewWord.setText("请检查网络连接");
						pagesource--;
					}
					 isSourceRunning=false;
				}

				@Override
				public void onStart() {
					super.onStart();
					// The loading overlay is shown only for the first page.
					if(pagesource==1){
						include_nodate.setVisibility(View.VISIBLE);
						mDSloadview.setVisibility(View.VISIBLE);
						rl_nodataornetwork.setVisibility(View.GONE);
					}
					
				}
				@Override
				public void onSuccess(ResponseInfo<String> data) {
					isSourceRunning=false;
					mDSloadview.setVisibility(View.GONE);
					rl_nodataornetwork.setVisibility(View.GONE);
					include_nodate.setVisibility(View.GONE);
					
					 DsLogUtil.e("json", data.result);
					 List<String> list = new ArrayList<String>();
					 list.add("data");
					 try {
						JSONObject jsonObject = new JSONObject(data.result
					                .toString());
					        String res = jsonObject.optString("res");
					        String msg = jsonObject.optString("msg");
					        if (res.equals("success")) {
						        // Only page 1 carries the outline, share data and SourceServer.
						        // SourceServer holds the streaming login and the token that every
						        // outgoing envelope needs.
						        if (pagesource == 1) {
						        	List<String> listso = new ArrayList<String>();
						        	listso.add("data");
						        	listso.add("server");
						            String ss=jsonObject.optString("data");
						            JSONObject jsonObject1 = new JSONObject(ss);
						            outline = jsonObject1.optString("outline");
						            String sharestring = jsonObject1.optString("shareSign");
						            mShareData = com.alibaba.fastjson.JSONObject.parseObject(sharestring,ShareData.class);
						            if (!StringUtils.isNullOrEmpty(mShareData.imgUrl)) {
						            	BitmapHelp.downImage(null, mShareData.imgUrl, mContext);
									}
						            
						            mSourceServer = JsonUtils.getBean(data.result, listso, "", SourceServer.class);
						            tv_online_num.setVisibility(View.VISIBLE);
						            tv_online_num.setText("在线人数:"+mSourceServer.total_listeners);
						        }
						        // Each page's items under data.source are appended, and the list
						        // adapter is rebuilt around the whole list.
						        List<SourceExpert> experts = JsonUtils.getBeanList(data.result, list,"source",SourceExpert.class);
						        mSourceExperts.addAll(experts);
						        initGridViewExpert();
						        // The adapter is given the last item and the total count, or null
						        // and 0 when the list is empty.
						        if (mSourceExperts.size()!=0) {
						        	mUploadImageAdapter.setmSourceExpert(mSourceExperts.get(mSourceExperts.size()-1),mSourceExperts.size());
								}else{
									mUploadImageAdapter.setmSourceExpert(null,0);
								}
						       
						        mUploadImageAdapter.notifyDataSetChanged();
						        String json = new JSONObject(data.result).optString("data");
						        JSONObject object = new JSONObject(json);
						        nextpage = object.optBoolean("next");
						        if(nextpage) {
						        	getVoiceClassDetail(vid);
						        }
					        } else {
						        // Shows the server's msg when res is not "success".
						        Toast.makeText(mContext, msg, Toast.LENGTH_LONG)
						                .show();
					        }
					 } catch (Exception e) {
					        e.printStackTrace();
				    }
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case 10001:
			// Each picked path becomes a SourceExpert with the same fixed values, and allupdate is
			// set to the size of the batch.
			ArrayList<String> list = data.getStringArrayListExtra("datalist");
			for (int i = 0; i < list.size(); i++) {
				mSourceExperts.add(new SourceExpert(list.get(i), "1", "1", "1",""));
			}
			allupdate=list.size();
			initGridViewExpert();
			// The scroll to the new last item waits 500 ms so the rebuilt list can lay out first.
			handler.sendEmptyMessageDelayed(201, 500);
			break;
		case 10002:
			VideoLocal mVideoLocal = (VideoLocal) data.getSerializableExtra("VideoLocal");
			allupdate=1;
			// A single video is added. Compared with the image case, "2" replaces the fourth "1"
			// and the device video id is passed last.
			mSourceExperts.add(new SourceExpert(mVideoLocal.path, "1", "1", "2",""+mVideoLocal.id));
			initGridViewExpert();
			break;
			
		case 10003:
			String content = data.getStringExtra("content");
			
			// Both branches store the returned text as outline; they differ only in showing the
			// text or the hint.
			if (!StringUtils.isNullOrEmpty(content)) {
				ll_content_true.setVisibility(View.VISIBLE);
				et_content_hint.setVisibility(View.GONE);
				et_content.setText(content);
				outline=content;
			}else{
				ll_content_true.setVisibility(View.GONE);
				et_content_hint.setVisibility(View.VISIBLE);
				et_content.setText(content);
				outline=content;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Hides the volume surface while a panel slides in; exitAnima shows it again.
	 */
	private void enterAnima(View view ){
		iv_volumes_img.setVisibility(View.INVISIBLE);
		Animation mTranslateAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.jx_dialog_enter);
		view.setVisibility(View.VISIBLE);
		view.startAnimation(mTranslateAnimation);
	}

	private void exitAnima(View view ){
		iv_volumes_img.setVisibility(View.VISIBLE);
		Animation mTranslateAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.jx_dialog_exit);
		view.setVisibility(View.GONE);
		view.startAnimation(mTranslateAnimation);
	}


	@Override
	public void onItemClick(View view, int postion) {
		if (!isClicking) {
			isClicking=true;
			final Timer tExit=new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					handler.sendEmptyMessage(990);
					tExit.cancel();
				}
			}, 2000); 
		SourceExpert mSourceExpert = mSourceExperts.get(postion);
		if (StringUtils.isNullOrEmpty(mSourceExpert.url)) {
			return;
		}
		for (int i = 0; i < mSourceExperts.size(); i++) {
			mSourceExperts.get(i).isSelect="";
		}
		mSourceExperts.get(postion).isSelect="1";
		mUploadImageAdapter.notifyDataSetChanged();
		sf_play.stopPlayback();
		// The selection is already marked, but an item with no tp changes nothing else.
		if (StringUtils.isNullOrEmpty(mSourceExpert.tp)) {
			return;
		}
		
		if (mSourceExpert.tp.equals("1")) {
			
			if (sf_play.isPlaying()) {
				sf_play.pause();
			}
			rl_gif.setVisibility(View.GONE);
			include_video.setVisibility(View.GONE);
			tv_text.setVisibility(View.GONE);
			iv_image.setVisibility(View.VISIBLE);
			rl_question_image.setBackgroundColor(mContext.getResources().getColor(R.color.ds7db451));
			rl_question_image.setVisibility(View.VISIBLE);
			BitmapHelp.getBitmapUtils(mContext, iv_image, mSourceExpert.url, 1, false, true, false);
			// The shown image is sent to the class only while recording.
			if (isRecording) {
				GetClassHttp.getInstance().selectImage(vid,mSourceExpert);
			}
		}else if (mSourceExpert.tp.equals("2")) {
			sf_play.stopPlayback();
			include_video.setVisibility(View.VISIBLE);
			tv_text.setVisibility(View.GONE);
			sf_play.setVisibility(View.GONE);
			iv_start_play.setVisibility(View.VISIBLE);
			rl_question_image.setVisibility(View.GONE);
			rl_gif.setVisibility(View.GONE);
			iv_video_big.setVisibility(View.VISIBLE);
			mSourceExpertVideo=new SourceExpert();
			mSourceExpertVideo.sid=mSourceExpert.sid;
			// The item may be swapped for a saved record whose mImagepath is a local copy of the
			// same url; if so, that path is used for the thumbnail and for playback.
			mSourceExpert =getLocalVideo(mSourceExpert);
			if (!StringUtils.isNullOrEmpty(mSourceExpert.mImagepath)) {
				iv_video_big.setImageBitmap(VideoProviderUtils.getBitmap(mSourceExpert.mImagepath));
				mVideoUrl=mSourceExpert.mImagepath;
			}else{
				BitmapHelp.getBitmapUtils(mContext, iv_video_big, DSBitmaputils.getVideoUrl2(mSourceExpert.url), 1, false, true, false);
				mVideoUrl=mSourceExpert.url;
			}
			
			mSourceExpertVideo.url=mSourceExpert.url;
			
		}
		}
		
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (isRecording) {
			iv_start_record.setImageResource(R.drawable.start_record_selecter);
			isRecording=false;
			mRecorder.stop();
			}
		if (mBroadcastReceiver!=null) {
			unregisterReceiver(mBroadcastReceiver);
			}
		wsc.disconnect();
		handler.removeMessages(996);
	}
	
	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		if (next) {
			mPullRefreshView.onFooterLoadFinish();
			getAnser(vid);
		}
	}


	/**
	 * The "next" flag of the last question page.
	 */
	private boolean next;

	UploadImageAdapter mUploadImageAdapter;

	private TextView tv_isonline;
	/**
	 * Re-reads the saved user before each request so the current session token is sent. Because
	 * isRunning is cleared before fillAnswer runs, fillAnswer's own call back here is not blocked.
	 */
	private void getAnser(String mClassId) {
		if(!isRunning){
			page++;
			RequestParams params = new RequestParams();
			mUserInfo = mDsShareUtils.getEntryForShare("Userinfo",UserInfo.class);
			if (mUserInfo != null) {
				params.addHeader("sesstoken", mUserInfo.sesstoken);
			}
			params.addBodyParameter("page", ""+page);
			mDsHttpUtils.send(HttpRequest.HttpMethod.POST, AppConstant.getUrl(mClassId, "/qa/index"), params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException httpException, String s) {
					isRunning = false;
					page--;
				}

				@Override
				public void onSuccess(ResponseInfo<String> data) {
					isRunning = false;
					fillAnswer(data.result);
				}

				@Override
				public void onStart() {
					isRunning = true;
					super.onStart();
				}

				@Override
				public void onCancelled() {
					super.onCancelled();
				}

				@Override
				public void onLoading(long total, long current,
				        boolean isUploading) {
					super.onLoading(total, current, isUploading);
				}
			});
		}
	}

	/**
	 * 填充问题
	 * @param result2
	 */
	protected void fillAnswer(String result2) {
		// On page 1 the badge first shows qa_count, then is hidden if that page has no items; the
		// text keeps qa_count. For example, qa_count 5 with 5 items shows "5". Each page is
		// appended, and the next one is requested while "next" is true.
		try {
			LogUtils.e("q_list"+result2);
			String json = new JSONObject(result2).optString("data");
			JSONObject object = new JSONObject(json);
			next = object.optBoolean("next");
			if (page==1) {
				int qa_count= object.optInt("qa_count");
				if (qa_count==0) {
					iv_xiaoxi.setVisibility(View.GONE);
				}else{
					iv_xiaoxi.setVisibility(View.VISIBLE);
					iv_xiaoxi.setText(qa_count+"");
				}
			}
			List<String> list = new ArrayList<String>();
			list.add("data");
			List<VoiceAnswer> mVoiceAnswers = new ArrayList<VoiceAnswer>();
			mVoiceAnswers = JsonUtils.getBeanList(result2, list, "qa", VoiceAnswer.class);
			mVoiceAnswer.addAll(mVoiceAnswers);
			mQuestionAdapter.notifyDataSetChanged();
			if (page==1) {
				if (mVoiceAnswers!=null) {
					if (mVoiceAnswers.size()!=0) {
						iv_xiaoxi.setVisibility(View.VISIBLE);
					}else{
						iv_xiaoxi.setVisibility(View.GONE);
					}
				}else{
					iv_xiaoxi.setVisibility(View.GONE);
				}
				
			}
			
			if(next){
				getAnser(vid);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
	/**
	 * 提问信息
	 * @param mAdd
	 */
	private void addAnswer(VoiceAnswer mAdd){
		// Only counts as unread while the panel is hidden. The new question goes to the top, and
		// the list scrolls there.
		if (include_question.getVisibility()==View.GONE) {
			msgNum++;
			iv_xiaoxi.setVisibility(View.VISIBLE);
			iv_xiaoxi.setText(msgNum+"");
		}
		mVoiceAnswer.add(0, mAdd);
		lv_questions.setSelection(0);
		mQuestionAdapter.notifyDataSetChanged();
	}
	/**
	 * 礼物信息
	 * @param mAdd
	 */
	private void addGifts(VoiceAnswer mAdd){
		DsLogUtil.e("gift", "mAdd---"+mAdd.toString());
		// Counts as unread only while the gift panel is hidden; the newest gift is placed first.
		if (include_gifts.getVisibility()==View.GONE) {
			gifNum++;
			iv_gifts_num.setVisibility(View.VISIBLE);
			iv_gifts_num.setText(gifNum+"");
		}
		if (mGifts.size()==0) {
			mGifts.add(mAdd);
		}else{
			mGifts.add(0, mAdd);
		}
		lv_gifts.setSelection(0);
		mGiftsAdapter.notifyDataSetChanged();
	
	}
	@Override
	public void mSendSocket(VoiceAnswer mVoiceAnswer) {
		if (isRecording) {
			GetClassHttp.getInstance().selectQuestion(vid, mVoiceAnswer);
		}
		
	}

	/**
	 * 长连接
	 */
	private void connect() {
		// Opens the class socket for this vid. Each close disconnects and posts message 200, which
		// calls connect again after one second unless the activity is finishing. Every text frame
		// is passed to initPlayData on the main thread's Handler path.
		try {
			wsc.connect("ws://tddev.voiceclass.example/voice/" + vid, new WebSocketConnectionHandler() {

				@Override
				public void onBinaryMessage(byte[] arg0) {

				}

				@Override
				public void onClose(int arg0, String arg1) {

					wsc.disconnect();
					if (!isFinishing()) {
						handler.sendEmptyMessageDelayed(200, 1000);
					}
				}

				@Override
				public void onOpen() {
					LogUtils.e("suc");
				}

				@Override
				public void onRawTextMessage(byte[] arg0) {

				}

				@Override
				public void onTextMessage(String arg0) {
					LogUtils.e("new message" + arg0);
					initPlayData(arg0);
				}
			});
		} catch (WebSocketException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Decodes the Websocket envelope and acts on act. "6" adds a gift and starts the falling
	 * animation, "2" adds a question, "3" puts body into the online count, and "4" sets the clock.
	 * Parse errors and a non-numeric body are caught and logged.
	 */
	protected void initPlayData(String arg0) {
		
		try {
			List<String> list = new ArrayList<String>();
			Websocket mSoc = JsonUtils.getBean(arg0, list, "", Websocket.class);
			DsLogUtil.e("msg", "mSoc---"+mSoc.toString());
			if ("6".equals(mSoc.act)) {//礼物
				
				VoiceAnswer mTiwen= JsonUtils.getBean(mSoc.body, list, "", VoiceAnswer.class);
				addGifts(mTiwen);
				// The body is parsed a second time into mComeLeafs, which mSnowRunnable reads. The
				// FlakeView is attached to the root only if it is not already there.
				mComeLeafs=JsonUtils.getBean(mSoc.body, list, "", VoiceAnswer.class);
				mComeLeafs.act="6";
				if (flakeView.getParent() == null) {
					mRoot.addView(flakeView);
				}
				handler.postDelayed(mSnowRunnable, 0);
			}else if ("2".equals(mSoc.act)) {
				VoiceAnswer mTiwen= JsonUtils.getBean(mSoc.body, list, "", VoiceAnswer.class);
				addAnswer(mTiwen);
			}else if ("3".equals(mSoc.act)){
				tv_online_num.setText("在线人数:"+mSoc.body);
			}else if ("1".equals(mSoc.act)&&"2".equals(mSoc.body)&&"0".equals(mSoc.type)){
				

			}else if ("1".equals(mSoc.act)&&"1".equals(mSoc.body)&&"0".equals(mSoc.type)){
			
			}else if ("1".equals(mSoc.act)&&"2".equals(mSoc.body)&&"0".equals(mSoc.type)){
			}else if ("4".equals(mSoc.act)){
				// body is in milliseconds; for example "90500" becomes 90 seconds, which secToTime
				// then formats.
				mTimes=Integer.parseInt(mSoc.body)/1000;
				tv_time.setText(DateUtils.secToTime(mTimes));
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	Websocket web;

	protected int mPayNum=0;
	private VoiceAnswer mComeLeafs;
	
	/**
	 * Turns the gift's lnum into a flake count: 1 gives 10, and n gives 10+(n-1)*5 up to 50. For
	 * example, 3 gives 20, 9 or more gives 50, and 0 gives 5.
	 */
	private int getImageNum(int layerio){
		if (layerio==1) {
			layerio=10;
		}else{
			layerio=10+(layerio-1)*5;
			if (layerio>=50) {
				layerio=50;
			}
		}
		return layerio;
	}
	
	/**
	 * Builds and sends one outgoing envelope through the Recorder: 1 an answered question, 2 a
	 * shown image with act "1" and type "2", 3 a video start, 6 a video end. mSourceServer and
	 * mRecorder must already exist, which startRecord ensures.
	 */
	private void sendSocketMessage(int type,String res,VoiceAnswer mVoiceAnswer){

		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo",UserInfo.class);
		switch (type) {
		case 1://老师回答提问
			sendWebAnwer(mVoiceAnswer);
			break;
			
		case 2://老师选择图片
			web=new Websocket();
			web.vid=vid;
			web.uid=mUserInfo.user_id;
			web.act="1";
			web.body=res;
			web.type="2";
			web.token=mSourceServer.token;
			result = JSON.toJSONString(web);
			mRecorder.updateTitle(result);
			break;
			
		case 3://老师选择视频
			// Video start: stime is the current time in ms, url is the video, endtime is "0". With
			// mTimes 125, stime is "125000".
			sendWebAnwer(""+mTimes*1000,res,"0");
			break;
			
		case 6://老师选择结束
			// Video end: stime "0", empty url, endtime is the current time in ms.
			sendWebAnwer("0",res,""+mTimes*1000);
			break;
		}
	}
	
	/**
	 * 老师回答提问
	 */
	private void sendWebAnwer(VoiceAnswer mAnswer){
		// The answered question is serialized whole with fastjson as the body, under act "5" and
		// type "5".
		String reatuResult = JSON.toJSONString(mAnswer);
		web=new Websocket();
		web.vid=vid;
		web.uid=mUserInfo.user_id;
		web.act="5";
		web.body=reatuResult;
		web.type="5";
		web.token=mSourceServer.token;
		result = JSON.toJSONString(web);
		mRecorder.updateTitle(result);
	}
	/**
	 * A timing message under act "7" and type "5". Its locals shadow the web and result fields, so
	 * those fields keep the previous envelope.
	 */
	private void sendWebAnwer(String stime,String url,String endtime){
		VoiceAnswer mLeaf = new VoiceAnswer();
		mLeaf.stime=stime;
		mLeaf.url=url;
		mLeaf.endtime=endtime;
		String reatuResult = JSON.toJSONString(mLeaf);
		Websocket web=new Websocket();
		web.vid=vid;
		web.uid=mUserInfo.user_id;
		web.act="7";
		web.body=reatuResult;
		web.type="5";
		web.token=mSourceServer.token;
		String result = JSON.toJSONString(web);
		mRecorder.updateTitle(result);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (isRecording) {
				type=2;
				mPhotoDialog.show();
				return true;
			}
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	/**
	 * Shows the last gift's animation. The image file is "zenratro" plus lid inside the zenratro
	 * folder on external storage. If the path does not resolve directly into that folder, the view
	 * is removed and nothing is shown: lid "12" passes, but lid "/x" lands one level deeper and is
	 * rejected. An existing file is shown now and removed after 5 s; otherwise it is downloaded,
	 * and the "down_suc" broadcast shows it later.
	 */
	private Runnable mSnowRunnable=new Runnable() {

		@Override
		public void run() {
			mPayNum=getImageNum(Integer.parseInt(mComeLeafs.lnum));
			String localPath = Environment.getExternalStorageDirectory()
					+ "/zenratro/zenratro" + mComeLeafs.lid;
			File baseDir = new File(Environment.getExternalStorageDirectory(), "zenratro");
			if (!isDirectChild(baseDir, new File(localPath))) {
				mRoot.removeView(flakeView);
				return;
			}
			if (StringUtils.fileIsExists(localPath)) {
				flakeView.addFlakes(mPayNum, localPath);
				handler.postDelayed(mSnowRunnableEnd, 5000);
			} else {
				mDsHttpUtils.downloadShuye(mComeLeafs.lurl, mComeLeafs.lid);
			}
		}
	};
	
	/**
	 * Both paths are made canonical, so ".." parts and links are resolved before the parent is
	 * compared; an IOException counts as not a direct child.
	 */
	private boolean isDirectChild(File base, File file) {
		try {
			File parent = file.getCanonicalFile().getParentFile();
			return parent != null && parent.getPath().equals(base.getCanonicalPath());
		} catch (IOException e) {
			return false;
		}
	}

	private Runnable mSnowRunnableEnd=new Runnable() {

		@Override
		public void run() {
			// Removes the same number of flakes that mSnowRunnable added, then detaches the view.
			flakeView.subtractFlakes(mPayNum);
			mRoot.removeView(flakeView);
		}
	};
	/**
	 * Guards getState so only one state request runs at a time.
	 */
	boolean isRunningState=false;



	@Override
	public void updateRefresh(boolean istrue,SourceExpert mSourceExpert) {
		if (StringUtils.isNullOrEmpty(mSourceExpert.again)) {
			allupdate--;
		}
		if (istrue) {
			if (StringUtils.isNullOrEmpty(mSourceExpert.tp)) {
				return;
			}
			if (mSourceExpert.tp.equals("2")) {
				try {
					if (mSourceExpertLocals==null) {
						mSourceExpertLocals=new ArrayList<SourceExpert>();
					}
					mSourceExpertLocals.add(mSourceExpert);
					db.save(mSourceExpert);
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		}
	}
	@Override
	public void dealSelectQuestion(VoiceAnswer mVoiceAnswer) {
		sendSocketMessage(1, "",mVoiceAnswer);
		tv_text.setText(StringUtils.addStringLight(mContext, mVoiceAnswer.que));
		rl_question_image.setBackgroundResource(R.drawable.text_bg);
		rl_question_image.setVisibility(View.VISIBLE);
		tv_text.setVisibility(View.VISIBLE);
		iv_image.setVisibility(View.GONE);
		mQuestionAdapter.setSelectQid(mVoiceAnswer.qid);
		mQuestionAdapter.notifyDataSetChanged();
	}
	@Override
	public void dealSelectImage(SourceExpert mSourceExpert) {
		// Sends the image url as the shown-image envelope.
		sendSocketMessage(2, mSourceExpert.url,null);
	}
	@Override
	public void dealVideo(String  mClassId, boolean isDown, SourceExpert mSourceExpert,String stime,String endTime) {
		// isDown true sends the video start with its url, and false sends the video end. Both are
		// stamped with mTimes, not with the stime and endTime arguments.
		if (isDown) {
			sendSocketMessage(3, mSourceExpert.url,null);
		}else{
			sendSocketMessage(6, "",null);
		}
	}

	/**
	 * Handler
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
		// Runs on the main thread. 990 clears the click debounce, 200 reconnects the socket, 201
		// scrolls to the last material, 1 to 4 come from the Recorder, 10001 retries the start,
		// and 996 is the one-second clock.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 990:
				isClicking=false;
				break;
			case 200:
				connect();
				break;
				
			case 201:
				if (mSourceExperts.size()!=0) {
					rv_list.smoothScrollToPosition(mSourceExperts.size()-1);
				}
				break;
	        
			case 1://开始录音
				Log.i("info","Start record");
				iv_volumes_img.setVisibility(View.VISIBLE);
				break;
	
			case 3://停止录音
				Log.i("Zenratro","Stop record");
				iv_start_record.setImageResource(R.drawable.start_record_selecter);
				mVolumeUtils.setDrawing(false);
				isRecording = false;
				iv_volumes_img.setVisibility(View.GONE);
				break;
	
			case 2://音量
				mVolumeUtils.drawVolume(msg);
				break;
			// After a stream error with a network present, the retry count is reset and a restart
			// is tried after 1.5 s.
			case 4://录音异常
		        Log.i("Zenratro","Exception code: " + msg.arg1 + " Message: " + msg.obj);
				iv_start_record.setImageResource(R.drawable.start_record_selecter);
				isRecording = false;
				mVolumeUtils.setDrawing(false);
				iv_volumes_img.setVisibility(View.GONE);
				if (DSDeviceUtil.isNetworkAvailable(mContext)){
					reconnectCount=0;
					Toast.makeText(mContext, "网络连接错误,正在进行重连!", Toast.LENGTH_LONG).show();
					handler.sendEmptyMessageDelayed(10001, 1500);
				}else{
					Toast.makeText(mContext,"没有可用网络!",Toast.LENGTH_LONG).show();
				}
				
				break;
			case 10001:
				reconnectCount++;
				// The third retry is the last; startRecord posts 10001 again only when its start
				// returns -1.
				if(reconnectCount<4){
					startRecord(false);
				}
				break;
			case 996:
				// The tick keeps reposting itself whether or not recording is on, but counts only
				// while recording; onDestroy removes it.
				if(isRecording){
					mTimes++;
					tv_time.setText(DateUtils.secToTime(mTimes));
				}
				handler.sendEmptyMessageDelayed(996, 1000);
				break;
			}
		};
};

/**
 * 获取当前课程状态
 */
private void getState(String mClassId, final int type) {
	// Covers three server steps chosen by type: 1 reads the state, 2 starts the class, 3 stops it.
	// Reading state 1 goes on to the start request, whose state 1 starts the Recorder and restarts
	// the clock. Stopping with state 1 stops the Recorder, closes the socket and finishes with
	// result 999. isRunningState is cleared before the response is handled, so the chained start
	// request is not blocked.
	if (!isRunningState) {
		RequestParams params = new RequestParams();
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo",UserInfo.class);
		if (mUserInfo != null) {
			params.addHeader("sesstoken", mUserInfo.sesstoken);
		}
		String url="";
		switch (type) {
		case 1:
			url = "http://apidev.voiceclass.example/voice/state/tec/" + mClassId;
			break;
		case 2:
			url = "http://apidev.voiceclass.example/voice/start/" + mClassId;
			break;
		case 3:
			url = "http://apidev.voiceclass.example/voice/stop/" + mClassId;
			break;
		}
		mDsHttpUtils.send(HttpRequest.HttpMethod.GET, url , params, new RequestCallBack<String>() {
			
				@Override
				public void onFailure(HttpException httpException, String s) {
					isRunningState = false;
				}
				
				@Override
				public void onSuccess(ResponseInfo<String> data) {
					isRunningState = false;
					try {
						JSONObject jsonObject = new JSONObject(data.result.toString());
						String res = jsonObject.optString("res");
						String msg = jsonObject.optString("msg");
						String data1 = jsonObject.optString("data");
						if (res.equals("success")) {
							int state=Integer.valueOf(new JSONObject(data1).optString("state"));
							switch (type) {
							case 1:
								switch (state) {
								case 0:
									Toast.makeText(mContext, "课程还没有开始哦，请耐心等待！", 1).show();
									break;
									
								case 1:
									getState(vid, 2);
									break;
									
								case 2:
									Toast.makeText(mContext, "课程已经结束，请新建课程！", 1).show();
									break;

								default:
									break;
								}
								break;
								
							case 2:
								switch (state) {
								case 0:
									Toast.makeText(mContext, "课程开始出错", 1).show();
									break;
									
								case 1:
									// A non-zero clock means the class already ran, so the start
									// is treated as a resume, and a -1 result gets automatic
									// retries.
									if (mTimes!=0) {
										startRecord(false);
									}else{
										startRecord(true);
									}
									handler.removeMessages(996);
									handler.sendEmptyMessageDelayed(996, 1000);
									break;
									
								case 2:
									Toast.makeText(mContext, "课程已经结束，请新建课程！", 1).show();
									break;

								default:
									break;
								}
								break;
							case 3:
								switch (state) {
								case 0:
									Toast.makeText(mContext, "未到课程结束时间，如需结束，请联系管理员", 1).show();
									break;
									
								case 1:
									iv_start_record.setImageResource(R.drawable.start_record_selecter);
									mRecorder.stop();
									mPhotoDialog.dismiss();
									wsc.disconnect();
									setResult(999);
									finish();
									break;
									
								default:
									break;
								}
							default:
								break;
							}
						} else {
							Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onStart() {
					isRunningState=true;
					super.onStart();
				}

				@Override
				public void onCancelled() {
					super.onCancelled();
				}

				@Override
				public void onLoading(long total, long current,
						boolean isUploading) {
					super.onLoading(total, current, isUploading);
				}

			});
		}
	}

/**
 * Starts streaming with the server, port, point, name, pwd and auth from the first source page
 * plus the numeric vid. Without that page it only shows a toast. A result of 0 turns recording on.
 * -1 schedules retries unless this is the first start. -2 means no record permission, per the
 * code's comment. Any other value just resets the button.
 */
private void startRecord(boolean isFrist) {
	if (mRecorder==null) {
		mRecorder = new Recorder(handler);
	}
	if (mSourceServer==null) {
		Toast.makeText(mContext, "请检查网络连接", 0).show();
		return;
	}
	int state = mRecorder.start(mSourceServer.server, Integer.valueOf(mSourceServer.port), mSourceServer.point, mSourceServer.name, mSourceServer.pwd, Integer.valueOf(vid), mSourceServer.auth);
	
	if (state==0) {
		mQuestionAdapter.setRecoding(true);
		mQuestionAdapter.setIsClass(true);
		tv_time.setText(DateUtils.secToTime(mTimes));
		tv_isonline.setVisibility(View.VISIBLE);
		isRecording = true;
        iv_start_record.setImageResource(R.drawable.stop_record_selecter);
	}else if (state==-1) {
		isRecording = false;
		iv_start_record.setImageResource(R.drawable.start_record_selecter);
		if (!isFrist) {
			handler.sendEmptyMessageDelayed(10001, 1500);	
		}
	}else if (state==-2) {//无录音权限
		isRecording = false;
		iv_start_record.setImageResource(R.drawable.start_record_selecter);
		Toast.makeText(mContext, "请打开录音权限！", 0).show();
	}else{
		isRecording = false;
		iv_start_record.setImageResource(R.drawable.start_record_selecter);
	}
}
/**
 * 【判断是否用本地播放】
 * @param mSourceExpert
 */
private SourceExpert getLocalVideo(SourceExpert mSourceExpert) {
	// Looks for a saved upload with the same url. If one is found and its mImagepath is still
	// among the device's videos, that saved record is returned. If the path is gone, it is cleared
	// on the saved record so the caller falls back to the remote url. Otherwise the input comes
	// back unchanged.
	if (mSourceExpertLocals!=null) {
		for (int i = 0; i < mSourceExpertLocals.size(); i++) {
			if (mSourceExpertLocals.get(i) ==null) {
				continue;
			}else{
				if (StringUtils.isNullOrEmpty(mSourceExpertLocals.get(i).url)) {
					continue;
				}
				if (mSourceExpertLocals.get(i).url.equals(mSourceExpert.url)) {
					mSourceExpert =mSourceExpertLocals.get(i);
					break;
				}
			}
		}
		if (StringUtils.isNullOrEmpty(mSourceExpert.mImagepath)) {
			return mSourceExpert;
		}
		DsLogUtil.e("LocalVideo", "PATH=="+"xxx=="+mSourceExpert.mImagepath);
		boolean isExist=false;
		for (int i = 0; i < mVideoLocals.size(); i++) {
			DsLogUtil.e("LocalVideo", "PATH===="+mVideoLocals.get(i).path);
			if (mVideoLocals.get(i).path.equals(mSourceExpert.mImagepath)) {
				DsLogUtil.e("LocalVideo", "==break=="+mVideoLocals.get(i).path);
				isExist=true;
				break;
			}
		}
		if (!isExist) {
			mSourceExpert.mImagepath="";
		}
		return mSourceExpert;
	}else{
		return mSourceExpert;
	}
}

/**
 * 更新时间
 */
private void updateTimew() {
	// Asks the server for the class time, but ignores the reply. Success and failure both start
	// the video and, while recording, report its start at the current clock value.
	RequestParams params = new RequestParams();
	mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
	if (mUserInfo != null) {
		params.addHeader("sesstoken", mUserInfo.sesstoken);
	}
	mDsHttpUtils.send(HttpRequest.HttpMethod.GET, "http://apidev.voiceclass.example/voice/get_voice_time/" ,new RequestCallBack<String>() {

		@Override
		public void onFailure(HttpException httpException, String s) {
			playVideo(mVideoUrl);
			if (isRecording) {
				GetClassHttp.getInstance().selectVideo(vid,true,mSourceExpertVideo,""+mTimes*1000,"0");
			}
		}

		@Override
		public void onSuccess(ResponseInfo<String> data) {
			playVideo(mVideoUrl);
			if (isRecording) {
				GetClassHttp.getInstance().selectVideo(vid,true,mSourceExpertVideo,""+mTimes*1000,"0");
			}
		}

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onCancelled() {
			super.onCancelled();
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			super.onLoading(total, current, isUploading);
		}
	});
}


	/**
	 * Receives "down_suc" after a gift image has downloaded and shows it with the flake count of
	 * the last gift, removing it 5 s later.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("down_suc")) {
				String url = intent.getStringExtra("url");
				if (!StringUtils.isNullOrEmpty(url)) {
					flakeView.addFlakes(mPayNum, url);
					handler.postDelayed(mSnowRunnableEnd, 5000);
				}
			}
		}
	};

	/**
	 * Called from registerListener; the same receiver is unregistered in onDestroy.
	 */
	public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("down_suc");
        // 注册广播
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

	/**
	 * Builds a new adapter over the shared materials list on every call (each source page and each
	 * picker result) and wires both callbacks again, so mUploadImageAdapter always refers to the
	 * adapter on screen.
	 */
	private void initGridViewExpert() {	
		mUploadImageAdapter=new UploadImageAdapter(mContext, mSourceExperts, vid);
	     mUploadImageAdapter.setOnItemClickListener(this);
		LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		rv_list.setLayoutManager(linearLayoutManager);
		rv_list.setAdapter(mUploadImageAdapter);
		mUploadImageAdapter.notifyDataSetChanged();
		mUploadImageAdapter.setupdateRefresh(this);
	}

	
}
