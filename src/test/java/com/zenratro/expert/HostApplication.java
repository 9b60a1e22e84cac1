package com.zenratro.expert;

import android.graphics.Bitmap;

import com.zenratro.expert.main.ZenraTroApplication;

import java.nio.ByteBuffer;

/**
 * ZenraTroApplication as the tests and the start create it (robolectric.properties). Its one native graphics call on
 * the main thread comes first because Robolectric's native runtime sets up its JNI constants unsafely when several
 * threads (the image loaders) make their first call at once: the JVM then aborts.
 */
public class HostApplication extends ZenraTroApplication {

	@Override
	public void onCreate() {
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
		super.onCreate();
	}
}
