/*
 * Shows a grid of image and video items, one per SourceExpert in the supplied list, and uploads
 * any item that has no server url yet. Binding a row whose url is empty and whose type is "1"
 * starts a chain of three steps: getQNToken POSTs for an upload token and key, submitShipin sends
 * the data to Qiniu through UploadManager, and uploadShipin registers the stored key at
 * AppConstant.getUrl(vid, "/upload"). Each item's type field tracks the upload: "2" while running,
 * "3" once registered, "4" after a failure, and a tap on a failed row's label retries it. Progress
 * and results reach the row's tv_progress through mHandler, and outcomes go to the UpdateRefresh
 * listener, which must be set through setupdateRefresh before any upload ends.
 */
package com.alvatra.open.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenratro.expert.adapter.RecordGridviewAdapter;
import com.zenratro.expert.data.SourceExpert;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.main.AppConstant;
import com.zenratro.expert.utils.BitmapHelp;
import com.zenratro.expert.utils.DSBitmaputils;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsLogUtil;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.ImageTools;
import com.zenratro.expert.utils.JsonUtils;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.expert.utils.photo.Bimp;
import com.zenratro.expert.utils.photo.BitmapCache;
import com.zenratro.expert.view.VideoThumbnail;
import com.zenratro.killer.whale.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频和图片适配器
 */
