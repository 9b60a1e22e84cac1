/*
 * Fetches an upload token and key from the server as soon as the screen is created, then uploads a
 * fixed local video file to Qiniu under that key. Control runs from getQNToken's success callback
 * into submitShipin. The upload's progress callback moves progressBar, and the shared completion
 * handler either fills the bar or shows a failure toast. The callbacks use mContext and
 * progressBar, so initViews and initData must run before getQNToken, which is the order onCreate
 * keeps.
 */
package com.zenratro.expert.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsLogUtil;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.killer.whale.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadOutlineActivity extends Activity{
	
	private Context mContext;
	private DsHttpUtils mDsHttpUtils;
	private DsShareUtils mDsShareUtils;
	private UserInfo mUserInfo;
	private ProgressBar progressBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload_outline);
		initViews();
		initData();
		registerListener();
		getQNToken();
	}

	private void initViews() {
		progressBar=(ProgressBar) findViewById(R.id.progressBar);
	}

	private void initData() {
		mContext=this;
		mDsShareUtils = new DsShareUtils(mContext);
		mDsHttpUtils = new DsHttpUtils(mContext);
	}

	private void registerListener() {
		
	}
	/**
	 * The handler is shown a result after the upload ends; a null info and a non-OK info both lead
	 * to the same failure toast.
	 */
	private UpCompletionHandler mUpCompletionHandler = new UpCompletionHandler() {
		@Override
		public void complete(String key, ResponseInfo info, JSONObject response) {
			if (info != null && info.isOK()) {
				progressBar.setProgress(100);
			} else {
				Toast.makeText(mContext, "上传视频失败", 3000).show();
			}
		}
	};

	private void submitShipin(String qiniuToken, String qiniu_key) {
		UploadManager uploadManager = new UploadManager();
		String path = "/storage/emulated/0/DCIM/100MEDIA/VIDEO0001.mp4";
		File file = new File(path);
		uploadManager.put(file, qiniu_key,
				qiniuToken, mUpCompletionHandler,
				new UploadOptions(null, null, false,
						new UpProgressHandler() {
							public void progress(String key, double percent) {
								Log.i("qiniu", key + ": " + percent);
								// The percent arrives as a fraction from 0 to 1 and is scaled to
								// the bar's 0 to 100 range, e.g. 0.37 gives 1000*0.37/10 = 37.
								progressBar.setProgress((int)(1000*percent/10));
							}
						}, null));
	}

	private void getQNToken() {
		mDsHttpUtils.send(HttpRequest.HttpMethod.POST, "http://api.example/uploadtoken",
                new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(mContext, "上传视频失败", 3000).show();
					}

					@Override
					public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> response) {
						try {
							// The token response nests its fields: "data" is read as a string and
							// parsed again as its own object.
							JSONObject jsonObject = new JSONObject(response.result.toString());
							String msg = jsonObject.optString("data");
							JSONObject object = new JSONObject(msg);
							// optString returns an empty string for a missing field, so an absent
							// token or key still reaches submitShipin. An absent "data" instead
							// makes the second JSONObject constructor throw, so no upload starts.
							String upload_token = object.optString("upload_token");
							String qiniu_key = object.optString("qiniu_key");
							DsLogUtil.e("info", "==qiniu_key==222="+qiniu_key);
							submitShipin(upload_token, qiniu_key);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
}
