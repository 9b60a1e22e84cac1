/*
 * Shows a grid of picture and video items and uploads each item that has no server url yet, with
 * progress shown on the cell's progress label. getView draws a cell and, for an item whose type is
 * "1", starts the upload chain. getQNToken fetches an upload token and key, submitShipin pushes
 * the bytes or file to Qiniu storage, and uploadShipin registers the stored key with the server.
 * The item's type string holds its upload state: "2" while running, "3" once registered and "4"
 * after any failure, which lets a tap on the label retry it. Progress and storage results pass
 * through mHandler, and final results reach the owner through the UpdateRefresh listener.
 */
package com.zenratro.expert.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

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
 * size and lastKeyNumber, set by setmSourceExpert, feed the key numbering in getView and both
 * start at 0. The upload callbacks change the items in list in place.
 */
public class RecordGridviewAdapter extends BaseAdapter {
    /**
     * Kept by reference, so changes the caller makes to this list show up after the grid is
     * refreshed.
     */
    List<SourceExpert> list;
    Context context;
    private DsShareUtils mDsShareUtils;
    UserInfo mUserInfo;
    private SourceExpert mSource;
    DsHttpUtils mDsHttpUtils;
    /**
     * Passed as the id to AppConstant.getUrl when uploadShipin registers an uploaded key.
     */
    String vid;
    public int posi;
    BitmapCache cache;
    /**
     * The highest key number already used by uploaded items; new keys count on from it.
     */
    private int lastKeyNumber = 0;
    /**
     * Holds the last picture that submitShipin decoded for upload.
     */
    Bitmap bitmap;
    /**
     * The count of items that setmSourceExpert was told about, used with lastKeyNumber to turn a
     * grid position into a key number.
     */
    private int size = 0;
    public RecordGridviewAdapter(Context _context, List<SourceExpert> _list,
                                 String vid) {
        list = _list;
        context = _context;
        mDsShareUtils = new DsShareUtils(_context);
        mDsHttpUtils = new DsHttpUtils(_context);
        this.vid = vid;

        cache = new BitmapCache();
    }

