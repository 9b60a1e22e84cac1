/*
 * Sends an analytics event: eid and etp go as POST body fields through DsHttpUtils, which adds the
 * session token header and switches the address to https. The response or failure message is only
 * logged, and nothing is returned to the caller.
 */
package com.zenratro.expert.utils;

import android.content.Context;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class TongJiHttpUtils
{
    //统计
    public static void tongji(Context mContext, String eid, String etp)
    {
        DsHttpUtils mhttp = new DsHttpUtils(mContext);
        RequestParams mParams = new RequestParams();
        mParams.addBodyParameter("eid", eid);
        mParams.addBodyParameter("etp", etp);

        mhttp.send(HttpRequest.HttpMethod.POST, "http://api.sample.example/event/log", mParams, new RequestCallBack<String>()
        {
            @Override
            public void onSuccess(ResponseInfo<String> stringResponseInfo)
            {
                DsLogUtil.e("info", "eventlog--" + stringResponseInfo.result);
            }

            @Override
            public void onFailure(HttpException e, String s)
            {
                DsLogUtil.e("info", "eventlog--" + s);
            }
        });
    }
}
