/*
 * Copies the content behind a picked Uri into a new file in the app's cache directory and returns
 * that file, so later steps can work on a plain file path.
 */
package com.zenratro.expert.utils;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 把相册返回的 Uri 复制成缓存目录中的文件，供压缩使用
 */
public class CompressorFileUtils {

	public static File from(Context context, Uri uri) throws IOException {
		InputStream in = context.getContentResolver().openInputStream(uri);
		if (in == null) {
			throw new IOException("cannot open " + uri);
		}
		String name = uri.getLastPathSegment();
		// The millisecond prefix keeps repeated picks of the same name apart, and new
		// File(name).getName() keeps only the last part of the name.
		File file = new File(context.getCacheDir(), "pick_" + System.currentTimeMillis() + "_"
				+ (name == null ? "image" : new File(name).getName()));
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			// Both streams are closed even when copying throws.
			in.close();
			out.close();
		}
		return file;
	}
}
