/*
 * Keeps two counters, q_num and v_num, in local storage and refreshes them from the server.
 * updateNum posts a request and parses the reply into this class with fastjson. Only when res is
 * "success" and either count differs from the stored one does it save both and call notifyNum.
 * notifyNum starts another updateNum and broadcasts the "update_msg_num" action, so the fetch
 * repeats until a reply matches what is stored.
 */
package com.alvatra.open.bean;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsLogUtil;
import com.zenratro.expert.utils.DsShareUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class MsgNum {

    public String res;
    public String msg;
    public DataBean data;

    public static class DataBean {
        public int q_num;
        public int v_num;
        public String share;
        public BadgesBean badges;

        public static class BadgesBean {
            public int consult_badge;
            public int consult2_badge;
            public int dialog_badge;
            public int message_badge;
            public int sns_badge;
        }
    }


    /**
     * Writes both counts, each passing its own name as both string arguments. getqnum and getvnum
     * read the same pairs back.
     */
    public static void setnum(DsShareUtils mDsShareUtils, int q_num, int v_num) {
        mDsShareUtils.setIntForShare("q_num", "q_num", q_num);
        mDsShareUtils.setIntForShare("v_num", "v_num", v_num);

    }

    public static int getqnum(DsShareUtils mDsShareUtils) {
        return mDsShareUtils.getIntForShare("q_num", "q_num");

    }

    public static int getvnum(DsShareUtils mDsShareUtils) {
        return mDsShareUtils.getIntForShare("v_num", "v_num");
    }


    public static void updateNum(final Context mContext) {
        RequestParams params = new RequestParams();

        // A new storage helper is built on every call; both it and the context are captured by the
        // callback below.
        final DsShareUtils mDsShareUtils = new DsShareUtils(mContext);
        DsHttpUtils mDsHttpUtils = new DsHttpUtils(mContext);
        UserInfo mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
        // The request carries no parameters, and the reply body is handled only in onSuccess.
        mDsHttpUtils.send(HttpRequest.HttpMethod.POST, "http://api.example/user/qv/num", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                DsLogUtil.e("msg","responseInfo-updateNum-"+responseInfo.result);
                MsgNum mMsgNum = JSONObject.parseObject(responseInfo.result, MsgNum.class);
                if (mMsgNum != null && mMsgNum.data != null && "success".equals(mMsgNum.res)){
                    // Example: with stored 3 and 5, a reply of 3 and 6 rewrites both counts and
                    // runs notifyNum, while a reply of 3 and 5 ends here.
                    if (mMsgNum.data.q_num != getqnum(mDsShareUtils) || mMsgNum.data.v_num != getvnum(mDsShareUtils)) {
                        setnum(mDsShareUtils, mMsgNum.data.q_num, mMsgNum.data.v_num);
                        notifyNum(mContext);
                    }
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

            // Failures are dropped, leaving the stored counts as they were.
            @Override
            public void onFailure(HttpException error, String msg) {
            }
        });
    }

    /**
     * Calls updateNum first, then sends the broadcast. Because updateNum calls back here only on a
     * change, the pair stops once the counts match.
     */
    public static void notifyNum(Context mContext) {
        updateNum(mContext);
        Intent mIntent = new Intent();
        mIntent.setAction("update_msg_num");
        mContext.sendBroadcast(mIntent);
    }


}
