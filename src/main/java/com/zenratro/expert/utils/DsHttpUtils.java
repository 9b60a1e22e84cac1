/*
 * HttpUtils subclass that puts the logged-in user's session token on every request before sending
 * it. The user is read from shared storage once in the constructor, so an instance keeps that
 * token even if the stored user later changes. It also offers a check for a "success" result and a
 * file download that announces completion by broadcast.
 */
package com.zenratro.expert.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.zenratro.expert.data.Result;
import com.zenratro.expert.data.UserInfo;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

public class DsHttpUtils extends HttpUtils
{

	private String mOs = "os";

	private String mOsValue = "";

	private String mVersion = "os_version";

	private String mVersionValue = "";

	private String mChannel = "channel";

	private String mChannelValue = "";

	private String mAppversion = "app_version";

	private String mAppversionValue = "";

	private String mUserid = "logined_userid";

	private String mUseridValue = "";

	private String mDeviceid = "device_id";

	private String mDeviceidValue = "";
	private Context mContext;

	private UserInfo mUserInfo;

	public DsHttpUtils(Context context)
	{
		this.mContext = context;
		DsShareUtils mDsShareUtils = new DsShareUtils(context);
		mUserInfo = (UserInfo) mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
	}

	@Override
	public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url,
			RequestParams params, RequestCallBack<T> callBack)
	{
		// A null params object is replaced so the token header can always be set.
		if (params == null)
		{
			params = new RequestParams();
		}


		if (mUserInfo != null)
		{
			// setHeader replaces any sesstoken header the caller already added; with no stored
			// user no token header is sent.
			params.setHeader("sesstoken", mUserInfo.sesstoken);
		}
		// The session token travels only over TLS, so an http address is sent as https.
		if (url != null && url.startsWith("http://"))
		{
			url = "https://" + url.substring("http://".length());
		}

		DsLogUtil.e("url---", "url===" + url + "---params---" + params.toString());
		return super.send(method, url, params, callBack);
	}

	public boolean isSuc(String result)
	{
		try
		{
			// A parse error or a null res lands in the catch and yields false; only a res equal to
			// "success" returns true.
			Result mResult = JsonUtils.getBean(result, null, "", Result.class);

			if (mResult.res.equals("success"))
			{
				return true;
			}

		} catch (Exception e)
		{
			e.printStackTrace();
		}

		return false;
	}

	public void downloadShuye(final String url, String path)
	{
		// path is appended as is, so it needs a leading slash: "/a.pdf" gives
		// <root>/zenratro/zenratro/a.pdf.
		String savePath = Environment.getExternalStorageDirectory()
                + "/zenratro/zenratro" + path;

		// A null or empty URL starts no download and sends no broadcast.
		if(url==null || StringUtils.isNullOrEmpty(url)){
            return;
        }

		download(url, savePath, true, false, new RequestCallBack<File>()
		{
			@Override
			public void onStart()
			{

			}

			@Override
			public void onLoading(long total, long current, boolean isUploading)
			{

			}

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo)
			{
				//发送广播告诉已经下载完成
				Intent mIntent = new Intent("down_suc");
				// The "url" extra holds the local save path, not the remote address; receivers
				// listen for the "down_suc" action.
				mIntent.putExtra("url", savePath);
				mContext.sendBroadcast(mIntent);


			}

			// A failed download sends no broadcast, so listeners hear nothing.
			@Override
			public void onFailure(HttpException arg0, String arg1)
			{

			}
		});
	}
}
