// Stand-in for the Qiniu Pili streaming SDK's StreamingEnv: there is no native streaming library to load, so init does nothing.
package com.qiniu.pili.droid.streaming;

import android.content.Context;

public class StreamingEnv {
	public static void init(Context context) {
	}
}
