/*
 * Each method opens the ad.db database through AdDbOpenHelper, runs one query or change on
 * ad_table, and closes it before returning, so no connection is held between calls.
 */
package com.zenratro.expert.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class AdDao {

    private AdDbOpenHelper helper;

    public AdDao(Context context) {
        helper = new AdDbOpenHelper(context, "ad.db", 1);
    }


    //查询所有广告
    public ArrayList<AD> getADs() {
        ArrayList<AD> ADs = new ArrayList<>();
        //获取可读的数据库操作类
        SQLiteDatabase db = helper.getReadableDatabase();
        //查询数据
        Cursor c = db.rawQuery("select * from ad_table", null);
        if (c != null) {
            //处理数据
            while (c.moveToNext()) {
                AD ad = new AD();
                // Appending an empty string turns a null _id into the text 'null'.
                ad.setId(c.getString(c.getColumnIndex("_id"))+"");
                ad.setAdServerUrl(c.getString(c.getColumnIndex("ad_server_url")));
                ad.setAdNativeUrl(c.getString(c.getColumnIndex("ad_native_url")));
                ADs.add(ad);
            }
            c.close();
        }
        db.close();//释放资源
        // An empty table gives an empty list, never null.
        return ADs;
    }

    //插入数据
    public long addAD(AD ad) {
        // Stays -1 if insert fails, since SQLiteDatabase.insert also returns -1 on error;
        // otherwise it holds the new row id.
        long id = -1;
        //获取可读可写的数据库操作类
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("ad_server_url", ad.getAdServerUrl());
        values.put("ad_native_url", ad.getAdNativeUrl());
        id = db.insert("ad_table", null, values);//主键
        db.close();
        return id;
    }

    //更新数据
    public int updateAD(AD ad) {
        int rows = -1;
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("ad_server_url", ad.getAdServerUrl());
        values.put("ad_native_url", ad.getAdNativeUrl());
        // Matches on _id via a bound argument; an AD whose id is null becomes the text 'null',
        // matches no row, and 0 is returned.
        rows = db.update("ad_table", values, "_id=?", new String[]{String.valueOf(ad.getId())});
        db.close();
        return rows;
    }

    //删除数据
    public int deleteAD(int id) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // The int id goes straight into the where clause, and the count of deleted rows is
        // returned, 0 if none matched.
        int rows = db.delete("ad_table", "_id=" + id, null);
        db.close();
        return rows;
    }
}
