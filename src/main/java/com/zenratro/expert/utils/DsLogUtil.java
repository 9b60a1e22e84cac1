/*
 * Wraps android.util.Log with short static helpers, a default tag and one method that picks the
 * Log call from a level, and also holds two soft keyboard helpers. The level-less log overloads
 * feed into the four-argument log, and the one- and two-argument helpers call Log directly.
 */
package com.zenratro.expert.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class DsLogUtil
{
	public final static String JACK_TAG = "jack.log";
	private static final String DEFAULT_TAG = "haha";
	private static final boolean isLog = true;

	public static void log(String tag, int level, String content, Throwable t)
	{

		// DEBUG and WARN both go to d(tag, content), which writes at debug level without the
		// throwable; ERROR, INFO and VERBOSE pass the throwable when one is given. An unlisted
		// level such as Log.ASSERT logs nothing.
		switch (level)
		{

		case Log.DEBUG:
		{
			if (t == null)
				d(tag, content);
			else
				d(tag, content);
			break;
		}

		case Log.ERROR:
		{

			if (t == null)
				e(tag, content);
			else
				Log.e(tag, content, t);

			break;
		}

		case Log.INFO:
		{

			if (t == null)
				Log.i(tag, content);
			else
				Log.i(tag, content, t);
			break;
		}

		case Log.VERBOSE:
		{

			if (t == null)
				Log.v(tag, content);
			else
				Log.v(tag, content, t);
			break;
		}

		case Log.WARN:
		{

			if (t == null)
				d(tag, content);
			else
				d(tag, content);
			break;
		}
		default:
			break;
		}

	}

	public static void log(String tag, int level, String content)
	{

		log(tag, level, content, null);
	}

	public static void v(String value)
	{
		Log.v(DEFAULT_TAG, value);

	}

	public static void d(String value)
	{
        Log.d(DEFAULT_TAG,value);
	}

	public static void i(String value)
	{
        Log.i(DEFAULT_TAG,value);

	}

	public static void e(String value)
	{
        Log.e(DEFAULT_TAG,value);

	}

	public static  void v(String key,String value){
		Log.v(key,value);
	}
	public static  void d(String key,String value){
        Log.d(key,value);
	}
	public static  void i(String key,String value){
        Log.i(key, value);
	}
	public static  void e(String key,String value){
        Log.e(key, value);
	}

	public static void log(String content)
	{
		// Written at info level under the default tag.
		log(DEFAULT_TAG, Log.INFO, content, null);
	}



	/**
	 * 隐藏当前软键盘
	 *
	 * @param activity
	 */
	public static void hideSoftKeyBoard(Activity activity)
	{
		// peekDecorView returns null before the window's view exists, and then no keyboard call is
		// made.
		View v = activity.getWindow().peekDecorView();
		if (v != null && v.getWindowToken() != null)
		{
			try
			{
				InputMethodManager imm = (InputMethodManager) activity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// If no view has focus, getCurrentFocus returns null and the catch below absorbs
				// the resulting exception.
				imm.hideSoftInputFromWindow(activity.getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * 弹出键盘
	 *
	 * @param context
	 */
	public static void showSoftKeyBroad(Context context,EditText editText)
	{
		((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
				.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

}
