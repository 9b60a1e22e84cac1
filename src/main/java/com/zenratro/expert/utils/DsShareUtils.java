/*
 * Thin wrapper over SharedPreferences. Objects are stored as fastjson strings in one fixed file,
 * while int and string values go to a file the caller names. Every write uses commit(), so the
 * value is written before the call returns.
 */
package com.zenratro.expert.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;

/**
 * 本地保存：对象按名字以 JSON 存入 SharedPreferences；整数、字符串存在以 file 命名的文件中
 */
public class DsShareUtils {

	/**
	 * One file holds all entry objects, so entry names must be unique across callers, because
	 * setShareForEntry overwrites by name.
	 */
	private static final String ENTRY_FILE = "ds_share";

	private final Context mContext;

	public DsShareUtils(Context context) {
		mContext = context;
	}

	private SharedPreferences prefs(String file) {
		return mContext.getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	/** 保存对象；value 为 null 时删除 */
	public void setShareForEntry(String name, Object value) {
		if (value == null) {
			clearShare(name);
		} else {
			// Stored as JSON text, so only the properties fastjson serialises survive a round
			// trip.
			prefs(ENTRY_FILE).edit().putString(name, JSON.toJSONString(value)).commit();
		}
	}

	/** 没有保存过时为 null */
	public <T> T getEntryForShare(String name, Class<T> cls) {
		String json = prefs(ENTRY_FILE).getString(name, null);
		if (json == null) {
			return null;
		}
		// Parsed again on each call, so every caller gets a fresh object and must save it back for
		// its changes to persist.
		return JSON.parseObject(json, cls);
	}

	public void clearShare(String name) {
		prefs(ENTRY_FILE).edit().remove(name).commit();
	}

	public void setIntForShare(String file, String key, int value) {
		prefs(file).edit().putInt(key, value).commit();
	}

	/** 没有保存过时为 0 */
	public int getIntForShare(String file, String key) {
		return prefs(file).getInt(key, 0);
	}

	/** 没有保存过时为 null */
	public String getStringForShare(String file, String key) {
		return prefs(file).getString(key, null);
	}
}
