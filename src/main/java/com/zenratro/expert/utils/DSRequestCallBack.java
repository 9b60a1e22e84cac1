/*
 * Base callback for app requests that catches an expired session before handing a response to a
 * subclass. onSuccess parses the result as JSON. A res of "not_login" shows a toast and runs exit,
 * while any other result, including text that is not JSON, goes to continueFunction. exit clears
 * the saved user, opens the login screen, finishes the current activity and then posts a logout
 * request.
 */
package com.zenratro.expert.utils;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.zenratro.expert.activity.LoginActivity;
import com.zenratro.expert.data.UserInfo;
import com.alvatra.open.activity.ExpertSetActivity;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DSRequestCallBack<T> extends RequestCallBack<T>
{

	private Activity context;

	DsShareUtils mDsShareUtils;

	private UserInfo mUserInfo;

	public DSRequestCallBack(Activity context)
	{
		this.context = context;
		mDsShareUtils = new DsShareUtils(context);
		// The user is read once here; exithttp uses this copy, so the logout request still carries
		// the token after exit has cleared the stored entry.
		mUserInfo = (UserInfo) mDsShareUtils.getEntryForShare("Userinfo",
				UserInfo.class);
	}

	/**
	 * Failures are ignored here; a subclass overrides this to react.
	 */
	@Override
	public void onFailure(HttpException arg0, String arg1)
	{

	}

	@Override
	public void onSuccess(ResponseInfo<T> responseInfo)
	{
		try
		{
			JSONObject js = new JSONObject(responseInfo.result.toString());

			// optString returns an empty string when res is missing, so such a response goes to
			// continueFunction.
			if (js.optString("res").equals("not_login"))
			{
				Toast.makeText(context, "token失效，请重新登陆！", Toast.LENGTH_SHORT)
						.show();

				exit();

			} else
			{
				continueFunction(responseInfo);
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
			// A body that is not JSON is still passed on, so a subclass can handle plain responses
			// itself.
			continueFunction(responseInfo);
		}

	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	protected void exit()
	{

		mDsShareUtils.clearShare("Userinfo");
		ScreenManager.getScreenManager().exit(ExpertSetActivity.class);
		context.startActivity(new Intent(context, LoginActivity.class));
		context.finish();

		exithttp();

	}

	private void exithttp()
	{
		DsHttpUtils http = new DsHttpUtils(context);
		RequestParams params = new RequestParams();
		if (mUserInfo != null)
		{
			params.addHeader("sesstoken", mUserInfo.sesstoken);

		}
		// Every callback method is empty, so the logout result is ignored and the user has already
		// been sent to login.
		http.send(HttpRequest.HttpMethod.POST,
				"http://api.sample.example/user/logout",
				params, new RequestCallBack<String>()
				{

					@Override
					public void onStart()
					{

					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading)
					{

					}

					@Override
					public void onSuccess(
							ResponseInfo<String> responseInfo)
					{

					}

					@Override
					public void onFailure(HttpException error, String msg)
					{

					}
				});

	}

	public abstract void continueFunction(ResponseInfo<T> responseInfo);
}
