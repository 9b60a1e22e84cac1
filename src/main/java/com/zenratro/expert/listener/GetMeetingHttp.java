/*
 * Polls the server every second for which user holds the meeting microphone, and wraps the other
 * meeting HTTP calls and a websocket, sending every result to one SWMeeting listener. starthttp
 * stores the context, meeting id, user info and HTTP client in shared fields, then posts the
 * singleton to a Handler. run calls pullMay and re-posts itself after 1000 ms until stophttp
 * clears isstart. Each request kind has its own boolean guard, so at most one request of that kind
 * is in flight at a time. Responses are read as JSON and count as accepted when res equals
 * "success"; failures log through FileUtils.writeF and usually show a Toast. starthttp must run
 * before the other request methods, because mDsHttpUtils and mDsShareUtils are assigned only
 * there.
 */
package com.zenratro.expert.listener;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.zenratro.expert.data.SourceExpert;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.data.VoiceAnswer;
import com.zenratro.expert.utils.DSDeviceUtil;
import com.zenratro.expert.utils.DsLogUtil;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.FileUtils;
import com.zenratro.expert.websocket.WebSocketConnection;
import com.zenratro.expert.websocket.WebSocketConnectionHandler;
import com.zenratro.expert.websocket.WebSocketException;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single shared instance acts both as the polling Runnable and as the client for all meeting
 * requests.
 */
public class GetMeetingHttp  implements Runnable{

	/**
	 * Reset to 0 by starthttp and not written anywhere else here; pullMay passes the parsed uid
	 * straight to the listener instead of storing it.
	 */
	public int uid;
	/**
	 * The no-argument Handler binds to the looper of the thread that first builds the singleton,
	 * so the polling loop in run executes on that thread.
	 */
	private Handler mhandler = new Handler();
	/**
	 * Created lazily by getInstance and never replaced afterwards.
	 */
	private static GetMeetingHttp mGetMeetingCallback;
	/**
	 * Every response callback dereferences this listener, so setSWMeetingCallback has to be called
	 * before any response arrives.
	 */
	private SWMeeting mSWMeeting;
	private static DsShareUtils mDsShareUtils;
	/**
	 * Supplies the sesstoken header. Most request methods reload it from shared preferences, so a
	 * token that changes after starthttp is still picked up; pullMay and pushMay use the copy
	 * loaded at start.
	 */
	private static UserInfo mUserInfo;
	private static Context mContext;
	

	private static HttpUtils mDsHttpUtils;
	/**
	 * Meeting id from starthttp, sent as the "mid" body parameter by pullMay and pushMay. The
	 * other methods take their id as an argument.
	 */
	private String mClassId2;

	/**
	 * Each isRunning flag blocks a second request of its kind until the current one succeeds or
	 * fails. The first three are raised before send; the rest are raised in onStart.
	 */
	private boolean isRunningState = false;
	private boolean isRunningStatePush = false;
	private boolean isRunningFinishOrStart = false;
	/**
	 * Set by starthttp and cleared by stophttp. It blocks a repeat start and decides whether run
	 * schedules another poll.
	 */
	private boolean isstart;
	/**
	 * When true, the websocket onClose handler in connect skips its reconnect attempt.
	 */
	private boolean isWscDestory;
	private boolean isRunningStartState;
	private boolean isRunningrushMic;
	private boolean isRunningSenduestion;
	private boolean isRunningselectQuestion;
	private boolean isRunningselectImage;
	private boolean isRunningselectVideo;

	/**
	 * Receiver of every decoded result. The poll, mic, start/stop, question, image and video
	 * requests each report through their own method here.
	 */
	public interface SWMeeting { 
		void SWMeetingCallback(int uid);
		void pushFail();
		void giveMicBackForQiniuStreamingSuc();
		void giveMicBackBeforePlayTheVideo();
		void giveMicBackBeforeContiniu();
		void dealStartOrFinish( boolean isStart,ResponseInfo<String> responseInfo);
		void dealSocket(String result);
		void dealStartOrFinishState(ResponseInfo<String> responseInfo);
		void getMicFail();
		void dealRushMicSuccess(String uid);
		void dealSelectQuestion(VoiceAnswer mVoiceAnswer);
		void sendQuestionSuccess();
		void dealSelectImage(SourceExpert mSourceExpert);
		void dealVideo(String mClassId2,boolean isStart,SourceExpert mSourceExpert,String stime, String etime);
	}

