/*
 * Shows a list of SourceExpert items as image or video thumbnails in a RecyclerView and uploads
 * any item that has only a local file. Binding an item whose type is "1" starts a chain:
 * getQNToken fetches an upload token and key, submitShipin sends the file through the Qiniu
 * UploadManager, and uploadShipin registers the stored key with the app server under vid. Progress
 * and results pass through sendHandler to mHandler, which writes a percentage or the failure text
 * into the holder's tv_progress. Final outcomes go to the UpdateRefresh listener, which
 * setupdateRefresh must install before any upload starts. setmSourceExpert should be called with
 * the last uploaded item before new items bind; otherwise key numbers start from position + 1.
 */
package com.alvatra.open.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import com.alvatra.open.activity.MeidaRecorderActivity;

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
import com.zenratro.expert.utils.VideoProviderUtils;
import com.zenratro.expert.utils.photo.Bimp;
import com.zenratro.expert.utils.photo.BitmapCache;
import com.zenratro.expert.view.VideoThumbnail;
import com.zenratro.killer.whale.R;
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

public class UploadImageAdapter extends RecyclerView.Adapter<UploadImageAdapter.ViewHolder>
{

	List<SourceExpert> list;
	Context context;
	BitmapCache cache;

	Bitmap bitmap;
	private MyItemClickListener mItemClickListener;
	DsHttpUtils mDsHttpUtils;
	/**
	 * Layout mode: 1 gives fixed-size items with a right margin in onBindViewHolder. It also picks
	 * which AppConstant.getUrl overload uploadShipin calls (0 versus anything else).
	 */
	private int type = 0;
	UserInfo mUserInfo;
	private DsShareUtils mDsShareUtils;
	public int posi;
	/**
	 * Sequence number parsed from the last uploaded item's url by setmSourceExpert; new uploads
	 * number upward from it.
	 */
	private int lastKeyNumber = 0;
	private SourceExpert mSource;
	/**
	 * Count of items already in the list before new ones were added; subtracted from the adapter
	 * position when numbering new uploads.
	 */
	private int size = 0;

	/**
	 * Reads the saved user info once here; vid is kept for registering uploads with the server.
	 */
	public UploadImageAdapter(Context _context, List<SourceExpert> _list, String vid)
	{
		list = _list;
		context = _context;
		mDsShareUtils = new DsShareUtils(context);
		mDsHttpUtils = new DsHttpUtils(context);
		this.vid = vid;
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
	}

	/**
	 * Id passed to AppConstant.getUrl when uploadShipin registers an uploaded key with the server.
	 */
	String vid;

	public void setType(int type)
	{
		this.type = type;
	}

	// 从已上传文件的url中截取序号
	public void setmSourceExpert(SourceExpert mSourceExpert, int size)
	{
		this.mSource = mSourceExpert;
		this.size = size;
		// With no items already uploaded, numbering restarts from zero whatever the passed item
		// holds.
		if (size == 0)
		{
			lastKeyNumber = 0;
		} else
		{
			// An empty url leaves lastKeyNumber at its earlier value.
			if (StringUtils.isNullOrEmpty(mSourceExpert.url))
			{
			} else
			{
				if (mSourceExpert.tp.equals("1"))
				{
					// Image urls give the number as the second part after splitting on
					// underscores, e.g. "abc_7" splits into "abc" and "7", giving 7.
					String[] s = mSource.url.split("_");
					lastKeyNumber = Integer.valueOf(s[1]);
				} else if (mSourceExpert.tp.equals("2"))
				{
					String[] s = mSource.url.split("_");
					// Video urls end in ".mp4", so the dot becomes another underscore to cut off
					// the extension: "abc_7.mp4" gives "7.mp4", then "7_mp4", then 7.
					String[] ss = s[1].replace(".", "_").split("_");
					lastKeyNumber = Integer.valueOf(ss[0]);
				}

			}

		}
	}

	/**
	 * Each holder keeps the listener that was current when it was created, so
	 * setOnItemClickListener must be called before the RecyclerView creates holders if every item
	 * is to report clicks.
	 */
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		// 指定我们定义的布局文件作为item的布局
		View view = LayoutInflater.from(context).inflate(R.layout.gv_adapter, parent, false);

