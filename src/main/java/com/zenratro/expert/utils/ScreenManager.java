/*
 * Keeps one process-wide, lazily created list of open activities, so screens can be added, removed
 * and closed in bulk by exit(cls). Every method locks the single instance, so calls from different
 * threads see a consistent list.
 */
package com.zenratro.expert.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开着的页面（BaseActivity 在创建时加入、销毁时移除）
 */
public class ScreenManager {

	private static ScreenManager instance;
	private final List<Activity> activities = new ArrayList<Activity>();

	private ScreenManager() {
	}

	public static synchronized ScreenManager getScreenManager() {
		if (instance == null) {
			instance = new ScreenManager();
		}
		return instance;
	}

	public synchronized void pushActivity(Activity activity) {
		activities.add(activity);
	}

	public synchronized void popActivity(Activity activity) {
		activities.remove(activity);
	}

	/** 关闭除 cls 类之外的所有页面 */
	public synchronized void exit(Class<?> cls) {
		// The loop walks a copy, so entries can be removed from the live list without a
		// ConcurrentModificationException.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			// The check is an exact class match, so subclasses of cls are still finished.
			if (!activity.getClass().equals(cls)) {
				activity.finish();
				activities.remove(activity);
			}
		}
	}
}
