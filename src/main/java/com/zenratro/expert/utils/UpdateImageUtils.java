/*
 * Uploads one local image in two steps: a POST to the token endpoint returns an upload token and
 * object key, then the Qiniu UploadManager puts the file under that key. Each outcome is reported
 * to the UploadImgResult listener. updateImg stores the context and path, then posts the shared
 * instance as a Runnable, so run starts the token request on the handler's thread. The listener is
 * called without a null check, so setUploadImgResult must be called before updateImg.
 */
package com.zenratro.expert.utils;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.zenratro.expert.data.UserInfo;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateImageUtils implements Runnable {
    /**
     * Created lazily by getInstance and then returned to every caller, so the listener, path and
     * flags are shared by all users.
     */
    private static UpdateImageUtils mUpdateImageUtils;
    /**
     * The static fields are replaced on every accepted updateImg call, so toasts use the context
     * from the most recent call.
     */
    private static Context mContext;
    private static DsShareUtils mDsShareUtils;
    private static UserInfo mUserInfo;
    private static HttpUtils mDsHttpUtils;
    /**
     * Each result path calls this listener: the success path, the request failure, the JSON parse
     * error and the upload error.
     */
    private UploadImgResult mUploadImgResult;
    public void setUploadImgResult(UploadImgResult onUploadImgResult) {
        mUploadImgResult = onUploadImgResult;
    }

    private UpdateImageUtils () {

    }
    public static UpdateImageUtils getInstance() {
        if (mUpdateImageUtils == null) {
            mUpdateImageUtils = new UpdateImageUtils();
        }
        return mUpdateImageUtils;
    }
    /**
     * The caller's isRunning argument gates the call, and when it is true nothing happens. The
     * path is stored before the post, so getQINIU reads it once the token arrives. DsHttpUtils is
     * assigned to an HttpUtils field, so it must be an HttpUtils subtype.
     */
    public void updateImg(boolean isRunning, Context context, String path) {
        if (!isRunning) {
            mContext = context;
            this.path = path;
            mDsShareUtils = new DsShareUtils(context);
            mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
            mDsHttpUtils = new DsHttpUtils(context);
            isRunning = this.isRunning;
            // The token request is deferred until the handler processes this Runnable, so it does
            // not run inside updateImg.
            mhandler.post(this);
        }
    }
    public interface UploadImgResult {
        public void mUploadImgSuccess(String url);
        public void mUploadImgError(String errorMsg);
    }

    @Override
    public void run() {
        getQNToken();
    }
    private boolean isRunning = false;
    /**
     * Android binds a no-argument Handler to the Looper of the thread that builds the instance,
     * which is the thread of the first getInstance call. That thread must have a Looper.
     */
    private Handler mhandler=new Handler();
    private void getQNToken() {
        isRunning = true;
        // The POST carries no parameters. Control continues only in the callbacks below.
        mDsHttpUtils.send(HttpRequest.HttpMethod.POST, "http://api-host.example/uploadtoken", new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                // On a transport failure the flag is cleared, a short failure toast is shown, and
                // the library's message goes to the listener.
                isRunning = false;
                Toast.makeText(mContext,"上传图片失败" ,Toast.LENGTH_SHORT).show();
                mUploadImgResult.mUploadImgError(msg);
            }

            @Override
            public void onStart() {
                super.onStart();
                isRunning = true;
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    // The "data" field holds JSON as a string, so it is parsed a second time. If
                    // it is missing, optString yields "" and the second parse throws, which is
                    // reported to the listener as an error.
                    String msg = new JSONObject(responseInfo.result.toString()).optString("data");
                    JSONObject object = new JSONObject(msg);
                    // optString returns "" for missing fields, so an incomplete response still
                    // reaches the upload with empty values.
                    String upload_token = object.optString("upload_token");
                    String qiniu_key = object.optString("qiniu_key");
                    getQINIU(upload_token,qiniu_key);
                    DsLogUtil.e("info","upload_token received");
                    DsLogUtil.e("info","qiniu_key====="+qiniu_key);
                } catch (JSONException e) {
                    e.printStackTrace();
                    isRunning = false;
                    mUploadImgResult.mUploadImgError(e.getMessage());
                }
            }
        });
    }

    /**
     * Set by updateImg before the Runnable is posted, and read when the upload starts.
     */
    private  String path;

    private void getQINIU(String qiniuToken, final String qiniu_key) {
        UploadManager uploadManager = new UploadManager();
        // A new UploadManager is built for every upload. The file comes from the path stored by
        // the last accepted updateImg call.
        File file = new File(path);

        // The final null argument passes no UploadOptions, so the upload uses the library
        // defaults.
        uploadManager.put(file, qiniu_key, qiniuToken,
                new UpCompletionHandler() {

                    @Override
                    public void complete(String key, com.qiniu.android.http.ResponseInfo info, JSONObject response) {
                        try {
                            // The upload counts as successful when info.error is null or empty.
                            // The listener then receives the key reported by the completion.
                            if (StringUtils.isNullOrEmpty(info.error)) {
                                mUploadImgResult.mUploadImgSuccess(key);
                            } else {
                                Toast.makeText(mContext,"上传图片失败" ,Toast.LENGTH_SHORT).show();
                                mUploadImgResult.mUploadImgError("上传图片失败");
                                isRunning = false;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, null);

    }
}
