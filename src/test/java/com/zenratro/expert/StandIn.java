package com.zenratro.expert;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.main.AppConstant;
import com.zenratro.expert.utils.DsShareUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

/** Test support: talks to the backend stand-in (stubs/server) and waits for the app's requests to be answered. */
public final class StandIn {

	private StandIn() {
	}

	/** Idles the main looper until the condition holds (background requests answer on it); fails after 10 s. */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the stand-in's answer");
			}
			Thread.sleep(20);
		}
	}

	/** Gives the app's requests and images time to be answered, idling the main looper meanwhile. */
	public static void settle(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** POSTs a form body to the stand-in and answers its text. */
	public static String post(String url, String form) throws Exception {
		return post(url, form, null);
	}

	/** POSTs a form body as the user of the token (the "sesstoken" header the app's client sends; none if null). */
	public static String post(String url, String form, String token) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod("POST");
		if (token != null) {
			c.setRequestProperty("sesstoken", token);
		}
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(form.getBytes("UTF-8"));
		out.close();
		return read(c);
	}

	/** The text of an answer. */
	public static String read(HttpURLConnection c) throws Exception {
		InputStream in = c.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			body.write(buffer, 0, n);
		}
		in.close();
		return body.toString("UTF-8");
	}

	/** The store back to its seed. */
	public static void reset() throws Exception {
		post("http://api.example/stub/reset", "");
	}

	/** Signs a seed user in and stores it as "Userinfo", as LoginActivity does. */
	public static UserInfo login(Context context, String mobile, String password) throws Exception {
		String answer = post("https://api.example/user/login", "mobile=" + mobile + "&password=" + password);
		UserInfo user = JSONObject.parseObject(answer).getJSONObject("data").getObject("user", UserInfo.class);
		AppConstant.TOKEN = user.sesstoken;
		new DsShareUtils(context).setShareForEntry("Userinfo", user);
		return user;
	}
}
