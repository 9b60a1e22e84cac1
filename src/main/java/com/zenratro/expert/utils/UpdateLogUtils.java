/*
 * Uploads one fixed log file from external storage to Qiniu and deletes the local copy once the
 * upload succeeds. updatelog reads the stored user info and builds a key of the form
 * expert/android/log/release/<user_id>/<yyyy-MM-dd-HH:mm:ss>. It then requests a token only when
 * the user info is present and the file exists. The token response drives getQINIU. Failures in
 * either step are silent apart from printed stack traces.
 */
package com.zenratro.expert.utils;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;

import com.zenratro.expert.data.UserInfo;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateLogUtils {
    private static Context mContext;
    private static DsShareUtils mDsShareUtils;
    private static UserInfo mUserInfo;
    private static DsHttpUtils mDsHttpUtils;
    public int uid;
    private static UpdateLogUtils mGetMeetingCallback;
    private boolean isstart;
    private String mClassId2;

    private UpdateLogUtils() {
    }

    public static UpdateLogUtils getInstance() {
        if(mGetMeetingCallback == null){
            mGetMeetingCallback = new UpdateLogUtils();
        }
        return mGetMeetingCallback;
    }
    /**
     * With no stored user info nothing happens, and no key or HTTP helper is created. The key uses
     * the current time to the second, so two calls in the same second produce the same key.
     */
    public void updatelog(Context context) {
        mContext = context;
        mDsShareUtils = new DsShareUtils(context);
        mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
        if (mUserInfo!=null){
            Date d = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
            String dateNowStr = sdf.format(d);
            url = "expert/android/log/release/"+ mUserInfo.user_id   + "/"  +dateNowStr;
            mDsHttpUtils = new DsHttpUtils(context);
            if (file.exists()){
                getQNToken();
            }
        }

    }
    private boolean isRunningState = false;
    private boolean isRunningStatePush = false;
    private Handler mhandler=new Handler();
    private void getQNToken() {
        // Request failures are ignored: nothing is reported, retried or cleared.
        mDsHttpUtils.send(HttpRequest.HttpMethod.POST, "http://api-host.example/uploadtoken", new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {

            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    String msg = new JSONObject(responseInfo.result.toString()).optString("data");
                    JSONObject object = new JSONObject(msg);
                    String upload_token = object.optString("upload_token");
                    final String qiniu_key = object.optString("qiniu_key");
                    // The upload uses the key built in updatelog, not the qiniu_key from the
                    // response.
                    getQINIU(upload_token,url);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private  String url;
    /**
     * Resolved once, when the singleton is constructed. updatelog checks that this file exists
     * before any request is sent.
     */
    private File file = new File(Environment.getExternalStorageDirectory()+"/shengwang/shengwang");

    private void getQINIU(String qiniuToken, final String qiniu_key) {
        UploadManager uploadManager = new UploadManager();

        // A new UploadManager is built for each upload, and the file is sent as text/plain.
        uploadManager.put(file, qiniu_key, qiniuToken,
                new UpCompletionHandler() {

                    @Override
                    public void complete(String key, com.qiniu.android.http.ResponseInfo info, JSONObject response) {
                        try {
                            // The file is deleted only when info.error is null or empty. After a
                            // failed upload it stays in place for a later updatelog call.
                            if (StringUtils.isNullOrEmpty(info.error)) {
                                DsLogUtil.e("lllll", "arg0---" + key);
                                // the log file is removed once it has been uploaded
                                if (file.exists()){
                                    file.delete();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new UploadOptions(null, "text/plain", false, null, null));
    }
}