public class MeetingGroupAdapter extends
		RecyclerView.Adapter<MeetingGroupAdapter.ViewHolder> {
	/**
	 * Id passed to AppConstant.getUrl when a finished Qiniu upload is registered.
	 */
	String vid;
	/**
	 * Stored user read from shared preferences under "Userinfo"; it is read again before each
	 * registration so that its sesstoken and user_id are current.
	 */
	UserInfo mUserInfo;
	/**
	 * Rows held by reference; upload callbacks change these items in place, so the caller's list
	 * sees the new url, sid and type.
	 */
	List<SourceExpert> list;
	Context context;
	BitmapCache cache;
	/**
	 * lastKeyNumber and size stay 0 in this class, so the upload key suffix is position + 1. Row 0 gets
	 * "_1".
	 */
	private int lastKeyNumber = 0;
	private int size = 0;
	private SourceExpert mSource;
	private DsShareUtils mDsShareUtils;
	/**
	 * Copied into each ViewHolder when it is created, so a listener set later does not reach
	 * holders that already exist.
	 */
	private MyItemClickListener mItemClickListener;

	/**
	 * 
	 * @ClassName：MyItemClickListener 内部类
	 * 
	 **/
	public static interface MyItemClickListener {
		public void onItemClick(View view, int postion);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		View view = LayoutInflater.from(context).inflate(
				R.layout.gv_adapter, parent, false);
		// 将创建的View注册点击事件
		ViewHolder viewHolder = new ViewHolder(view, mItemClickListener);
		return viewHolder;
	}

	DsHttpUtils mDsHttpUtils;

	public void setOnItemClickListener(MyItemClickListener listener) {
		this.mItemClickListener = listener;
	}

	/**
	 * Each bind looks up the row's views again, decides how to show the thumbnail, and starts an
	 * upload for rows still marked "1".
	 */
	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {

		holder.iv_video = (VideoThumbnail) holder.itemView
				.findViewById(R.id.iv_video);
		holder.iv_shipin = (ImageView) holder.itemView
				.findViewById(R.id.iv_shipin);
		holder.tv_progress = (TextView) holder.itemView
				.findViewById(R.id.tv_progress);
		final SourceExpert mSourceExpert = list.get(position);
		holder.mSourceExpert = mSourceExpert;
		// tp "2" rows show the iv_shipin overlay; a null or other tp hides it.
		if (!StringUtils.isNullOrEmpty(mSourceExpert.tp)
				&& mSourceExpert.tp.equals("2")) {
			holder.iv_shipin.setVisibility(View.VISIBLE);
		} else {
			holder.iv_shipin.setVisibility(View.GONE);
		}
		// With no local path, the thumbnail comes from the remote url at 200x200: getUrl for tp
		// "1" and getVideoUrl for tp "2"; any other tp leaves the view unchanged.
		if (StringUtils.isNullOrEmpty(mSourceExpert.mImagepath)) {
			if (mSourceExpert.tp.equals("1")) {
				BitmapUtils bitmapUtils = BitmapHelp.getBitmapUtils(context, 2);
				bitmapUtils.display(holder.iv_video, DSBitmaputils.getUrl(
						mSourceExpert.url, 200, 200));
			} else if (mSourceExpert.tp.equals("2")) {
				BitmapUtils bitmapUtils = BitmapHelp.getBitmapUtils(context, 2);
				bitmapUtils.display(holder.iv_video,
						DSBitmaputils.getVideoUrl(mSourceExpert.url, 200, 200));
			}

		} else {
			// With a local path, tp "1" decodes a resized bitmap from the file and tp "2" loads a
			// frame by the numeric videoid; only an IOException is caught and logged.
			try {
				if (mSourceExpert.tp.equals("1")) {
					holder.iv_video.setImageBitmap(Bimp.revitionImageSize(mSourceExpert.mImagepath));

				} else if (mSourceExpert.tp.equals("2")) {
					holder.iv_video.fetchImage(Long.valueOf(mSourceExpert.videoid));
				}
			} catch (IOException e) {
				DsLogUtil.e("error", "eeee--" + e.getMessage());
				e.printStackTrace();
			}

		}
		// An empty url means the item is not on the server yet. Type is set to "2" before the
		// token request, so rebinding the same row does not start a second upload.
		if (StringUtils.isNullOrEmpty(mSourceExpert.url)) {
			holder.tv_progress.setVisibility(View.VISIBLE);
			if (mSourceExpert.type.equals("1")) {
				mSourceExpert.type = "2";
				// Example: position 4 with size 0 and lastKeyNumber 0 gives 5, so the key becomes
				// "<qiniu_key>_5".
				holder.position = (position) + 1 - size + lastKeyNumber;
				DsLogUtil.e("aaa", "position===" + holder.position);
				holder.mSourceExpert = mSourceExpert;
				getQNToken(1, holder, mSourceExpert, holder.position);
			}
		} else {
			holder.tv_progress.setVisibility(View.GONE);

		}
		// Reinstalled on each bind. It retries only items that still lack a url and are marked
		// "4", sets again to "1", and reuses the same key suffix as the first attempt.
		holder.tv_progress.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (StringUtils.isNullOrEmpty(mSourceExpert.url)
						&& !StringUtils.isNullOrEmpty(mSourceExpert.type)
						&& mSourceExpert.type.equals("4")) {
					mSourceExpert.type = "2";
					mSourceExpert.again = "1";
					holder.position = (position) + 1 - size + lastKeyNumber;
					DsLogUtil.e("aaa", "position===" + holder.position);
					holder.mSourceExpert = mSourceExpert;
					getQNToken(1, holder, mSourceExpert, holder.position);
				}
			}
		});
		// For uploaded items this decides the label again: a non-empty isSelect shows it with
		// empty text, otherwise it is hidden.
		if (!StringUtils.isNullOrEmpty(mSourceExpert.isSelect)
				&& !StringUtils.isNullOrEmpty(mSourceExpert.url)) {// 选中直接显示
			holder.tv_progress.setVisibility(View.VISIBLE);
			holder.tv_progress.setText("");
		} else if (!StringUtils.isNullOrEmpty(mSourceExpert.url)
				&& StringUtils.isNullOrEmpty(mSourceExpert.isSelect)) {
			holder.tv_progress.setVisibility(View.GONE);

		}
	}

	@Override
	public int getItemCount() {
		// A null list counts as zero rows.
		return list == null ? 0 : list.size();
	}

	/**
	 * Holds one row's views plus its upload state; callbacks capture the holder, so updates go to
	 * whatever row that holder shows when they arrive.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder implements
			View.OnClickListener {
		private ImageView iv_shipin;
		private VideoThumbnail iv_video;
		private TextView tv_progress;
		private MyItemClickListener myListener;
		/**
		 * Upload key suffix from onBindViewHolder, not the adapter position; clicks use
		 * getAdapterPosition instead.
		 */
		private int position;
		private SourceExpert mSourceExpert;
		/**
		 * Last progress value, written by sendHandler and read by mHandler for message 1.
		 */
		private int percent;

		public ViewHolder(View view, MyItemClickListener myListener) {
			super(view);
			this.myListener = myListener;
			// 将全局的监听赋值给接口
			view.setOnClickListener(this);
		}

		@Override
		public String toString() {
			return "ViewHolder [iv_shipin=" + iv_shipin + ", iv_video="
					+ iv_video + ", tv_progress=" + tv_progress + ", position="
					+ position + ", mSourceExpert=" + mSourceExpert.toString()
					+ ", percent=" + percent + "]";
		}

		@Override
		public void onClick(View v) {
			// 将点击事件回调给监听器
			if (myListener != null) {
				// getAdapterPosition reports the row's position at click time, and
				// RecyclerView.NO_POSITION (-1) if it has none.
				myListener.onItemClick(v, getAdapterPosition());
			}
		}

	}

	public MeetingGroupAdapter(Context _context, List<SourceExpert> _wechats,
			String vid) {
		super();

		this.list = _wechats;
		this.context = _context;
		mDsShareUtils = new DsShareUtils(context);
		mDsHttpUtils = new DsHttpUtils(context);
		this.vid = vid;
		// Reads the stored user once at construction; uploadShipin and the completion handlers
		// read it again.
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
	}

	/**
	 * POSTs with no body for an upload token. The reply's "data" field is a JSON string that is
	 * parsed a second time for upload_token and qiniu_key. The key gets "_" + position, plus
	 * ".mp4" for tp "2": key "k", position 3, tp "2" gives "k_3.mp4". Errors mark the item "4" and
	 * report false.
	 */
	private void getQNToken(final int type, final ViewHolder mViewHolder,
			final SourceExpert mSourceExpert, final int position) {
		mDsHttpUtils.send(HttpRequest.HttpMethod.POST,
				"http://apidev.kidsapp.example/uploadtoken",
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String errorMsg) {
						mViewHolder.tv_progress.setText("失败");
						mupdateRefresh.updateRefresh(false, mSourceExpert);
						mSourceExpert.type="4";
					}

					
					@Override
					public void onStart() {
					
						super.onStart();
						// Marks the item as uploading again when the request starts, which also
						// covers retries.
						mSourceExpert.type = "2";
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							String msg = new JSONObject(
									responseInfo.result.toString())
									.optString("data");

							JSONObject object = new JSONObject(msg);
							String upload_token = object
									.optString("upload_token");
							String qiniu_key = object.optString("qiniu_key");
							DsLogUtil.e("images", "qiniu_key--"
									+ qiniu_key);
							if (mSourceExpert.tp
									.equals("1")) {
								submitShipin(upload_token, qiniu_key + "_"
										+ position, mViewHolder, mSourceExpert);
							} else if (mSourceExpert.tp
									.equals("2")) {
								submitShipin(upload_token, qiniu_key + "_"
										+ position + ".mp4",
										mViewHolder, mSourceExpert);

							}

						} catch (JSONException e) {
							e.printStackTrace();
							mViewHolder.tv_progress.setText("失败");
							mSourceExpert.type = "4";
							mupdateRefresh.updateRefresh(false, mSourceExpert);
						}
					}

				});
	}

	/**
	 * Registers a finished upload: url is the key Qiniu returned. Only res equal to "success"
	 * copies sid, url, tp and uid from the "data" object, sets type "3", hides the label and
	 * reports true; any other res or an exception sets "4" and reports false.
	 */
	private void uploadShipin(String url, String uid, String id,
			final ViewHolder mViewHolder, final SourceExpert mSourceExpert) {
		RequestParams params = new RequestParams();

		mUserInfo = mDsShareUtils
				.getEntryForShare("Userinfo", UserInfo.class);
		if (mUserInfo != null) {
			// The sesstoken header is added only when a stored user exists.
			params.addHeader("sesstoken", mUserInfo.sesstoken);
		}
		params.addBodyParameter("url", url);
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("tp", mSourceExpert.tp);
		mDsHttpUtils.send(HttpRequest.HttpMethod.POST,
				AppConstant.getUrl(id, "/upload"), params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String errorMsg) {
						mSourceExpert.type = "4";
						mViewHolder.tv_progress.setText("失败");
						mupdateRefresh.updateRefresh(false, mSourceExpert);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result.toString());
							String msg = jsonObject.optString("msg");
							if (jsonObject.optString("res").equals("success")) {
								List<String> list = new ArrayList<String>();
								list.add("data");
								SourceExpert mm = JsonUtils.getBean(
										responseInfo.result, list, "",
										SourceExpert.class);
								mSourceExpert.sid = mm.sid;
								mSourceExpert.url = mm.url;
								mSourceExpert.tp = mm.tp;
								mSourceExpert.uid = mm.uid;
								mSourceExpert.type = "3";
								// 布局刷新
								mViewHolder.tv_progress.setVisibility(View.GONE);
								mupdateRefresh.updateRefresh(true, mSourceExpert);
							} else {
								mViewHolder.tv_progress.setText("失败");
								mSourceExpert.type = "4";
								mupdateRefresh.updateRefresh(false, mSourceExpert);
							}

						} catch (Exception e) {
							e.printStackTrace();
							mViewHolder.tv_progress.setText("失败");
							mSourceExpert.type = "4";
							mupdateRefresh.updateRefresh(false, mSourceExpert);
						}

					}
				});
	}

	/**
	 * Last resized bitmap built for an image upload; it is replaced by each tp "1" upload.
	 */
	Bitmap bitmap = null;

	/**
	 * 上传图片或视频到七牛
	 * 
	 * @param qiniuToken
	 * @param qiniu_key
	 */
	private void submitShipin(final String qiniuToken, final String qiniu_key,
			final ViewHolder mViewHolder, final SourceExpert mSourceExpert) {
		UploadManager uploadManager = new UploadManager();
		String path = mSourceExpert.mImagepath;
		if (mSourceExpert.tp.equals("1")) {
			byte[] bs = null;
			try {
				bitmap = Bimp.revitionImageSize(mSourceExpert.mImagepath);
				 bs = ImageTools.bitmapToBytes(bitmap);
			} catch (IOException e1) {
				e1.printStackTrace();
				// bs stays null here, so the put below is skipped and no completion callback
				// follows.
				sendHandler(mViewHolder, mSourceExpert, 2, 0);
				mSourceExpert.type = "4";
			}
			if (bs != null) {
				uploadManager.put(bs, qiniu_key, qiniuToken,
						new UpCompletionHandler() {
							@Override
							public void complete(String imagepath,
									com.qiniu.android.http.ResponseInfo info,
									JSONObject response) {
								DsLogUtil.e("images", "imagepath--" + imagepath
										+ "--arg1--" + info + "--arg2--" + response);
								if (StringUtils.isNullOrEmpty(info.error)
										&& !StringUtils.isNullOrEmpty(imagepath)) {

									mUserInfo = mDsShareUtils.getEntryForShare(
											"Userinfo", UserInfo.class);
									sendHandler(mViewHolder, mSourceExpert, 3, 0);
									uploadShipin(imagepath, mUserInfo.user_id,
											vid, mViewHolder, mSourceExpert);
								} else {
									sendHandler(mViewHolder, mSourceExpert, 2, 0);
									mSourceExpert.type = "4";
								}

							}
						}, new UploadOptions(null, null, false,
								new UpProgressHandler() {
									public void progress(String key,
											double percent) {
										int progress = (int) (percent * 100);
										sendHandler(mViewHolder, mSourceExpert, 1, progress);
									}
								}, null));
			}
		} else {
			uploadManager.put(path, qiniu_key, qiniuToken,
					new UpCompletionHandler() {
						@Override
						public void complete(String imagepath, com.qiniu.android.http.ResponseInfo info, JSONObject response) {
							if (StringUtils.isNullOrEmpty(info.error)
									&& !StringUtils.isNullOrEmpty(imagepath)) {

								mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
								sendHandler(mViewHolder, mSourceExpert, 3, 0);
								uploadShipin(imagepath, mUserInfo.user_id,vid, mViewHolder, mSourceExpert);
							} else {
								sendHandler(mViewHolder, mSourceExpert, 2, 0);
								mSourceExpert.type = "4";
							}

						}
					}, new UploadOptions(null, null, false,
							new UpProgressHandler() {
								public void progress(String key,
										double percent) {
									DsLogUtil.e("progress","percent---"+(int)(percent*100));
									int progress = (int) (percent * 100);
									sendHandler(mViewHolder, mSourceExpert, 1, progress);
								}
							}, null));
		}
	}

	/**
	 * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
	 * creates the adapter; that must be the UI thread for these view updates. msg.obj is {holder,
	 * item}. Message 1 shows holder.percent, 2 shows failure and reports false, and 3 shows
	 * "100%".
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			ViewHolder mViewHolder = (ViewHolder) ((Object[]) msg.obj)[0];
			switch (msg.what) {
			case 1:
				mViewHolder.tv_progress.setText(mViewHolder.percent + "%");
				mViewHolder.tv_progress.invalidate();
				break;
			case 2:
				mViewHolder.tv_progress.setText("失败");
				mupdateRefresh.updateRefresh(false, (SourceExpert) ((Object[]) msg.obj)[1]);
				
				break;
			case 3:
				mViewHolder.tv_progress.setText("100%");
				break;
			}
		}
	};

	/**
	 * The percent is stored on the holder, not in the message, so when several progress messages
	 * are waiting each shows the latest stored value.
	 */
	private void sendHandler(final ViewHolder mViewHolder, SourceExpert mSourceExpert, int type, int percent) {
		Message msg = new Message();
		mViewHolder.percent = percent;
		msg.obj = new Object[] { mViewHolder, mSourceExpert };
		msg.what = type;
		mHandler.sendMessage(msg);
	}

	/**
	 * Outcome listener typed from RecordGridviewAdapter, not the UpdateRefresh interface nested
	 * below.
	 */
	RecordGridviewAdapter.UpdateRefresh mupdateRefresh;

	public void setupdateRefresh(
			RecordGridviewAdapter.UpdateRefresh vupdateRefresh) {
		this.mupdateRefresh = vupdateRefresh;

	}
	public int posi;
	/**
	 * 刷新接口
	 */
	public interface UpdateRefresh {
		public void updateRefresh(boolean isSuccess, SourceExpert mSourceExpert);
	}
}
