/*
 * Reads and writes rows of the cache table keyed by md5 and maps them to and from CachePO. Every
 * method works through the DBHelper from getInstance and closes each cursor it opens; the Context
 * parameters are not used. getDeleteCache and deleteCacheInfo work as a pair for expiry: first
 * collect the old keys, then delete each one.
 */
package com.norvavel.pkgame.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norvavel.pkgame.sqlite.DBHelper;

import java.util.List;

/**
 * 缓存表（DBHelper 的 cache 表）的读写
 */
public class CacheDao {

	private DBHelper mHelper;

	public CacheDao(Context context) {
		mHelper = DBHelper.getInstance(context);
	}

	/**
	 * 取缓存；没有时返回内容为 null 的空 CachePO，不返回 null
	 */
	public CachePO getCacheInfo(Context context, String md5) {
		// When no row matches, every field of this object stays null; callers test the content,
		// not the returned object.
		CachePO cachePO = new CachePO();
		Cursor cursor = mHelper.getReadableDatabase().rawQuery(
				"SELECT md5, content, readtime, updatetime FROM cache WHERE md5 = ?", new String[] { md5 });
		try {
			if (cursor.moveToFirst()) {
				cachePO.setUriMd5(cursor.getString(0));
				cachePO.setContent(cursor.getString(1));
				cachePO.setReadTime(cursor.getString(2));
				cachePO.setUpdateTime(cursor.getString(3));
			}
		} finally {
			cursor.close();
		}
		return cachePO;
	}

	/**
	 * 加入缓存；同一个 md5 已有时替换
	 */
	public void addCacheInfo(Context context, CachePO cachePO) {
		mHelper.getWritableDatabase().replace("cache", null, toValues(cachePO));
	}

	public boolean isCacheInfoExist(Context context, String md5) {
		Cursor cursor = mHelper.getReadableDatabase().rawQuery(
				"SELECT md5 FROM cache WHERE md5 = ?", new String[] { md5 });
		try {
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	public void updateCacheInfo(Context context, CachePO cachePO) {
		// Unlike addCacheInfo, this changes nothing when the md5 is absent. It writes all four
		// columns, so a null field in cachePO overwrites the stored value with NULL.
		mHelper.getWritableDatabase().update("cache", toValues(cachePO), "md5 = ?",
				new String[] { cachePO.getUriMd5() });
	}

	/**
	 * 更新时间早于 time 的缓存的 md5（时间格式相同，按字符串比较即按时间先后）
	 */
	public List<String> getDeleteCache(Context context, String time) {
		// A row whose updatetime is NULL never matches, because comparing NULL with a value is not
		// true in SQL.
		return mHelper.queryColumn("SELECT md5 FROM cache WHERE updatetime < ?", new String[] { time });
	}

	public void deleteCacheInfo(Context context, String md5) {
		mHelper.getWritableDatabase().delete("cache", "md5 = ?", new String[] { md5 });
	}

	/**
	 * Shared by add and update, so both write the same four columns under the same names.
	 */
	private ContentValues toValues(CachePO cachePO) {
		ContentValues values = new ContentValues();
		values.put("md5", cachePO.getUriMd5());
		values.put("content", cachePO.getContent());
		values.put("readtime", cachePO.getReadTime());
		values.put("updatetime", cachePO.getUpdateTime());
		return values;
	}
}
