/*
 * Runs a heartbeat report. Each start command captures device and app details, then schedules a
 * Runnable on a main-thread Handler. Every 60 seconds, when a network is available, that Runnable
 * posts the details with the current login to a stats endpoint. A successful reply carries message
 * counts; when they differ from the counts stored through DsShareUtils, the new ones are saved and
 * MsgNum.notifyNum is called. The loop runs until onDestroy removes the pending Runnable, and
 * bound clients reach the service through StatisticServiceBinder.
 */
package com.zenratro.expert.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import com.alibaba.fastjson.JSONObject;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.utils.DSDeviceUtil;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsLogUtil;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.killer.whale.R;
import com.alvatra.open.bean.MsgNum;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

/**
 * 心跳计时服务
 *
 */

public class StatisticService extends Service {


	@Override
	public IBinder onBind(Intent intent) {
		// Each bind returns a fresh binder wrapping this instance, and getService gives callers in
		// the same process direct access to it.
		return new StatisticServiceBinder(this);
	}

	public static class StatisticServiceBinder extends Binder {
		private final StatisticService mService;

		private StatisticServiceBinder(StatisticService service) {
			mService = service;
		}

		public StatisticService getService() {
			return mService;
		}
	}
	
	
	
	private String mOs = "os" ;
	private String mOsValue = "";
	private String mVersion = "os_version"; // 安卓版本号
	private String mVersionValue = "";
	private String mChannel = "channel"; // 渠道号
	private String mChannelValue = "";
	private String mAppversion = "app_version"; // 应用版本号
	private String mAppversionValue = "";
	private String mUserid = "logined_userid";// 登陆用户id
	private String mUseridValue = "";
	private String mDeviceid = "device_id";
	private String mDeviceidValue = "";
	
	
	private String mModelValue; // 手机型号
	private String mModelName; // 制造商
	/**
	 * Stays null until the first sendData, which reloads it from shared storage on every beat.
	 */
	private UserInfo mUserInfo;
	private DsHttpUtils mDsHttpUtils;
	private DsShareUtils mDsShareUtils;
	
	
	

	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The helpers and device fields are rebuilt on every start command, so a repeated
		// startService refreshes them.
		mDsHttpUtils = new DsHttpUtils(this);
		mDsShareUtils = new DsShareUtils(StatisticService.this);
		
		mOsValue = "Android"; // 系统平台
		mModelName = Build.MANUFACTURER;// 制造商
		mModelValue = Build.MODEL; // 手机型号
		mVersionValue = Build.VERSION.RELEASE;
		mChannelValue = getString(R.string.channel_id);
		mAppversionValue = StringUtils.getVersionName(StatisticService.this);
		
		// On the first start mUserInfo is still null here, because only sendData assigns it.
		if(mUserInfo != null)
			mUseridValue = mUserInfo.user_id;
		mDeviceidValue = DSDeviceUtil.getDeviceId(StatisticService.this);
		
		// Removing the pending Runnable first keeps a repeated start from running two loops. The
		// zero delay sends the first beat as soon as the main looper is free.
		mHandler.removeCallbacks(StatisticRunnable);
		mHandler.postDelayed(StatisticRunnable, 0);
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		mHandler.removeCallbacks(StatisticRunnable);
		super.onDestroy();
	}
	
	/**
	 * Created while the service object is constructed, so it binds to the main thread's Looper and
	 * every beat runs there.
	 */
	Handler mHandler = new Handler();
	// 有网络时上报一次，每分钟重复
	private Runnable StatisticRunnable = new Runnable()
    {
        public void run ()
        {
        	// An offline beat skips the request but still reschedules, so reporting resumes on its
        	// own within a minute of the network returning.
        	if(DSDeviceUtil.isNetworkAvailable(StatisticService.this)){
        		sendData();
        	}
        	
        	// Reposting itself makes the loop endless, and the delay is 60 * 1000 = 60000 ms.
        	mHandler.postDelayed(StatisticRunnable, 60 * 1000);
        }
    };
    
    
	protected void sendData() {
		final RequestParams params = new RequestParams();
		// Reading the stored user on each beat means a login or logout shows up in the next
		// report. Without a user, neither the sesstoken header nor uid is sent.
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo",
				UserInfo.class);
		if (mUserInfo != null) {
			params.addHeader("sesstoken", mUserInfo.sesstoken);
			params.addBodyParameter("uid", mUserInfo.user_id); // 登陆用户ID
		}
		params.addBodyParameter("pf", mChannelValue);
		params.addBodyParameter("dn", mModelName);
		params.addBodyParameter("dv", mModelValue);
		params.addBodyParameter("did", mDeviceidValue);

		params.addBodyParameter("os", "android"); // 系统平台
		params.addBodyParameter("osv", mVersionValue);// Android 版本号
		params.addBodyParameter("v", mAppversionValue);// 应用版本号
		
		mDsHttpUtils.send(HttpRequest.HttpMethod.POST, "https://apidev.stats.example/tj/hb", params,
				 new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException httpException, String msg) {
				// A failure is only logged, and the next beat sends again with fresh data.
				LogUtils.e("error====" + msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				DsLogUtil.e("msg", "responseInfo-StatisticService-"+responseInfo.result);
				MsgNum msg = JSONObject.parseObject(responseInfo.result,MsgNum.class);
				// Acts only on a success reply whose q_num or v_num differs from the stored pair.
				// For example, if the stored counts are 3 and 0 and the reply says 3 and 2, it
				// saves 3 and 2 and notifies. A reply of 3 and 0 changes nothing, so unchanged
				// counts cause no repeated notifications.
				if(msg != null && msg.data != null && "success".equals(msg.res) && (msg.data.q_num != MsgNum.getqnum(mDsShareUtils) || msg.data.v_num != MsgNum.getvnum(mDsShareUtils))){
					MsgNum.setnum(mDsShareUtils, msg.data.q_num, msg.data.v_num);
					MsgNum.notifyNum(StatisticService.this);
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
		}
		);
	}
}