	private GetMeetingHttp() {
	}

	/**
	 * Creates the instance on the first call and returns that same object on every call after it.
	 */
	public static GetMeetingHttp getInstance() {
        if (mGetMeetingCallback == null) {
        	mGetMeetingCallback = new GetMeetingHttp();
        }

        return mGetMeetingCallback;
    }
	
    public void setSWMeetingCallback(SWMeeting mSWMeeting) {
        this.mSWMeeting = mSWMeeting;
    }

	/**
	 * Only the first call after construction or stophttp takes effect. For example,
	 * starthttp(ctx,"A") followed by starthttp(ctx,"B") keeps polling meeting "A" until stophttp
	 * is called.
	 */
	public void starthttp(Context context,String id) {

		if( !isstart){
			FileUtils.writeF("GetMeetingHttp---starthttp---！","shengwang");
			uid =0;
			this.isstart = true;
			mContext = context;
			mClassId2 =id;
			mDsShareUtils = new DsShareUtils(mContext);
			mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
			// xUtils reads the int argument as the connection timeout in milliseconds, so here it
			// equals the 1000 ms polling interval.
			mDsHttpUtils = new HttpUtils(1000);
			
			// Queues the first run at once; from then on run reschedules itself.
			mhandler.post(this);
		}
		
	}

	@Override
	public void run() {
		// Checking isstart here also stops a run that was already dequeued when stophttp executed,
		// since that run will not post itself again.
		if (isstart) {
			pullMay();
			mhandler.postDelayed(this, 1000);
		}
	}

	public void stophttp() {
		isstart = false;
		// Removes the pending delayed run. Together with clearing isstart, this ends the loop;
		// requests already sent still deliver their callbacks.
		mhandler.removeCallbacks(this); 
	}

//	POST
//	url - /meeting/get_microphone 
//	请求参数 mid:String
//	返回值 res:String 返回值状态
//	msg:String 消息
//	data:Object 返回信息
//	uid:Number 用户id
	public void pullMay() {
		// While a get_microphone request is unanswered, each 1 s tick skips sending. A response
		// that takes 2.5 s therefore causes about two ticks to be skipped, not stacked requests.
		if (!isRunningState) {
			isRunningState = true;

			RequestParams rp = new RequestParams();
			// Without stored user info, the request goes out with no sesstoken header.
			if (mUserInfo != null) {
				rp.addHeader("sesstoken", mUserInfo.sesstoken);
			}
			rp.addBodyParameter("mid", mClassId2);
			mDsHttpUtils.send(HttpRequest.HttpMethod.POST, "https://api.example/meeting/get_microphone", rp,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException httpException, String msg) {
							// Clearing the guard on failure lets the next tick try again; the
							// listener hears nothing about the failure.
							isRunningState = false;
							FileUtils.writeF("pullMay---onFailure---获取麦失败！"+msg,"shengwang");
						}
						
						@Override
						public void onStart() {
							super.onStart();
						}
						
						@Override
						public void onLoading(long total, long current, boolean isUploading) {
							super.onLoading(total, current, isUploading);
						}
						
						@Override
						public void onCancelled() {
							super.onCancelled();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							isRunningState = false;
							try {
								JSONObject object = new JSONObject(responseInfo.result.toString());
								String res = object.optString("res");
								String msg = object.optString("msg");
								JSONObject data = object.optJSONObject("data");
								// A missing "data" object gives 0. For example,
								// {"res":"success","data":{"uid":42}} calls SWMeetingCallback(42),
								// while {"res":"success"} calls SWMeetingCallback(0).
								int id = data != null ? data.optInt("uid") : 0;
								FileUtils.writeF("pullMay---onSuccess---"+id,"shengwang");
								// Any other res value is only logged, so the listener keeps its
								// last known holder.
								if (res.equals("success")) {
									mSWMeeting.SWMeetingCallback(id);
								} else {
									FileUtils.writeF("pullMay---onSuccess--fail---"+msg,"shengwang");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							
						}

					});
		}
	}
	
