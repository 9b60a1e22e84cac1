/*
 * Posts a choice of question, image or video for a voice class to a remote API and passes
 * confirmed choices to a registered callback. One lazily created instance holds the callback,
 * while static fields hold the context, preference store and HTTP client. setSWMeetingCallback
 * must run before selectQuestion or selectVideo, because both use the store and client without
 * checking for null. Each select method reads the stored user info to add a session-token header
 * and posts an id to a URL that ends in the class id. When the "res" field is "success" it calls
 * the matching callback method; any other result shows a toast and, except on a JSON parse error,
 * writes a line to the "voiceclass" log.
 */
package com.zenratro.expert.listener;

import android.content.Context;
import android.widget.Toast;

import com.zenratro.expert.data.SourceExpert;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.data.VoiceAnswer;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.FileUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends voice-class selection requests: selecting a question / image / video.
 */
public class GetClassHttp {

	/**
	 * Created on the first getInstance call and returned by every later call.
	 */
	private static GetClassHttp mGetMeetingCallback = null;
	/**
	 * Receives only confirmed selections; each setSWMeetingCallback call replaces it.
	 */
	private VoiceClassCallback mSWMeeting;
	/**
	 * Shared by all three select methods, which look up "Userinfo" in it before each request.
	 */
	private static DsShareUtils mDsShareUtils;
	/**
	 * Declared as HttpUtils but assigned a DsHttpUtils built from the context.
	 */
	private static HttpUtils mDsHttpUtils;
	/**
	 * Overwritten before every request, so the header always uses the most recently stored session
	 * token.
	 */
	private static UserInfo mUserInfo;
	private static Context mContext;
	/**
	 * One flag per request kind, so a pending image request does not block a question or video
	 * request.
	 */
	private boolean isRunningselectQuestion;
	private boolean isRunningselectImage;
	private boolean isRunningselectVideo;

	private GetClassHttp() {
		super();
	}

	public static GetClassHttp getInstance() {
		if (mGetMeetingCallback == null) {
			mGetMeetingCallback = new GetClassHttp();
		}
		return mGetMeetingCallback;
	}

	/**
	 * Each call replaces the context and callback and builds a new store and client, so the most
	 * recent caller's context is used for toasts and storage.
	 */
	public void setSWMeetingCallback(Context mContext, VoiceClassCallback voice) {
		this.mSWMeeting = voice;
		GetClassHttp.mContext = mContext;
		mDsShareUtils = new DsShareUtils(mContext);
		mDsHttpUtils = new DsHttpUtils(mContext);
	}

	public interface VoiceClassCallback {
		void dealSelectQuestion(VoiceAnswer voiceAnswer);

		void dealSelectImage(SourceExpert mSourceExpert2);

		/**
		 * Receives exactly the class id, start flag, source and times that were passed to
		 * selectVideo.
		 */
		void dealVideo(String mClassId2, boolean isStart,
				SourceExpert mSourceExpert2, String stime, String etime);

	}

