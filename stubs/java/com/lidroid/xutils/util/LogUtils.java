// Stand-in for xUtils 2 (com.lidroid.xutils), not served: logging through android.util.Log, tagged with the caller.
package com.lidroid.xutils.util;

import android.text.TextUtils;
import android.util.Log;

public class LogUtils {

	public static String customTagPrefix = "";

	public static boolean allowI = true;

	public static void e(String content) {
		StackTraceElement caller = new Throwable().getStackTrace()[1];
		String className = caller.getClassName();
		String tag = className.substring(className.lastIndexOf('.') + 1) + "." + caller.getMethodName() + "(L:"
				+ caller.getLineNumber() + ")";
		Log.e(TextUtils.isEmpty(customTagPrefix) ? tag : customTagPrefix + ":" + tag, content);
	}
}
