/*
 * Collects page visits and events as XML fragments appended to one preferences string, then posts
 * them all in a single request on a background thread. startPage keeps open pages in memory, and
 * endPage turns each one into a record with its start time and elapsed milliseconds. Recording,
 * sending and finishing a send all run under the singleton's lock. The sending and again flags let
 * only one request run at a time, and trigger a follow-up send if another was asked for meanwhile.
 */
package com.norvavel.statistic;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;

import com.norvavel.pkgame.Apis;
import com.norvavel.pkgame.service.info.HttpGetPush;
import com.norvavel.pkgame.util.LogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * 统计：记录页面访问（开始时间、停留毫秒数）和事件，用命令 statisticv07 发给游戏服务器。
 * 记录先存进 preferences，发送成功后删除：quit() 立即发送，init() 发送以前没发出的记录。
 */
public class Statistic {

	private static Statistic instance;
	private Context mContext;
	/**
	 * Pages not yet ended. A page that is never ended stays here and is never recorded.
	 */
	private final List<Page> openPages = new ArrayList<Page>();
	// 正在发送；发送期间又要求发送时 again 为 true，发完再发一次
	private boolean sending;
	private boolean again;

	/** 一个还没结束的页面 */
	private static class Page {
		Object view;
		String fields;
		String start;
		/**
		 * elapsedRealtime keeps counting during sleep and is not moved by clock changes, so
		 * durations come from it. The start field holds wall-clock text for the record.
		 */
		long startClock;
	}

	private Statistic(Context context) {
		mContext = context;
	}

	public static synchronized Statistic getInstance(Context context) {
		if (instance == null) {
			instance = new Statistic(context.getApplicationContext());
		}
		return instance;
	}

	public void init() {
		init(null);
	}

	/**
	 * 开始统计并发送以前留下的记录；context 为 null 时用 getInstance 时的 Context
	 */
	public void init(Context context) {
		if (context != null) {
			// Switching to the application context keeps a passed-in Activity from being held.
			mContext = context.getApplicationContext();
		}
		send();
	}

	/**
	 * 页面开始；同一个 pageView 的页面在 endPage 时结束
	 */
	public synchronized void startPage(Object pageView, String category, String pageId, String parameters,
			String title, String userId) {
		Page page = new Page();
		page.view = pageView;
		page.fields = tag("category", category) + tag("pageid", pageId) + tag("params", parameters)
				+ tag("title", title) + tag("uid", userId);
		page.start = now();
		page.startClock = SystemClock.elapsedRealtime();
		openPages.add(page);
	}

	/**
	 * 结束 context 这个界面开始的所有页面，记下停留时长
	 */
	public synchronized void endPage(Context context) {
		Iterator<Page> it = openPages.iterator();
		while (it.hasNext()) {
			Page page = it.next();
			// The match is by identity, so only the exact object given to startPage matches;
			// NextActivity passes itself to both calls. Every page started with that object is
			// ended, not just the latest one.
			if (page.view == context) {
				it.remove();
				// A page started at 1000 ms and ended at 4500 ms gets a duration of 3500.
				long duration = SystemClock.elapsedRealtime() - page.startClock;
				record("<page>" + page.fields + tag("start", page.start) + tag("duration", String.valueOf(duration))
						+ "</page>");
			}
		}
	}

	public synchronized void event(String category, String eventId, String parameters, String title,
			String userId) {
		record("<event>" + tag("category", category) + tag("eventid", eventId) + tag("params", parameters)
				+ tag("title", title) + tag("uid", userId) + tag("time", now()) + "</event>");
	}

	/**
	 * 退出：立即发送已记下的内容
	 */
	public void quit() {
		send();
	}

	private SharedPreferences prefs() {
		return mContext.getSharedPreferences("pkgame_statistic", Context.MODE_PRIVATE);
	}

	private void record(String item) {
		// Read, append, commit: the callers' locks stop two records from overwriting each other.
		prefs().edit().putString("records", prefs().getString("records", "") + item).commit();
	}

	private synchronized void send() {
		final String records = prefs().getString("records", "");
		if (sending) {
			// A request is already out, so this send is remembered and run after it finishes
			// instead of starting a second one.
			again = true;
			return;
		}
		if (records.length() == 0) {
			return;
		}
		sending = true;
		// The records were escaped by tag when they were made, so they go into the body as they
		// are.
		final String body = "<xml><a>statisticv07</a><cmd>statisticv07</cmd>"
				+ tag("appname", Apis.STATISTIC_APP_NAME) + tag("appversion", Apis.STATISTIC_APP_VERSION)
				+ tag("communityid", Apis.deviceId) + "<records>" + records + "</records></xml>";
		final String url = Apis.URL;
		new Thread() {
			@Override
			public void run() {
				// The network call runs off the caller's thread. The records and body it uses are
				// final copies taken under the lock.
				String result = new HttpGetPush().GetRequestString(url, body);
				// Success means the answer contains <st>0</st>. A null answer counts as failure
				// and keeps the records.
				sent(records, result != null && result.contains("<st>0</st>"));
			}
		}.start();
	}

	/**
	 * 发送结束：成功时删掉已发出的部分（发送期间新记的留下）
	 */
	private synchronized void sent(String records, boolean ok) {
		sending = false;
		LogUtil.Verbose("Statistic", "sent: " + ok);
		if (ok) {
			String now = prefs().getString("records", "");
			// Records only grow by appending, so the sent snapshot is a prefix of what is stored
			// now. If "AB" was sent and "ABC" is stored, "C" is left.
			prefs().edit().putString("records", now.substring(records.length())).commit();
		}
		// This runs after sending is cleared, so the nested send starts a new request. If no
		// records are left, it returns at once.
		if (again) {
			again = false;
			send();
		}
	}

	private static String tag(String name, String value) {
		// htmlEncode escapes <, >, & and quotes so values cannot break the XML. A null value gives
		// an empty element.
		return "<" + name + ">" + (value == null ? "" : TextUtils.htmlEncode(value)) + "</" + name + ">";
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