		ViewHolder viewHolder = new ViewHolder(view, mItemClickListener);
		return viewHolder;
	}

	/**
	 * 自定义的Item的View点击事件的监听器
	 * 
	 * MyItemClickListener
	 * 
	 */
	public static interface MyItemClickListener
	{
		public void onItemClick(View view, int postion);
	}

	// 这里是对外公开的方法设置该监听器,该监听器决定了Item如何响应外部View的点击事件
	public void setOnItemClickListener(MyItemClickListener listener)
	{
		this.mItemClickListener = listener;
	}

	// ViewHolder 类的构造函数中的 View 参数. 是Item的布局文件的根结点
	public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
	{
		public ImageView iv_shipin;
		public VideoThumbnail iv_video;
		public TextView tv_progress;
		public MyItemClickListener myListener;
		/**
		 * Sequence number used as this item's upload key suffix, not the adapter position.
		 */
		public int position;
		public SourceExpert mSourceExpert;
		/**
		 * Latest upload percentage, written by sendHandler and read by mHandler when the message
		 * is delivered, so the label shows whatever value is newest at that moment.
		 */
		public int percent;

		public ViewHolder(View view, MyItemClickListener listener)
		{
			super(view);

			myListener = listener;
			view.setOnClickListener(this);
		}

		@Override
		public String toString()
		{
			return "ViewHolder [iv_shipin=" + iv_shipin + ", iv_video=" + iv_video + ", tv_progress=" + tv_progress + ", position=" + position + ", mSourceExpert=" + mSourceExpert.toString() + ", percent=" + percent + "]";
		}

		@Override
		public void onClick(View v)
		{

			if (myListener != null)
			{
				// getAdapterPosition gives the position at click time, which can differ from the
				// bind-time position after inserts or removals.
				myListener.onItemClick(v, getAdapterPosition());
			}
		}

	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position)
	{
		ViewHolder mViewHolder = holder;

		// Views are looked up on every bind and stored in the holder, since the constructor does
		// not set them.
		mViewHolder.iv_video = (VideoThumbnail) mViewHolder.itemView.findViewById(R.id.iv_video);
		mViewHolder.iv_shipin = (ImageView) mViewHolder.itemView.findViewById(R.id.iv_shipin);
		mViewHolder.tv_progress = (TextView) mViewHolder.itemView.findViewById(R.id.tv_progress);

		// 当列表为横向的,设置item大小
		if (type == 1)
		{

			// Horizontal mode: square items of dd_dimen_90px with a dd_dimen_20px right margin.
			// The progress label and thumbnail fill the item, and the play icon is a centered
			// dd_dimen_60px square.
			RecyclerView.LayoutParams params = new RecyclerView.LayoutParams((int) context.getResources().getDimension(R.dimen.dd_dimen_90px), (int) context.getResources().getDimension(R.dimen.dd_dimen_90px));

			params.rightMargin = (int) context.getResources().getDimension(R.dimen.dd_dimen_20px);
			mViewHolder.itemView.setLayoutParams(params);

			FrameLayout.LayoutParams fl_params = new FrameLayout.LayoutParams((int) context.getResources().getDimension(R.dimen.dd_dimen_90px), (int) context.getResources().getDimension(R.dimen.dd_dimen_90px));

			mViewHolder.tv_progress.setLayoutParams(fl_params);
			mViewHolder.iv_video.setLayoutParams(fl_params);

			FrameLayout.LayoutParams fl_params_iv_shipin = new FrameLayout.LayoutParams((int) context.getResources().getDimension(R.dimen.dd_dimen_60px), (int) context.getResources().getDimension(R.dimen.dd_dimen_60px));
			fl_params_iv_shipin.gravity = Gravity.CENTER;
			mViewHolder.iv_shipin.setLayoutParams(fl_params_iv_shipin);

		}
		SourceExpert mSourceExpert = list.get(position);
		mViewHolder.mSourceExpert = mSourceExpert;

		/**
		 * 设置视频或者图片
		 */
		if (StringUtils.isNullOrEmpty(mSourceExpert.mImagepath))
		{
			// With no local file, the thumbnail is loaded from the server url at 200 by 200, using
			// a different URL builder for images and videos.
			if (mSourceExpert.tp.equals("1"))
			{
				BitmapHelp.getBitmapUtils(context, 2).display(mViewHolder.iv_video, DSBitmaputils.getUrl(mSourceExpert.url, 200, 200));
			} else if (mSourceExpert.tp.equals("2"))
			{
				BitmapHelp.getBitmapUtils(context, 2).display(mViewHolder.iv_video, DSBitmaputils.getVideoUrl(mSourceExpert.url, 200, 200));
			}
		} else
		{
			// Local images are decoded through Bimp.revitionImageSize. A failure here is only
			// logged, and binding goes on.
			try
			{
				if (mSourceExpert.tp.equals("1"))
				{
					mViewHolder.iv_video.setImageBitmap(Bimp.revitionImageSize(mSourceExpert.mImagepath));
				} else if (mSourceExpert.tp.equals("2"))
				{
					// When videoid is the recorder's MeidaRecorderActivity.ID, the thumbnail is built
					// from the file path. Otherwise it is looked up by its numeric id.
					if (!String.valueOf(MeidaRecorderActivity.ID).equals(mSourceExpert.videoid))
					{
						mViewHolder.iv_video.fetchImage(Long.valueOf(mSourceExpert.videoid));
					} else
					{
						mViewHolder.iv_video.setImageBitmap(VideoProviderUtils.getBitmap(mSourceExpert.mImagepath));
					}
				}
			} catch (IOException e)
			{
				DsLogUtil.e("error", "eeee--" + e.getMessage());
				e.printStackTrace();
			}

		}

		/**
		 * 尚未上传的文件开始上传
		 */
		if (StringUtils.isNullOrEmpty(mSourceExpert.url))
		{
			// Any item without a server url shows the progress label, but only type "1" starts an
			// upload. Switching to "2" first stops a later rebind from starting a second one.
			mViewHolder.tv_progress.setVisibility(View.VISIBLE);
			if (mSourceExpert.type.equals("1"))
			{
				mSourceExpert.type = "2";
				// Number for the new file's upload key: continue after the sequence number already
				// in use, skipping the items that came with the list. Example: size 3, lastKeyNumber 5, new
				// item at position 3 gives 3 + 1 - 3 + 5 = 6.
				mViewHolder.position = position + 1 - size + lastKeyNumber;
				DsLogUtil.e("aaa", "position===" + mViewHolder.position);
				mViewHolder.mSourceExpert = mSourceExpert;
				// Starts the token request; the file upload and server registration follow from
				// its callbacks.
				getQNToken(1, mViewHolder, mSourceExpert, mViewHolder.position);
			}
		} else
		{
			mViewHolder.tv_progress.setVisibility(View.GONE);
		}

		/**
		 * 判断是视频还是图片
		 */
		if (!StringUtils.isNullOrEmpty(mSourceExpert.tp) && mSourceExpert.tp.equals("2"))
		{
			// The play icon overlay shows only for video items (tp "2").
			mViewHolder.iv_shipin.setVisibility(View.VISIBLE);
		} else
		{
			mViewHolder.iv_shipin.setVisibility(View.GONE);
		}
		/**
		 * 可点击状态下
		 */
		if (!StringUtils.isNullOrEmpty(mSourceExpert.isSelect) && !StringUtils.isNullOrEmpty(mSourceExpert.url))
		{
			// Selectable state with an uploaded file: the label shows with no text, and videos get
			// a pause or play background depending on isPlay.
			mViewHolder.tv_progress.setVisibility(View.VISIBLE);
			mViewHolder.tv_progress.setText("");

			if (!StringUtils.isNullOrEmpty(mSourceExpert.tp) && mSourceExpert.tp.equals("2"))
			{
				if (mSourceExpert.isPlay)
				{
					mViewHolder.iv_shipin.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_video_pause));
				} else
				{
					mViewHolder.iv_shipin.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_video_play));
				}

			}
		} else
		{
			// Uploaded and not selectable: the label is hidden and videos get the play icon.
			if (!StringUtils.isNullOrEmpty(mSourceExpert.url) && StringUtils.isNullOrEmpty(mSourceExpert.isSelect))
			{
				mViewHolder.tv_progress.setVisibility(View.GONE);
				if (!StringUtils.isNullOrEmpty(mSourceExpert.tp) && mSourceExpert.tp.equals("2"))
				{
					mViewHolder.iv_shipin.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_video_play));

				}
			}

		}

	}

	@Override
	public int getItemCount()
	{
		return list == null ? 0 : list.size();
	}

	/**
	 * Asks the server for an upload token and key, then adds the sequence number to the key. Both
	 * failure paths set the item to "4", show the failure text and report false to the
	 * UpdateRefresh listener.
	 */
	private void getQNToken(final int type, final ViewHolder mViewHolder, final SourceExpert mSourceExpert, final int position)
	{// 拿到七牛Token
		mDsHttpUtils.send(HttpRequest.HttpMethod.POST, "http://api.example/uploadtoken", new RequestCallBack<String>()
		{

					@Override
					public void onFailure(HttpException exception, String msg)
					{
						mViewHolder.tv_progress.setText("失败");
						mupdateRefresh.updateRefresh(false, mSourceExpert);
						mSourceExpert.type = "4";
					}

					@Override
					public void onStart()
					{
						super.onStart();
						// Sets "2" again, matching what onBindViewHolder already set before the
						// request.
						mSourceExpert.type = "2";
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo)
					{
						try
						{
							// The token and key sit inside the response's "data" field, which is
							// itself parsed as a JSON string.
							JSONObject object = new JSONObject(responseInfo.result.toString());
							String msg = object.optString("data");
							object = new JSONObject(msg);
							String upload_token = object.optString("upload_token");
							String qiniu_key = object.optString("qiniu_key");
							DsLogUtil.e("images", "qiniu_key--" + qiniu_key);

							if (mSourceExpert.tp.equals("1"))
							{
								// The key ends in "_" plus the upload's sequence number, and
								// setmSourceExpert later reads it back in that form. Videos also
								// get ".mp4".
								submitShipin(upload_token, qiniu_key + "_" + position, mViewHolder, mSourceExpert);
							} else if (mSourceExpert.tp.equals("2"))
							{
								submitShipin(upload_token, qiniu_key + "_" + position + ".mp4", mViewHolder, mSourceExpert);
							}

						} catch (JSONException e)
						{
							e.printStackTrace();
							mViewHolder.tv_progress.setText("失败");
							mSourceExpert.type = "4";
							mupdateRefresh.updateRefresh(false, mSourceExpert);
						}
					}
				});
	}

	/**
	 * Registers the stored file with the app server. It sends the Qiniu key as url, plus the user
	 * id and tp, and adds the session token header when user info exists.
	 */
	private void uploadShipin(String url, String uid, String id, final ViewHolder mViewHolder, final SourceExpert mSourceExpert)
	{
		RequestParams params = new RequestParams();
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
		if (mUserInfo != null)
			params.addHeader("sesstoken", mUserInfo.sesstoken);
		params.addBodyParameter("url", url);
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("tp", mSourceExpert.tp);
		String imgUrl;
		// type 0 uses the two-argument AppConstant.getUrl; any other layout mode passes an extra
		// 1.
		if (type == 0)
		{
			imgUrl = AppConstant.getUrl(id, "/upload");
		} else
		{
			imgUrl = AppConstant.getUrl(id, "/upload", 1);
		}
		mDsHttpUtils.send(HttpRequest.HttpMethod.POST, imgUrl, params, new RequestCallBack<String>()
		{

					@Override
					public void onFailure(HttpException exception, String msg)
					{
						mSourceExpert.type = "4";
						mViewHolder.tv_progress.setText("失败");
						mupdateRefresh.updateRefresh(false, mSourceExpert);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo)
					{
						try
						{
							JSONObject jsonObject = new JSONObject(responseInfo.result.toString());
							String msg = jsonObject.optString("msg");
							// Only a "res" of "success" counts. The item then takes sid, url, tp
							// and uid from "data" and is set to "3", and its non-empty url makes
							// later binds hide the label and start no new upload.
							if (jsonObject.optString("res").equals("success"))
							{
								List<String> list = new ArrayList<String>();
								list.add("data");
								SourceExpert mm = JsonUtils.getBean(responseInfo.result, list, "", SourceExpert.class);
								mSourceExpert.sid = mm.sid;
								mSourceExpert.url = mm.url;
								mSourceExpert.tp = mm.tp;
								mSourceExpert.uid = mm.uid;
								mSourceExpert.type = "3";
								mViewHolder.tv_progress.setVisibility(View.GONE);
								mupdateRefresh.updateRefresh(true, mSourceExpert);
							} else
							{
								mViewHolder.tv_progress.setText("失败");
								mSourceExpert.type = "4";
								mupdateRefresh.updateRefresh(false, mSourceExpert);
							}

						} catch (Exception e)
						{
							e.printStackTrace();
							mViewHolder.tv_progress.setText("失败");
							mSourceExpert.type = "4";
							mupdateRefresh.updateRefresh(false, mSourceExpert);
						}
					}
				});

	}

	/**
	 * Uploads the file under qiniu_key: images are decoded again and sent as bytes, and videos are
	 * sent by file path. Progress arrives as a fraction and is posted as a whole percent, e.g.
	 * 0.456 becomes 45. On success the returned key goes on to uploadShipin.
	 */
	private void submitShipin(final String qiniuToken, final String qiniu_key, final ViewHolder mViewHolder, final SourceExpert mSourceExpert)
	{

		UploadManager uploadManager = new UploadManager();
		String path = mSourceExpert.mImagepath;
		if (mSourceExpert.tp.equals("1"))
		{
			byte[] bs = null;

			try
			{
				bitmap = Bimp.revitionImageSize(mSourceExpert.mImagepath);
				bs = ImageTools.bitmapToBytes(bitmap);
			} catch (IOException e)
			{

				e.printStackTrace();
				sendHandler(mViewHolder, mSourceExpert, 2, 0);
				mSourceExpert.type = "4";
			}
			// If decoding failed, bs stays null and nothing is sent; the failure message has
			// already been posted.
			if (bs != null)
			{
				uploadManager.put(bs, qiniu_key, qiniuToken, new UpCompletionHandler()
				{

							@Override
							public void complete(String imagepath, com.qiniu.android.http.ResponseInfo info, JSONObject response)
							{

								DsLogUtil.e("images", "imagepath--" + imagepath + "--arg1--" + info + "--arg2--" + response);
								// Success needs an empty error and a non-empty key. The label
								// shows 100% before server registration starts, so a later
								// registration failure replaces it with the failure text.
								if (StringUtils.isNullOrEmpty(info.error) && !StringUtils.isNullOrEmpty(imagepath))
								{
									mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
									sendHandler(mViewHolder, mSourceExpert, 3, 0);
									uploadShipin(imagepath, mUserInfo.user_id, vid, mViewHolder, mSourceExpert);
								} else
								{
									sendHandler(mViewHolder, mSourceExpert, 2, 0);
									mSourceExpert.type = "4";
								}

							}

						}, new UploadOptions(null, null, false, new UpProgressHandler()
						{
							@Override
							public void progress(String key, double percent)
							{

								int i = (int) (100 * percent);
								sendHandler(mViewHolder, mSourceExpert, 1, i);
							}
						}, null));
			}
		} else
		{
			uploadManager.put(path, qiniu_key, qiniuToken, new UpCompletionHandler()
			{

						@Override
						public void complete(String imagepath, com.qiniu.android.http.ResponseInfo info, JSONObject response)
						{
							// The video branch uses the same success and failure rules as the
							// image branch.
							if (StringUtils.isNullOrEmpty(info.error) && !StringUtils.isNullOrEmpty(imagepath))
							{
								mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
								sendHandler(mViewHolder, mSourceExpert, 3, 0);
								uploadShipin(imagepath, mUserInfo.user_id, vid, mViewHolder, mSourceExpert);
							} else
							{
								sendHandler(mViewHolder, mSourceExpert, 2, 0);
								mSourceExpert.type = "4";
							}

						}

					}, new UploadOptions(null, null, false, new UpProgressHandler()
					{
						@Override
						public void progress(String key, double percent)
						{

							DsLogUtil.e("progress", "percent---" + (int) (percent * 100));
							int i = (int) (100 * percent);
							sendHandler(mViewHolder, mSourceExpert, 1, i);
						}
					}, null));
		}

	}

	/**
	 * what is 1 for progress, 2 for failure and 3 for a finished Qiniu upload; the holder and item
	 * travel together in obj.
	 */
	private void sendHandler(ViewHolder mViewHolder, SourceExpert mSourceExpert, int what, int percent)
	{
		Message msg = new Message();
		mViewHolder.percent = percent;
		msg.obj = new Object[] { mViewHolder, mSourceExpert };
		msg.what = what;
		mHandler.sendMessage(msg);
	}

	/**
	 * Created with no Looper argument, so it delivers on the looper of the thread that constructs
	 * the adapter. All label changes from upload callbacks pass through it.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{

			ViewHolder mViewHolder = (ViewHolder) ((Object[]) msg.obj)[0];
			switch (msg.what)
			{
				case 1:
					mViewHolder.tv_progress.setText(mViewHolder.percent + "%");
					mViewHolder.tv_progress.invalidate();
					break;
				case 3:
					mViewHolder.tv_progress.setText("100%");
					break;
				case 2:
					mViewHolder.tv_progress.setText("失败");
					// Only failures notify the listener here; successes are reported after server
					// registration in uploadShipin.
					mupdateRefresh.updateRefresh(false, (SourceExpert) ((Object[]) msg.obj)[1]);
					break;
			}
		}
	};

	/**
	 * Receives the final outcome of an upload: true with the updated item after server
	 * registration, or false on failure at any stage.
	 */
	public interface UpdateRefresh
	{
		public void updateRefresh(boolean issuccess, SourceExpert mSourceExpert);
	}

	UpdateRefresh mupdateRefresh;

	public void setupdateRefresh(UpdateRefresh mupdateRefresh)
	{
		this.mupdateRefresh = mupdateRefresh;
	}

	/**
	 * Shows a bitmap loaded through BitmapCache, and ignores calls where the view or bitmap is
	 * null.
	 */
	BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback()
	{
		@Override
		public void imageLoad(ImageView imageView, Bitmap bitmap,

		Object... params)
		{
			if (imageView != null && bitmap != null)
			{
				imageView.setImageBitmap(bitmap);
			}
		}
	};

}
