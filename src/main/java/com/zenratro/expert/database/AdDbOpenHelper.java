/*
 * SQLite helper for the ad database. The caller supplies the file name and schema version, and the
 * cursor factory is always the default one.
 */
package com.zenratro.expert.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 广告库：表 ad_table(_id, ad_server_url, ad_native_url)
 */
public class AdDbOpenHelper extends SQLiteOpenHelper {

	public AdDbOpenHelper(Context context, String name, int version) {
		super(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table ad_table (_id integer primary key autoincrement, ad_server_url text, ad_native_url text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table and builds it again, so stored ad rows do not survive
		// an upgrade.
		db.execSQL("drop table if exists ad_table");
		onCreate(db);
	}
}
