/*
 * Process-wide singleton that init() installs as the default uncaught-exception handler. On a
 * crash it appends the thread name, the app version and the stack trace to the crash log, then
 * passes the crash to the handler that was installed before it.
 */
package com.zenratro.expert.utils;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 未捕获的异常先写进崩溃日志（FileUtils 的 crash.txt），再交给系统原来的处理
 */
public class CrashHandlerUtil implements Thread.UncaughtExceptionHandler {

	private static final CrashHandlerUtil INSTANCE = new CrashHandlerUtil();
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;

	private CrashHandlerUtil() {
	}

	public static CrashHandlerUtil getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		mContext = context;
		// The identity check makes repeated init calls harmless; without it the saved previous
		// handler would become this one, and a crash would call itself endlessly.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter sw = new StringWriter();
		ex.printStackTrace(new PrintWriter(sw));
		FileUtils.writeF(thread.getName() + " " + StringUtils.getVersionName(mContext) + "\n" + sw, "crash");
		// Delegating lets the previous handler still run; with no previous handler the crash is
		// only logged.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