    /**
     * Derives lastKeyNumber, the numeric suffix of the given item's url, which upload keys count on from.
     * When size is 0, lastKeyNumber is 0.
     */
    public void setmSourceExpert(SourceExpert mSourceExpert,int size) {


        this.mSource = mSourceExpert;
        this.size = size;
        // A nonzero size with an empty url, or a tp other than "1" or "2", leaves lastKeyNumber at
        // its previous value.
        if (size == 0) {
            lastKeyNumber = 0;
        } else if (!StringUtils.isNullOrEmpty(mSourceExpert.url)) {
            // For tp "1" the url looks like "abc_7", so s[1] is "7" and lastKeyNumber is 7. A url with no
            // "_" or a non-numeric suffix throws here.
            if (mSourceExpert.tp.equals("1")) {
                String[] s = mSource.url.split("_");
                lastKeyNumber = Integer.valueOf(s[1]);
            } else if (mSourceExpert.tp.equals("2")) {
                String[] s = mSource.url.split("_");
                // For tp "2", "abc_7.mp4" gives s[1] "7.mp4". That becomes "7_mp4", and the part
                // before the extension gives lastKeyNumber = 7.
                String[] ss = s[1].replace(".", "_").split("_");
                lastKeyNumber = Integer.valueOf(ss[0]);
            }

        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public SourceExpert getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id changes when items are added or removed before it.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final SourceExpert mSourceExpert = list.get(position);
        DsLogUtil.e("info","mSourceExpert---"+mSourceExpert.toString());
        final ViewHolder mViewHolder;
        // Inflating only when convertView is null, and keeping the holder in the view's tag, lets
        // cells that scroll off be reused without new findViewById calls.
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.gv_adapter, null);

            mViewHolder.iv_video = (VideoThumbnail) convertView
                    .findViewById(R.id.iv_video);

            mViewHolder.iv_shipin = (ImageView) convertView
                    .findViewById(R.id.iv_shipin);

            mViewHolder.tv_progress = (TextView) convertView
                    .findViewById(R.id.tv_progress);


            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        // The holder is rebound on every call because a reused view still holds the item it showed
        // before.
        mViewHolder.mSourceExpert = mSourceExpert;
        // The play icon shows only for tp "2", the video kind.
        if (!StringUtils.isNullOrEmpty(mSourceExpert.tp)
                && mSourceExpert.tp.equals("2")) {
            mViewHolder.iv_shipin.setVisibility(View.VISIBLE);
        } else {
            mViewHolder.iv_shipin.setVisibility(View.GONE);
        }
        // Without a local path the item came from the server, so its picture is loaded from its
        // url; videos go through getVideoUrl instead of getUrl.
        if (StringUtils.isNullOrEmpty(mSourceExpert.mImagepath)) {
            if (mSourceExpert.tp.equals("1")) {
                BitmapHelp.getBitmapUtils(context, 2).display(
                        mViewHolder.iv_video,
                        DSBitmaputils.getUrl(mSourceExpert.url, 110, 110));
            } else if (mSourceExpert.tp.equals("2")) {
                BitmapHelp.getBitmapUtils(context, 2).display(
                        mViewHolder.iv_video,
                        DSBitmaputils.getVideoUrl(mSourceExpert.url, 110, 110));
            }
        } else {
            // With a local path, a picture is decoded from the file through Bimp and a video
            // thumbnail is fetched by its numeric videoid. A decode IOException is only logged,
            // and the cell keeps whatever image it had.
            try {
                if (mSourceExpert.tp.equals("1")) {
                    mViewHolder.iv_video.setImageBitmap(Bimp
                            .revitionImageSize(mSourceExpert.mImagepath));
                } else if (mSourceExpert.tp.equals("2")) {
                    mViewHolder.iv_video.fetchImage(Long
                            .valueOf(mSourceExpert.videoid));
                }
            } catch (IOException e) {
                DsLogUtil.e("error","eeee--"+e.getMessage());
                e.printStackTrace();
            }
        }
        // An item with a url is already uploaded, so its label is hidden; otherwise the label
        // stays visible to show the percent, 100% or the failure text.
        if (!StringUtils.isNullOrEmpty(mSourceExpert.url)) {
            mViewHolder.tv_progress.setVisibility(View.GONE);
        } else {
            mViewHolder.tv_progress.setVisibility(View.VISIBLE);
            // Type "1" marks an item whose upload has not started. Setting it to "2" before the
            // request stops later getView calls for the same item, which happen on every scroll or
            // refresh, from starting a second upload.
            if (mSourceExpert.type.equals("1")){
                mSourceExpert.type ="2";
                // Continues the key numbering after lastKeyNumber. For example, with size 3, lastKeyNumber 5 and
                // position 3, the result is 4 - 3 + 5 = 6.
                mViewHolder.position = (position + 1)
                        - size + lastKeyNumber;
                DsLogUtil.e("aaa","position==="+mViewHolder.position);
                mViewHolder.mSourceExpert = mSourceExpert;
                // The upload gets its own holder from newUploadHolder, so its item and key number
                // stay fixed if this recycled holder is rebound to another item.
                getQNToken(1, newUploadHolder(mViewHolder, mSourceExpert, mViewHolder.position));
            }
        }
        final ViewHolder holder= mViewHolder;

        // The listener is set again on every bind so that it closes over the current item and
        // position.
        mViewHolder.tv_progress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap retries only a failed item, type "4", that still has no url. again is set
                // to "1", and the key number is worked out just as on the first attempt, so with
                // the same size and lastKeyNumber the retry uses the same number.
                if (StringUtils.isNullOrEmpty(mSourceExpert.url) && !StringUtils.isNullOrEmpty(mSourceExpert.type) && mSourceExpert.type.equals("4")) {
                    mSourceExpert.type = "2";
                    mSourceExpert.again="1";
                    holder.position = (position + 1)
                            - size + lastKeyNumber;
                    DsLogUtil.e("aaa","position==="+holder.position);
                    holder.mSourceExpert = mSourceExpert;
                    getQNToken(1, newUploadHolder(holder, mSourceExpert, holder.position));
                }
            }
        });

        // isSelect overrides the url rule above: a selected uploaded item shows the label with
        // empty text, and an unselected uploaded item hides it.
        if (!StringUtils.isNullOrEmpty(mSourceExpert.isSelect) && !StringUtils.isNullOrEmpty(mSourceExpert.url)) {
            mViewHolder.tv_progress.setVisibility(View.VISIBLE);
            mViewHolder.tv_progress.setText("");
        } else if (!StringUtils.isNullOrEmpty(mSourceExpert.url) && StringUtils.isNullOrEmpty(mSourceExpert.isSelect)) {

            mViewHolder.tv_progress.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Copies the three view references into a fresh holder and fixes the item and key number
     * there. The views stay shared with the cell, while the item and position belong to this
     * upload alone.
     */
    private ViewHolder newUploadHolder(ViewHolder view, SourceExpert item, int position) {
        ViewHolder h = new ViewHolder();
        h.iv_shipin = view.iv_shipin;
        h.iv_video = view.iv_video;
        h.tv_progress = view.tv_progress;
        h.mSourceExpert = item;
        h.position = position;
        return h;
    }

    // 获取token
    private void getQNToken(final int type, final ViewHolder mViewHolder) {

        // onStart marks the item "2". A failed request marks it "4", writes the failure text and
        // reports false to the listener.
        mDsHttpUtils.send(HttpRequest.HttpMethod.POST,
                "http://api.app.example/uploadtoken",
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException exception, String msg) {
                        mViewHolder.tv_progress.setText("失败");
                        mupdateRefresh.updateRefresh(false, mViewHolder.mSourceExpert);

                        mViewHolder.mSourceExpert.type = "4";
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        mViewHolder.mSourceExpert.type = "2";
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            // data may be a nested object or a JSON string. optString returns its
                            // text either way, and that text is parsed again to read upload_token
                            // and qiniu_key.
                            JSONObject jsonObject = new JSONObject(
                                    responseInfo.result.toString());
                            String msg = jsonObject.optString("data");
                            JSONObject object = new JSONObject(msg);
                            String upload_token = object
                                    .optString("upload_token");
                            String qiniu_key = object.optString("qiniu_key");

                            DsLogUtil.e("images", "qiniu_key--" + qiniu_key);

                            // The storage key is qiniu_key plus "_" and the key number, with
                            // ".mp4" added for videos. For example, key "abc" and position 6 give
                            // "abc_6" or "abc_6.mp4", the form that setmSourceExpert parses back.
                            if (mViewHolder.mSourceExpert.tp.equals("1")) {
                                submitShipin(upload_token, qiniu_key+"_"+mViewHolder.position, mViewHolder);
                            } else if (mViewHolder.mSourceExpert.tp.equals("2")) {
                                submitShipin(upload_token, qiniu_key+"_"+mViewHolder.position+".mp4", mViewHolder);
                            }
                        } catch (JSONException e) {
                            // A malformed token response is handled like a failed request.
                            e.printStackTrace();
                            mViewHolder.mSourceExpert.type = "4";
                            mViewHolder.tv_progress.setText("失败");
                            mupdateRefresh.updateRefresh(false, mViewHolder.mSourceExpert);
                        }
                    }
                });
    }

    /**
     * Registers a stored key with the server. url carries the storage key, uid the user id and tp
     * the item kind, and they are posted to the path built from id and "/upload".
     */
    private void uploadShipin(String url, String uid, String id, final ViewHolder mViewHolder) {
        RequestParams params = new RequestParams();
        // Userinfo is read fresh on each call, and the session token header is added only when a
        // saved entry exists.
        mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
        if (mUserInfo != null) {
            params.addHeader("sesstoken", mUserInfo.sesstoken);
        }

        params.addBodyParameter("url", url);
        params.addBodyParameter("uid", uid);
        params.addBodyParameter("tp", mViewHolder.mSourceExpert.tp);

        mDsHttpUtils.send(HttpRequest.HttpMethod.POST,
                AppConstant.getUrl(id, "/upload"), params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException exception, String msg) {
                        mViewHolder.mSourceExpert.type = "4";
                        mViewHolder.tv_progress.setText("失败");
                        mupdateRefresh.updateRefresh(false, mViewHolder.mSourceExpert);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject jsonObject = new JSONObject(
                                    responseInfo.result.toString());
                            jsonObject.optString("msg");

                            // Only res "success" counts. The item then takes sid, url, tp and uid
                            // from the data object, becomes type "3" and hides its label. Once url
                            // is set, getView treats the item as uploaded.
                            if (jsonObject.optString("res").equals("success")) {
                                List<String> list2 = new ArrayList<String>();
                                list2.add("data");

                                SourceExpert mm = JsonUtils.getBean(
                                        responseInfo.result, list2, "",
                                        SourceExpert.class);

                                mViewHolder.mSourceExpert.sid = mm.sid;
                                mViewHolder.mSourceExpert.url = mm.url;
                                mViewHolder.mSourceExpert.tp = mm.tp;
                                mViewHolder.mSourceExpert.uid = mm.uid;
                                mViewHolder.mSourceExpert.type = "3";
                                mViewHolder.tv_progress.setVisibility(View.GONE);
                                mupdateRefresh.updateRefresh(true, mViewHolder.mSourceExpert);
                            } else {
                                mViewHolder.tv_progress.setText("失败");
                                mViewHolder.mSourceExpert.type = "4";
                                mupdateRefresh.updateRefresh(false, mViewHolder.mSourceExpert);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            mViewHolder.mSourceExpert.type = "4";
                            mViewHolder.tv_progress.setText("失败");
                            mupdateRefresh.updateRefresh(false, mViewHolder.mSourceExpert);
                        }
                    }
                });

    }

    /**
     * Pictures are sent as the bytes of a bitmap decoded from mImagepath, and videos straight from
     * the file at that path.
     */
    private void submitShipin(String qiniuToken, String qiniu_key,
                              final ViewHolder mViewHolder) {
        UploadManager uploadManager = new UploadManager();
        String path = mViewHolder.mSourceExpert.mImagepath;

        // bs stays null when decoding fails, which skips the put; the failure is then sent to the
        // handler with what 2.
        byte[] bs = null;
        if (mViewHolder.mSourceExpert.tp.equals("1")) {
            try {
                bitmap = Bimp.revitionImageSize(mViewHolder.mSourceExpert.mImagepath);
                bs = ImageTools.bitmapToBytes(bitmap);
            } catch (IOException e1) {
                e1.printStackTrace();
                mViewHolder.mSourceExpert.type = "4";
                sendHandler(mViewHolder, 2, 0);
            }

            if (bs != null) {
                uploadManager
                        .put(bs, qiniu_key, qiniuToken,
                                new UpCompletionHandler() {
                                    @Override
                                    public void complete(
                                            String imagepath,
                                            com.qiniu.android.http.ResponseInfo arg1,
                                            JSONObject arg2) {
                                        DsLogUtil.e("images",
                                                "imagepath--" + imagepath
                                                        + "--arg1--" + arg1
                                                        + "--arg2--" + arg2);

                                        // Success needs an empty error in the response info and a
                                        // non-empty key. That key is then what uploadShipin
                                        // registers. The label reads 100% before registration, and
                                        // registration itself ends in type "3" or "4".
                                        if (StringUtils.isNullOrEmpty(arg1.error)
                                                && !StringUtils
                                                .isNullOrEmpty(imagepath)) {
                                            // user_id comes from the Userinfo entry read again at
                                            // completion time.
                                            mUserInfo = mDsShareUtils
                                                    .getEntryForShare(
                                                            "Userinfo",
                                                            UserInfo.class);
                                            sendHandler(mViewHolder, 3, 0);
                                            uploadShipin(imagepath, mUserInfo.user_id,
                                                    vid, mViewHolder);

                                        } else {
                                            sendHandler(mViewHolder, 2, 0);
                                            mViewHolder.mSourceExpert.type = "4";
                                        }

                                    }
                                }, new UploadOptions(null, null, false,
                                new UpProgressHandler() {

                                    @Override
                                    public void progress(String key,
                                                         double percent) {
                                        // percent is a fraction from 0 to 1 and is truncated, so
                                        // 0.456 becomes 45.
                                        int progress = (int) (((double) percent) * 100);
                                        sendHandler(mViewHolder, 1, progress);

                                    }
                                }, null));
            }
        } else {
            // Videos are uploaded from the file path; completion and progress are handled as in
            // the picture branch.
            uploadManager.put(path, qiniu_key, qiniuToken,
                    new UpCompletionHandler() {
                        @Override
                        public void complete(String imagepath,
                                             com.qiniu.android.http.ResponseInfo arg1,
                                             JSONObject arg2) {

                            if (StringUtils.isNullOrEmpty(arg1.error)
                                    && !StringUtils.isNullOrEmpty(imagepath)) {
                                mUserInfo = mDsShareUtils.getEntryForShare(
                                        "Userinfo", UserInfo.class);
                                sendHandler(mViewHolder, 3, 0);
                                uploadShipin(imagepath, mUserInfo.user_id, vid,
                                        mViewHolder);

                            } else {
                                sendHandler(mViewHolder, 2, 0);
                                mViewHolder.mSourceExpert.type = "4";
                            }

                        }
                    }, new UploadOptions(null, null, false,
                    new UpProgressHandler() {

                        @Override
                        public void progress(String key, double percent) {
                            DsLogUtil.e("progress", "percent---" + (int) (percent * 100));
                            int progress = (int) (((double) percent) * 100);
                            sendHandler(mViewHolder, 1, progress);

                        }
                    }, null));
        }
    }

    /**
     * percent is stored on the holder, so the message carries only the holder. what 1 means
     * progress, 2 failure and 3 storage done.
     */
    private void sendHandler(ViewHolder mViewHolder, int what, int percent) {
        Message msg = new Message();

        mViewHolder.percent = percent;
        msg.obj = mViewHolder;
        msg.what = what;
        mHandler.sendMessage(msg);
    }

    /**
     * Built with the no-argument constructor, it runs handleMessage on the looper of the thread
     * that constructs the adapter, and that is where the label text is changed.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            ViewHolder mViewHolder = null;

            mViewHolder = (ViewHolder) msg.obj;
            switch (msg.what) {
                case 1:

                    // For example, a percent of 45 shows "45%".
                    mViewHolder.tv_progress.setText(mViewHolder.percent + "%");

                    mViewHolder.tv_progress.invalidate();

                    break;
                // Storage failures from submitShipin reach the listener only through this case.
                case 2:

                    mViewHolder.tv_progress.setText("失败");

                    mupdateRefresh.updateRefresh(false, mViewHolder.mSourceExpert);

                    break;

                // Only the label changes here; the listener learns of success after registration
                // in uploadShipin.
                case 3:
                    mViewHolder.tv_progress.setText("100%");

                    break;

                default:
                    break;
            }

        }
    };

    /**
     * Each inflated cell has one holder kept in its tag, and newUploadHolder adds one holder per
     * upload. position holds the key number, not the grid position, and percent the last progress
     * value for mHandler.
     */
    public class ViewHolder {
        private ImageView iv_shipin;
        private VideoThumbnail iv_video;
        private TextView tv_progress;
        private int position;
        private SourceExpert mSourceExpert;
        private int percent;

        @Override
        public String toString() {
            return "ViewHolder [iv_shipin=" + iv_shipin + ", iv_video="
                    + iv_video + ", tv_progress=" + tv_progress + ", position="
                    + position + ", mSourceExpert=" + mSourceExpert.toString() + ", percent="
                    + percent + "]";
        }

    }

    /**
     * Sets the loaded bitmap only when both the view and the bitmap are present.
     */
    BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {
        @Override
        public void imageLoad(ImageView imageView, Bitmap bitmap,
                              Object... params) {
            if (imageView != null && bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    };

    /**
     * The listener gets true with the registered item on success and false with the item on any
     * failure. The upload callbacks call it without a null check, so it must be set before uploads
     * start.
     */
    public void setupdateRefresh(UpdateRefresh mupdateRefresh) {
        this.mupdateRefresh = mupdateRefresh;
    }
    UpdateRefresh mupdateRefresh;
    public interface UpdateRefresh {

        void updateRefresh(boolean b,SourceExpert mSourceExpert);
    }
}
