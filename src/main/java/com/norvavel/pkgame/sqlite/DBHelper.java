/*
 * Keeps one SQLite helper per process over a local database of four tables, and each table is read
 * back as a single column of strings through queryColumn. Insert and delete methods use the
 * writable database and queries use the readable one, and either call opens the file on first use.
 * pkzhanyou is keyed by battle id, so a second insert for the same id is rejected by the primary
 * key and insert returns -1.
 */
package com.norvavel.pkgame.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norvavel.pkgame.service.vo.NewPKquanInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 本地数据库 pkgame.db：
 * winbattle 已处理过的键（获胜的战斗 id、每天一次的领取记录），
 * getdou 领豆的日期（每次一行），
 * pkzhanyou 战斗已读的消息总数，
 * cache 网络数据缓存（CacheDao）。
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "pkgame.db";
	/**
	 * onCreate runs only when the database file does not yet exist. A changed schema would reach
	 * existing installs only through onUpgrade.
	 */
	private static final int DB_VERSION = 1;
	private static DBHelper instance;

	private DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	public static synchronized DBHelper getInstance(Context context) {
		if (instance == null) {
			// Keeping the application context rather than the caller's stops an Activity from
			// living as long as this singleton.
			instance = new DBHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// winbattle and getdou have no key, so the same id or date can be stored repeatedly and is
		// returned once per row.
		db.execSQL("CREATE TABLE winbattle (battleid TEXT)");
		db.execSQL("CREATE TABLE getdou (time TEXT)");
		db.execSQL("CREATE TABLE pkzhanyou (battleid TEXT PRIMARY KEY, newstotal TEXT)");
		db.execSQL("CREATE TABLE cache (md5 TEXT PRIMARY KEY, content TEXT, readtime TEXT, updatetime TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public List<String> queryWinBattleID() {
		return queryColumn("SELECT battleid FROM winbattle", null);
	}

	public void insertWinBattleID(String battleid) {
		ContentValues values = new ContentValues();
		values.put("battleid", battleid);
		getWritableDatabase().insert("winbattle", null, values);
	}

	/**
	 * 记一次领豆，日期为今天（yyyy-MM-dd）
	 */
	public void insertGetDouTime() {
		ContentValues values = new ContentValues();
		// Only the local date is stored, so two grants on one day give two identical rows, and
		// queryGetTimes returns both.
		values.put("time", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		getWritableDatabase().insert("getdou", null, values);
	}

	public List<String> queryGetTimes() {
		return queryColumn("SELECT time FROM getdou", null);
	}

	/**
	 * 该战斗还没有记录时为 true
	 */
	public boolean queryBattleid(String battleid) {
		// queryColumn gives an empty list when no row matches, so an unseen battle yields true.
		return queryColumn("SELECT battleid FROM pkzhanyou WHERE battleid = ?",
				new String[] { battleid }).isEmpty();
	}

	public void insertNewsPkZhanyou(NewPKquanInfo info) {
		ContentValues values = new ContentValues();
		values.put("battleid", info.getBattleid());
		values.put("newstotal", info.getNewstotal());
		getWritableDatabase().insert("pkzhanyou", null, values);
	}

	public void deletePkZhanyou(String[] battleid) {
		// The array is the whereArgs for a single placeholder, so it must hold exactly one id, for
		// example new String[] { id }. SQLite rejects extra bind arguments.
		getWritableDatabase().delete("pkzhanyou", "battleid = ?", battleid);
	}

	/**
	 * 该战斗记下的消息总数；没有记录时为 ""
	 */
	public String queryNewsTotal(String battleid) {
		List<String> list = queryColumn("SELECT newstotal FROM pkzhanyou WHERE battleid = ?",
				new String[] { battleid });
		// A stored null newstotal also comes back as "", so callers cannot tell a missing row from
		// a null count.
		return list.isEmpty() || list.get(0) == null ? "" : list.get(0);
	}

	public List<String> queryColumn(String sql, String[] args) {
		List<String> list = new ArrayList<String>();
		// Only column 0 of each row is read, as a string. args may be null when the SQL has no
		// placeholders.
		Cursor cursor = getReadableDatabase().rawQuery(sql, args);
		// The finally closes the cursor even when reading throws.
		try {
			while (cursor.moveToNext()) {
				list.add(cursor.getString(0));
			}
		} finally {
			cursor.close();
		}
		return list;
	}
}
