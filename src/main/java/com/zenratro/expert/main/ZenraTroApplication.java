/*
 * Serves as the process-wide application object. On creation it installs a crash handler, sets up
 * the streaming environment, builds the MessageHandler that the RtcEngine from setRtcEngine
 * reports to, registers the WeChat, Weibo and QQ share clients, and starts StatisticService. It
 * also holds state that screens share: payment type, price and completion flag, the current
 * VideoClassRoom, a LeafsInfo, location coordinates and the emoticon map. Other code reaches it
 * through getInstance or the static context, and both are set at the end of onCreate.
 */
package com.zenratro.expert.main;

import android.content.Context;
import android.content.Intent;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.zenratro.expert.data.LeafsInfo;
import com.zenratro.expert.data.VideoClassRoom;
import com.zenratro.expert.service.StatisticService;
import com.zenratro.expert.shengwang.MessageHandler;
import com.zenratro.expert.shengwang.SWBaseActivity;
import com.zenratro.expert.utils.CrashHandlerUtil;
import com.zenratro.expert.utils.StringUtils;
import com.qiniu.pili.droid.streaming.StreamingEnv;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import io.agora.rtc.RtcEngine;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class ZenraTroApplication extends MultiDexApplication {
	
	/**
	 * Holds the same instance as mApp, and both stay null until the end of onCreate, so static
	 * access before then sees null.
	 */
	public static Context mAplication;

	private MessageHandler messageHandler;
	public IWeiboShareAPI mWeiboShareAPI = null;
	public Tencent mTencent;// QQ分享API

	private RtcEngine rtcEngine;

	private int mPayType = 0; // 支付方式
	private float mPayPrice = 0; // 支付价格

	private VideoClassRoom mDetail;
	private boolean mActivtyPayTrue = false; // 支付是否完成

	public static int NUM = 17;
	/**
	 * Starts as an empty LeafsInfo rather than null, so getmSendLeaf returns an object before any
	 * setter replaces it.
	 */
	private LeafsInfo mSendLeaf = new LeafsInfo();

	public VideoClassRoom getmVid() {
		return mDetail;
	}

	public void setmVid(VideoClassRoom mVid) {
		this.mDetail = mVid;
	}

	public boolean ismActivtyPayTrue() {
		return mActivtyPayTrue;
	}

	public void setmActivtyPayTrue(boolean mActivtyPayTrue) {
		this.mActivtyPayTrue = mActivtyPayTrue;
	}

	public LeafsInfo getmSendLeaf() {
		return mSendLeaf;
	}

	public void setmSendLeaf(LeafsInfo mSendLeaf) {
		this.mSendLeaf = mSendLeaf;
	}

	public int getmPayType() {
		return mPayType;
	}

	public void setmPayType(int mPayType) {
		this.mPayType = mPayType;
	}

	public float getmPayPrice() {
		return mPayPrice;
	}

	public void setmPayPrice(float mPayPrice) {
		this.mPayPrice = mPayPrice;
	}

	public static String currentUserNick = "";

	public static String mCityCode;
	public static String mLocationCity; // 定位城市
	public static boolean IS_LOCATION_SUCCESS = false; // 定位标识
	
	private double LAT_LOCATION = 0;//纬度
	private double LNG_LOCATION = 0;//经度
	
	/**
	 * The coordinates are read and written only through synchronized accessors. A plain double
	 * write is not guaranteed atomic in Java, so the lock keeps a reader on another thread from
	 * seeing half an update and makes the new value visible.
	 */
	public synchronized double getLAT_LOCATION() {
		return LAT_LOCATION;
	}

	public synchronized double getLNG_LOCATION() {
		return LNG_LOCATION;
	}

	public synchronized void setLAT_LOCATION(double lAT_LOCATION) {
		LAT_LOCATION = lAT_LOCATION;
	}

	public synchronized void setLNG_LOCATION(double lNG_LOCATION) {
		LNG_LOCATION = lNG_LOCATION;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// 捕获应用程序未处理的崩溃
		CrashHandlerUtil crashHandler = CrashHandlerUtil.getInstance();
		crashHandler.init(getApplicationContext());

		StreamingEnv.init(getApplicationContext());
		messageHandler = new MessageHandler();
		initShare();
		// 心跳统计：应用启动即开始，每分钟上报一次
		startService(new Intent(this, StatisticService.class));
		// These are assigned last, so anything that runs inside onCreate before this point gets
		// null from getInstance.
		mAplication = this;
		mApp = this;
	}

	/**
	 * Creates the engine only on the first call, and later calls do nothing even with a different
	 * app_id. A null or empty app_id falls back to AppConstant.SHENGWANG_KEY. The engine reports
	 * to messageHandler, so this must run after onCreate has built it, and events then reach
	 * whichever activity setEngineEventHandlerActivity registered.
	 */
	public void setRtcEngine(String app_id) {
		if (rtcEngine == null){
			if (StringUtils.isNullOrEmpty(app_id)) {
				rtcEngine = RtcEngine.create(getApplicationContext(),
						AppConstant.SHENGWANG_KEY, messageHandler);
			}else{
				rtcEngine = RtcEngine.create(getApplicationContext(),
						app_id, messageHandler);
			}
		}

	}

	public RtcEngine getRtcEngine() {
		return rtcEngine;
	}

	/**
	 * There is one receiving activity, not a list, so the last caller replaces any earlier one.
	 */
	public void setEngineEventHandlerActivity(SWBaseActivity activity) {
		messageHandler.setActivity(activity);
	}

	/**
	 * The WeChat API object lives only in a local, so after registration only the Weibo and QQ
	 * clients stay reachable through fields.
	 */
	private void initShare() {
		final IWXAPI mWXApi = WXAPIFactory.createWXAPI(this, AppConstant.WX_APP_ID,
				true);
		mWXApi.registerApp(AppConstant.WX_APP_ID);
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, AppConstant.SINA_APP_KEY);
		mWeiboShareAPI.registerApp();
		// 将该app注册到qq
		mTencent = Tencent.createInstance(AppConstant.QQ_APP_ID, this);
	}

	private static ZenraTroApplication mApp;

	public static ZenraTroApplication getInstance() {
		return mApp;
	}
	
	private static final Pattern EMOTION_URL = Pattern.compile("\\[(\\S+?)\\]");
	public static Map<String, Integer> mFaceMap = new LinkedHashMap<String, Integer>();

	/**
	 * Refills mFaceMap on every call and returns the shared static map itself, or null if the
	 * constant arrays gave it no entries. Refilling with the same keys overwrites them, so the
	 * size stays at the number of distinct face texts.
	 */
	public Map<String, Integer> getFaceMap() {
		initFaceMap();
		Map<String, Integer> map = null;
		if (!mFaceMap.isEmpty()) {
			Log.e("mFaceMap", "mFaceMap!null");
			map = mFaceMap;
		}
		return map;
	}

	/**
	 * Pairs faceTextArray[i] with mThumbIds[i] by index, so mThumbIds must be at least as long as
	 * faceTextArray or the loop throws ArrayIndexOutOfBoundsException. A repeated face text keeps
	 * the later image id, and the LinkedHashMap keeps the array order.
	 */
	private void initFaceMap() {
		for (int i = 0; i < AppConstant.faceTextArray.length; i++) {
			mFaceMap.put(AppConstant.faceTextArray[i], AppConstant.mThumbIds[i]);
		}
	}

}