	/**
	 * Asks the server to give the microphone to uid2. The three booleans choose which follow-up
	 * callbacks fire once the server accepts.
	 */
	public void pushMay(String uid2, final boolean isStartQiniuStreaming, final boolean isNeedGiveBacMicBeforePlayVideo,final boolean isNeedGiveBacMicBeforePlayVideoContinue) {
		if (!isRunningStatePush) {
			isRunningStatePush = true;

			RequestParams rp = new RequestParams();
			if (mUserInfo != null) {
				rp.addHeader("sesstoken", mUserInfo.sesstoken);
			}
			rp.addBodyParameter("mid", mClassId2);
			rp.addBodyParameter("uid", uid2);
			mDsHttpUtils.send(HttpRequest.HttpMethod.POST, "https://api.example/meeting/set_microphone", rp,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException httpException, String msg) {
							isRunningStatePush = false;
							// On transport failure, pushFail and a Toast both fire. A non-success
							// res further down only shows the Toast and does not call pushFail.
							mSWMeeting.pushFail();
							Toast.makeText(mContext, "指麦失败！", Toast.LENGTH_LONG).show();
							FileUtils.writeF("onFailure-pushMay--指麦失败！"+msg,"shengwang");
						}
						
						@Override
						public void onStart() {
							super.onStart();
						}
						
						@Override
						public void onLoading(long total, long current, boolean isUploading) {
							super.onLoading(total, current, isUploading);
						}
						
						@Override
						public void onCancelled() {
							super.onCancelled();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							isRunningStatePush = false;
							try {
								JSONObject object = new JSONObject(responseInfo.result.toString());
								String res = object.optString("res");
								String msg = object.optString("msg");
								FileUtils.writeF("onSuccess--pushMay--responseInfo--"+ responseInfo.result,"shengwang");
								if (res.equals("success")) {
									// This callback is independent of the two below, and those two
									// exclude each other with the play-video flag taking priority.
									// For example, (true,true,true) calls
									// giveMicBackForQiniuStreamingSuc and then
									// giveMicBackBeforePlayTheVideo, never
									// giveMicBackBeforeContiniu.
									if(isStartQiniuStreaming){
										mSWMeeting.giveMicBackForQiniuStreamingSuc();
									}
									if(isNeedGiveBacMicBeforePlayVideo){
										mSWMeeting.giveMicBackBeforePlayTheVideo();
									}else if(isNeedGiveBacMicBeforePlayVideoContinue){
										mSWMeeting.giveMicBackBeforeContiniu();
									}
									
								} else {
									FileUtils.writeF("onSuccess--pushMay-指麦失败！","shengwang");
									Toast.makeText(mContext, "指麦失败！", Toast.LENGTH_LONG).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					});
		}
	}

	// GET
	// url - /meeting/start2/:vid 或 /meeting/stop2/:vid
	// 请求参数 无
	public void start0rFinish(final boolean isStart,String vid) {
		// Starts or stops the meeting identified by vid; isStart picks the stop2 or start2 path.
		if (!isRunningFinishOrStart) {
			isRunningFinishOrStart = true;
			RequestParams rp = new RequestParams();
			// Reloads user info from shared preferences on each call, so the header carries the
			// most recently saved token.
			mUserInfo = mDsShareUtils.getEntryForShare("Userinfo",
					UserInfo.class);
			if (mUserInfo != null) {
				rp.addHeader("sesstoken", mUserInfo.sesstoken);
			}
			String url ;
			if(isStart){
				url = "https://api.example/meeting/start2/"+vid;
			}else{
				url = "https://api.example/meeting/stop2/"+vid;
			}
			mDsHttpUtils.send(HttpRequest.HttpMethod.GET, url, rp,
					new RequestCallBack<String>() {

						@Override
						public void onStart() {
							// Setting the guard again has no effect, because it was already raised
							// before send.
							isRunningFinishOrStart = true;
							super.onStart();
						}

						@Override
						public void onLoading(long total, long current, boolean isUploading) {
							super.onLoading(total, current, isUploading);
						}

						@Override
						public void onCancelled() {
							super.onCancelled();
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							DsLogUtil.e("start0rFinish", "msg--"+msg) ;
							isRunningFinishOrStart = false;
							if(isStart){
								FileUtils.writeF("---start0rFinish----onFailure----isStart---true---","shengwang");

							}else{
								FileUtils.writeF("---start0rFinish----onFailure----isStart---false---","shengwang");

							}
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							isRunningFinishOrStart = false;
							
							// The raw response goes to the listener with no check of res here, so
							// a server-side refusal also reaches dealStartOrFinish.
							mSWMeeting.dealStartOrFinish( isStart, responseInfo);
						}

					});
		}
	}
	
	// GET
	// url - /meeting/countdown/:classId
	// 请求参数 无
	public void getState(String classId) {
		// Fetches the countdown state for classId. The guard is raised only in onStart, so it
		// blocks calls made after the request has begun, not calls made before that.
		if (!isRunningStartState) {
			RequestParams rp = new RequestParams();
			mUserInfo = mDsShareUtils.getEntryForShare("Userinfo",
					UserInfo.class);
			if (mUserInfo != null) {
				rp.addHeader("sesstoken", mUserInfo.sesstoken);
			}
			mDsHttpUtils.send(HttpRequest.HttpMethod.GET, "https://api.example/meeting/countdown/"+classId, rp, new RequestCallBack<String>() {

						@Override
						public void onStart() {
							isRunningStartState = true;
							super.onStart();
						}

						@Override
						public void onLoading(long total, long current, boolean isUploading) {
							super.onLoading(total, current, isUploading);
						}

						@Override
						public void onCancelled() {
							super.onCancelled();
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							isRunningStartState = false;
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							isRunningStartState = false;
							// As with start0rFinish, the body is passed on unparsed for the
							// listener to read.
							mSWMeeting.dealStartOrFinishState(responseInfo);
							
						}

					});
		}
	}
	
	/**
	 * Callers set this to true before tearing down the socket so that the resulting onClose does
	 * not reconnect; connect resets it to false.
	 */
	public void setisWscDestory(boolean b){
		isWscDestory=b;
		
	}
	
	/**
	 * Reuses the given connection object: an open connection is disconnected first, then
	 * reconnected to the meeting channel for vid. A null wsc does nothing.
	 */
	public void connect(final WebSocketConnection wsc,String vid) {
		isWscDestory=false;
		 if (wsc != null) {
	            try {
	                if (wsc.isConnected()) {
	                    wsc.disconnect();
	                }

	                wsc.connect("ws://ws.example/meeting/"+vid,
							
							new WebSocketConnectionHandler() {
						
						@Override
						public void onBinaryMessage(byte[] payload) {
							DsLogUtil.e("socket", "---onBinaryMessage---"+payload) ;
						}
						
						@Override
						public void onClose(int code, String reason) {
							// reconnect unless the socket was deliberately destroyed
							if(DSDeviceUtil.isNetworkAvailable(mContext) && !isWscDestory){
								// Reconnection happens only while the network is up and the socket
								// was not marked destroyed. A close while offline is not retried
								// from here.
								wsc.reconnect();
								FileUtils.writeF("----onClose--wsc.reconnect();---","shengwang");

							}
						}
						
						@Override
						public void onOpen() {
							DsLogUtil.e("socket", "---onOpen---") ;
						}
						
						@Override
						public void onRawTextMessage(byte[] payload) {
							
						}
						
						@Override
						public void onTextMessage(String payload) {
						// Every text frame goes to the listener unparsed; binary frames are only
						// logged, and raw text frames are ignored.
						mSWMeeting.dealSocket(payload);	
						}
					});
	            } catch (WebSocketException e) {
	            	// A failed connect is only printed: no callback fires and no retry is
	            	// scheduled.
	            	e.printStackTrace();
	            }
	        }
	}
	
	//POST
	//url - /meeting/mic/rush/:mid
	//请求参数  speaker:String 用户id
	//返回值 res:String 返回值状态
	//msg:String 消息
	public void rushMic(String mid,final String uid) {
		// Asks to take the microphone of meeting mid for uid, sent as the "speaker" body field.
		if(!isRunningrushMic){
			RequestParams rp = new RequestParams();
			mUserInfo = mDsShareUtils.getEntryForShare("Userinfo",
					UserInfo.class);
			if (mUserInfo != null) {
				rp.addHeader("sesstoken", mUserInfo.sesstoken);
			}
			rp.addBodyParameter("speaker", uid);
			mDsHttpUtils.send(HttpRequest.HttpMethod.POST, "https://api.example/meeting/mic/rush/" + mid, rp, new RequestCallBack<String>() {
						
						@Override
						public void onStart() {
							isRunningrushMic= true;
							super.onStart();
						}

						@Override
						public void onLoading(long total, long current, boolean isUploading) {
							super.onLoading(total, current, isUploading);
						}

						@Override
						public void onCancelled() {
							super.onCancelled();
						}
						
						@Override
						public void onFailure(HttpException httpException, String msg) {
							isRunningrushMic= false;
							// getMicFail fires on transport failure, and also on a non-success res
							// in onSuccess, so the listener hears about both kinds of refusal.
							mSWMeeting.getMicFail();
							Toast.makeText(mContext, "抢麦失败！", Toast.LENGTH_SHORT).show();;
              FileUtils.writeF("rushMic---onFailure--fail-抢麦克风----"+uid+"----"+msg,"shengwang");
						}
						
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							isRunningrushMic= false;
							try {
								JSONObject object = new JSONObject(responseInfo.result.toString());
								String res = object.optString("res");
								String msg = object.optString("msg");
								if(res.equals("success")){
                  FileUtils.writeF("rushMic---onSuccess--抢麦克风---"+uid,"shengwang");
									// Reports the uid passed in by the caller, not one read from
									// the response.
									mSWMeeting.dealRushMicSuccess(uid);
								}else{
                  FileUtils.writeF("rushMic---onSuccess--fail---"+msg,"shengwang");
									Toast.makeText(mContext, "抢麦失败！", Toast.LENGTH_SHORT).show();;
									mSWMeeting.getMicFail();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
						}
					});
		}
		
	}
	
	
	//POST
	//url - /meeting/que/select/:mid
	//请求参数 qid:String 问题id
	public void selectQuestion(String cid,VoiceAnswer mVoiceAnswer) {
		// Marks mVoiceAnswer's question as selected in meeting cid. mVoiceAnswer is dereferenced
		// at once, so it must not be null.
		if(!isRunningselectQuestion){
			RequestParams rp = new RequestParams();
			mUserInfo = mDsShareUtils.getEntryForShare("Userinfo",
					UserInfo.class);
			if (mUserInfo != null) {
				rp.addHeader("sesstoken", mUserInfo.sesstoken);
			}
			rp.addBodyParameter("qid", mVoiceAnswer.qid);
			mDsHttpUtils.send(HttpRequest.HttpMethod.POST, "https://api.example/meeting/que/select/" + cid, rp, new RequestCallBack<String>() {
						
						@Override
						public void onStart() {
							isRunningselectQuestion= true;
							
							super.onStart();
						}

						@Override
						public void onLoading(long total, long current, boolean isUploading) {
							super.onLoading(total, current, isUploading);
						}

						@Override
						public void onCancelled() {
							super.onCancelled();
						}
						
						@Override
						public void onFailure(HttpException httpException, String msg) {
							isRunningselectQuestion= false;
							Toast.makeText(mContext, "选中问题失败！", Toast.LENGTH_SHORT).show();
              FileUtils.writeF("selectQuestion---onFailure--fail---"+msg,"shengwang");
						}
						
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// The response is not read, and no listener method is called here on
							// success; only the guard is cleared.
							isRunningselectQuestion= false;
						}
					});
		}
		
	}
	
	
	//POST
	//url - /meeting/que/send/:mid
	//请求参数 content:String 问题内容
	//返回值 res:String 返回值状态
	//msg:String 消息
	public void sendQuestion(String cid,final String question) {
		
		// Posts question as the "content" of a new question in meeting cid, and reports only
		// server-accepted sends to the listener.
		if(!isRunningSenduestion){
			RequestParams rp = new RequestParams();
			mUserInfo = mDsShareUtils.getEntryForShare("Userinfo",
					UserInfo.class);
			if (mUserInfo != null) {
				rp.addHeader("sesstoken", mUserInfo.sesstoken);
			}
			rp.addBodyParameter("content", question);
			mDsHttpUtils.send(HttpRequest.HttpMethod.POST, "https://api.example/meeting/que/send/" + cid, rp, new RequestCallBack<String>() {
						
						@Override
						public void onStart() {
							isRunningSenduestion= true;
							
							super.onStart();
						}

						@Override
						public void onLoading(long total, long current, boolean isUploading) {
							super.onLoading(total, current, isUploading);
						}

						@Override
						public void onCancelled() {
							super.onCancelled();
						}
						
						@Override
						public void onFailure(HttpException httpException, String msg) {
							isRunningSenduestion= false;
							Toast.makeText(mContext, "发送失败！", Toast.LENGTH_SHORT).show();
              FileUtils.writeF("sendQuestion---onFailure--fail---"+msg,"shengwang");
						}
						
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							isRunningSenduestion= false;
							try {
								JSONObject object = new JSONObject(responseInfo.result.toString());
								String res = object.optString("res");
								String msg = object.optString("msg");
								// On success, the listener is told before the log line is written.
								if(res.equals("success")){
									mSWMeeting.sendQuestionSuccess();
                  FileUtils.writeF("sendQuestion---onSuccess---"+question,"shengwang");
								}else{
                  FileUtils.writeF("sendQuestion---onSuccess--fail---"+msg,"shengwang");
									Toast.makeText(mContext, "发送失败！", Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
						}
					});
		}
		
	}
	
	
	//POST
	//url - /meeting/image/select/:mid
	//请求参数 sid:String 图片id
	//返回值 res:String 返回值状态
	//msg:String 消息
	public void selectImage(String cid,final  SourceExpert mSourceExpert) {
		// Selects the image mSourceExpert.sid in meeting cid. On success, the same SourceExpert
		// object is handed back through dealSelectImage.
		if(!isRunningselectImage){
			RequestParams rp = new RequestParams();
			mUserInfo = mDsShareUtils.getEntryForShare("Userinfo",
					UserInfo.class);
			if (mUserInfo != null) {
				rp.addHeader("sesstoken", mUserInfo.sesstoken);
			}
			rp.addBodyParameter("sid", mSourceExpert.sid);
			mDsHttpUtils.send(HttpRequest.HttpMethod.POST, "https://api.example/meeting/image/select/" + cid, rp, new RequestCallBack<String>() {
						
						@Override
						public void onStart() {
							isRunningselectImage= true;
							
							super.onStart();
						}

						@Override
						public void onLoading(long total, long current, boolean isUploading) {
							super.onLoading(total, current, isUploading);
						}

						@Override
						public void onCancelled() {
							super.onCancelled();
						}
						
						@Override
						public void onFailure(HttpException httpException, String msg) {
							isRunningselectImage= false;
							Toast.makeText(mContext, "选中图片失败！", Toast.LENGTH_SHORT).show();
              FileUtils.writeF("selectImage---onFailure--fail---"+msg,"voiceclass");
						}
						
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							isRunningselectImage= false;
							try {
								JSONObject object = new JSONObject(responseInfo.result.toString());
								String res = object.optString("res");
								String msg = object.optString("msg");
								if(res.equals("success")){
                  FileUtils.writeF("selectImage---onSuccess---"+mSourceExpert.sid,"voiceclass");
									mSWMeeting.dealSelectImage(mSourceExpert);
								}else{
                  FileUtils.writeF("selectImage---onSuccess--fail---"+msg,"voiceclass");
									Toast.makeText(mContext, "选中图片失败！", Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
						}
					});
		}
		
	}
	
	
	//POST
	//url - /meeting/video/select/:mid
	//请求参数 sid:String 视频id, stime:String, endtime:String
	//返回值 res:String 返回值状态
	//msg:String 消息
	public void selectVideo(String cid,final boolean isStart,final SourceExpert mSourceExpert,final String stime, final String etime) {
		// Starts or ends the video mSourceExpert.sid in meeting cid. The stime and etime values
		// are sent as "stime" and "endtime".
		if(!isRunningselectVideo ){
			RequestParams rp = new RequestParams();
			mUserInfo = mDsShareUtils.getEntryForShare("Userinfo",
					UserInfo.class);
			if (mUserInfo != null) {
				rp.addHeader("sesstoken", mUserInfo.sesstoken);
			}
			rp.addBodyParameter("sid", mSourceExpert.sid);
			rp.addBodyParameter("stime", stime);
			rp.addBodyParameter("endtime", etime);
			// This local hides the field of the same name, so dealVideo receives this call's cid
			// rather than the id stored by starthttp.
			final String mClassId2 = cid;
			mDsHttpUtils.send(HttpRequest.HttpMethod.POST, "https://api.example/meeting/video/select/" + cid, rp, new RequestCallBack<String>() {
						
						@Override
						public void onStart() {
							isRunningselectVideo= true;
							
							super.onStart();
						}

						@Override
						public void onLoading(long total, long current, boolean isUploading) {
							super.onLoading(total, current, isUploading);
						}

						@Override
						public void onCancelled() {
							super.onCancelled();
						}
						
						@Override
						public void onFailure(HttpException httpException, String msg) {
							isRunningselectVideo= false;
							if(isStart){
								Toast.makeText(mContext, "视频开始失败！", Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(mContext, "视频结束失败！", Toast.LENGTH_SHORT).show();
							}
              FileUtils.writeF("selectVideo---onFailure--fail---"+msg,"voiceclass");
						}
						
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							isRunningselectVideo= false;
							try {
								JSONObject object = new JSONObject(responseInfo.result.toString());
								String res = object.optString("res");
								String msg = object.optString("msg");
								if(res.equals("success")){
									
									// Both branches make the same dealVideo call; isStart changes
									// only the log text, and the listener reads it from its own
									// argument.
									if(isStart){
                    FileUtils.writeF("selectVideo------isStart---true---"+mSourceExpert.sid,"voiceclass");
										mSWMeeting.dealVideo(mClassId2, isStart, mSourceExpert,stime,etime);
									}else{
                    FileUtils.writeF("selectVideo------isStart---false---"+mSourceExpert.sid,"voiceclass");
										mSWMeeting.dealVideo(mClassId2,isStart, mSourceExpert,stime,etime);
									}
									
								}else{
									// A refusal by the server shows the same start- or
									// end-specific Toast as a transport failure, but, unlike
									// rushMic, calls no listener method.
									if(isStart){
										Toast.makeText(mContext, "视频开始失败！", Toast.LENGTH_SHORT).show();
									}else{
										Toast.makeText(mContext, "视频结束失败！", Toast.LENGTH_SHORT).show();
									}
                  FileUtils.writeF("selectVideo---onSuccess--fail---"+msg,"voiceclass");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
						}
					});
		}
		
	}
	


}
