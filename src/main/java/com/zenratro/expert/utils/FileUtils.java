/*
 * Appends text to log files under the external storage root. writeF adds a timestamp and a
 * newline, while writeFileForWeiChatPay writes the message unchanged. Every write goes through one
 * synchronized method, so writes from different threads do not interleave.
 */
package com.zenratro.expert.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志文件：写在外部存储的 /zenratro/log/ 下，每行带时间
 */
public class FileUtils {

	public static final String LOG_DIR = "/zenratro/log/";

	/** 追加一行到 logName.txt */
	public static void writeF(String msg, String logName) {
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
		// For example writeF("x", "crash") appends "yyyy-MM-dd HH:mm:ss  x" followed by a newline
		// to crash.txt.
		append(logName + ".txt", time + "  " + msg + "\n");
	}

	/** 微信支付的过程记录（消息自带时间） */
	public static void writeFileForWeiChatPay(String msg) {
		append("weixinpay.txt", msg);
	}

	private static synchronized void append(String fileName, String text) {
		File dir = new File(Environment.getExternalStorageDirectory() + LOG_DIR);
		// The directory is created on demand; if that fails, the open below throws and the message
		// is lost after the stack trace is printed.
		if (!dir.exists()) {
			dir.mkdirs();
		}
		FileOutputStream out = null;
		try {
			// Opened in append mode, so earlier entries are kept.
			out = new FileOutputStream(new File(dir, fileName), true);
			out.write(text.getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