	// 选中提问
	public void selectQuestion(final String mClassId2,
			final VoiceAnswer mVoiceAnswer) {
		// A call is dropped while this flag is set; the flag is set in onStart and cleared in
		// onFailure and onSuccess.
		if (!isRunningselectQuestion) {
			RequestParams params = new RequestParams();
			// If no user info is stored, the request is still sent, just without the sesstoken
			// header.
			mUserInfo = mDsShareUtils.getEntryForShare("Userinfo",
					UserInfo.class);
			if (mUserInfo != null) {
				params.addHeader("sesstoken", mUserInfo.sesstoken);
			}
			params.addBodyParameter("qid", mVoiceAnswer.qid);
			mDsHttpUtils.send(HttpRequest.HttpMethod.POST,
					"http://api.example/voice/que/select/"
							+ mClassId2, params,
					new RequestCallBack<String>() {
						@Override
						public void onStart() {
							// Set here rather than before send, so the guard takes effect only
							// once the request has started.
							isRunningselectQuestion = true;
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

						@Override
						public void onFailure(HttpException httpException,
								String msg) {
							// Clearing the flag lets the next selectQuestion call send again after
							// a transport failure.
							isRunningselectQuestion = false;
							Toast.makeText(mContext, "选中问题失败！",
									Toast.LENGTH_SHORT).show();
							FileUtils.writeF(
									"selectQuestion---onFailure--fail---" + msg,
									"voiceclass");
						}

						@Override
						public void onSuccess(ResponseInfo<String> ret) {
							isRunningselectQuestion = false;
							try {
								// A body that is not a JSON object throws JSONException, which
								// only shows the toast and writes nothing to the log.
								JSONObject jo = new JSONObject(ret.result
										.toString());
								// optString returns an empty string when "res" is absent, so a
								// missing field counts as a failure.
								String status = jo.optString("res");
								String msg = jo.optString("msg");
								if (status.equals("success")) {
									FileUtils.writeF("selectQuestion---onSuccess---"
											+ mVoiceAnswer.qid,
											"voiceclass");
									// The callback gets the same VoiceAnswer object that was
									// passed in, not data from the response.
									mSWMeeting.dealSelectQuestion(mVoiceAnswer);
								} else {
									FileUtils.writeF(
											"selectQuestion---onSuccess--fail---"
													+ msg, "voiceclass");
									Toast.makeText(mContext, "选中问题失败！",
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(mContext, "选中问题失败！",
										Toast.LENGTH_SHORT).show();
							}
						}
					});
		}
	}

	// 选中图片
	public void selectImage(final String mClassId2,
			final SourceExpert mSourceExpert) {
		if (!isRunningselectImage) {
			RequestParams params = new RequestParams();
			// Only this method rebuilds the store when it is null, using whatever context was last
			// stored.
			if (mDsShareUtils == null) {
				mDsShareUtils = new DsShareUtils(mContext);
			}
			mUserInfo = mDsShareUtils.getEntryForShare("Userinfo",
					UserInfo.class);
			if (mUserInfo != null) {
				params.addHeader("sesstoken", mUserInfo.sesstoken);
			}
			// The image is identified to the server only by its sid; the class id travels in the
			// URL path.
			params.addBodyParameter("sid", mSourceExpert.sid);
			mDsHttpUtils.send(HttpRequest.HttpMethod.POST,
					"http://api.example/voice/image/select/" + mClassId2,
					params, new RequestCallBack<String>() {
						@Override
						public void onStart() {
							isRunningselectImage = true;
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

						@Override
						public void onFailure(HttpException httpException,
								String msg) {
							isRunningselectImage = false;
							Toast.makeText(mContext, "选中图片失败！",
									Toast.LENGTH_SHORT).show();
							FileUtils.writeF(
									"selectImage---onFailure--fail---" + msg,
									"voiceclass");
						}

						@Override
						public void onSuccess(ResponseInfo<String> ret) {
							// Cleared before parsing, so a parse error still allows a retry.
							isRunningselectImage = false;
							try {
								JSONObject jo = new JSONObject(ret.result
										.toString());
								String status = jo.optString("res");
								String msg = jo.optString("msg");
								if (status.equals("success")) {
									FileUtils.writeF("selectImage---onSuccess---"
											+ mSourceExpert.sid,
											"voiceclass");
									mSWMeeting.dealSelectImage(mSourceExpert);
								} else {
									FileUtils.writeF(
											"selectImage---onSuccess--fail---"
													+ msg, "voiceclass");
									Toast.makeText(mContext, "选中图片失败！",
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(mContext, "选中图片失败！",
										Toast.LENGTH_SHORT).show();
							}
						}
					});
		}
	}

	// 选中视频
	public void selectVideo(final String mClassId2, final boolean isStart,
			final SourceExpert mSourceExpert, final String stime,
			final String etime) {
		if (!isRunningselectVideo) {
			RequestParams params = new RequestParams();
			mUserInfo = mDsShareUtils.getEntryForShare("Userinfo",
					UserInfo.class);
			if (mUserInfo != null) {
				params.addHeader("sesstoken", mUserInfo.sesstoken);
			}
			// The video request also carries the start and end times; etime is sent under the name
			// "endtime".
			params.addBodyParameter("sid", mSourceExpert.sid);
			params.addBodyParameter("stime", stime);
			params.addBodyParameter("endtime", etime);
			mDsHttpUtils.send(HttpRequest.HttpMethod.POST,
					"http://api.example/voice/video/select/" + mClassId2,
					params, new RequestCallBack<String>() {
						@Override
						public void onStart() {
							isRunningselectVideo = true;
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

						@Override
						public void onFailure(HttpException httpException,
								String msg) {
							isRunningselectVideo = false;
							// isStart decides whether the toast reports a failed start or a failed
							// end.
							if (isStart) {
								Toast.makeText(mContext, "视频开始失败！",
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(mContext, "视频结束失败！",
										Toast.LENGTH_SHORT).show();
							}
							FileUtils.writeF(
									"selectVideo---onFailure--fail---" + msg,
									"voiceclass");
						}

						@Override
						public void onSuccess(ResponseInfo<String> ret) {
							isRunningselectVideo = false;
							try {
								JSONObject jo = new JSONObject(ret.result
										.toString());
								String status = jo.optString("res");
								String msg = jo.optString("msg");
								if (status.equals("success")) {
									// Both branches make the same dealVideo call; only the log
									// text differs. For example, isStart=true with sid "7" logs
									// "selectVideo------isStart---true---7".
									if (isStart) {
										FileUtils.writeF(
												"selectVideo------isStart---true---"
														+ mSourceExpert.sid,
												"voiceclass");
										mSWMeeting.dealVideo(mClassId2,
												isStart, mSourceExpert, stime,
												etime);
									} else {
										FileUtils.writeF(
												"selectVideo------isStart---false---"
														+ mSourceExpert.sid,
												"voiceclass");
										mSWMeeting.dealVideo(mClassId2,
												isStart, mSourceExpert, stime,
												etime);
									}

								} else {
									// A server-side refusal uses the same start/end wording as a
									// transport failure and also logs the server's msg.
									if (isStart) {
										Toast.makeText(mContext, "视频开始失败！",
												Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(mContext, "视频结束失败！",
												Toast.LENGTH_SHORT).show();
									}
									FileUtils.writeF(
											"selectVideo---onSuccess--fail---"
													+ msg, "voiceclass");
								}
							} catch (JSONException e) {
								e.printStackTrace();
								// Uses the same start/end choice in a single expression but skips
								// the log write.
								Toast.makeText(mContext, isStart ? "视频开始失败！"
										: "视频结束失败！", Toast.LENGTH_SHORT).show();
							}
						}
					});
		}
	}

}
