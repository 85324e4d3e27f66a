/*
 * Each Resource passed to addTask runs on a fresh thread: execute posts its Request-Body to its
 * url through HttpGetPush, picks the data class for its request key with newInfo, and parses the
 * answer into it. The listener's callbacks all run on that worker thread, in the order show
 * progress, close progress, then onFinished or onError.
 */
package com.norvavel.pkgame.service;

import com.norvavel.pkgame.network.NetWorkToolsXmlParsers;
import com.norvavel.pkgame.service.info.HttpGetPush;
import com.norvavel.pkgame.service.net.Resource;
import com.norvavel.pkgame.service.vo.BaseInfo;
import com.norvavel.pkgame.service.vo.CreateAreanBaseInfo;
import com.norvavel.pkgame.service.vo.FirstLoginBaseInfo;
import com.norvavel.pkgame.service.vo.NewBaseInfo;
import com.norvavel.pkgame.service.vo.PKZhanYouInfo;
import com.norvavel.pkgame.service.vo.PkgroupUserInfo;
import com.norvavel.pkgame.service.vo.TopBoardListInfo;
import com.norvavel.pkgame.service.vo.UploadNewReturnInfo;
import com.norvavel.pkgame.service.vo.UserInfo;
import com.norvavel.pkgame.service.vo.ZhanBaoDetailInfo;
import com.norvavel.pkgame.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;

/**
 * Runs the requests MobileEduService queues, each on its own thread: it posts the Resource's
 * "Request-Body" to its url, parses the answer into the data class the screens expect for its
 * request key, and tells the listener (which may be null).
 */
public class ConnectionManager {
	private static ConnectionManager instance = new ConnectionManager();

	public static ConnectionManager getInstance() {
		return instance;
	}

	/**
	 * No queue or pool: tasks start at once and run in parallel, so their results can arrive in
	 * any order.
	 */
	public void addTask(final Resource resource) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				execute(resource);
			}
		}).start();
	}

	private void execute(Resource resource) {
		ConsumerDataListener listener = resource.getListener();
		String key = resource.getRequestKey();
		if (listener != null) {
			listener.showConnectionProgress(resource.getProgressStyle());
		}
		BaseInfo info = null;
		Exception error = null;
		try {
			InputStream in = new HttpGetPush().GetRequest(resource.getUrl(),
					resource.getRequestProperty("Request-Body"));
			// A null stream is turned into an exception so it takes the same onError path as a
			// network or parse failure.
			if (in == null) {
				throw new IOException();
			}
			info = NetWorkToolsXmlParsers.parse(in, newInfo(key));
			info.setRequestKey(key);
			// 200 marks any answer that parsed, whatever its st says.
			info.setResponseCode(200);
		} catch (Exception e) {
			LogUtil.Error("ConnectionManager", key + " failed: " + e);
			error = e;
		}
		// Without a listener the result is dropped, after any failure has been logged.
		if (listener == null) {
			return;
		}
		listener.closeConnectionProgress(resource.getProgressStyle());
		// An exception thrown by the listener is only logged; it never leads to onError for a
		// request that succeeded.
		try {
			if (info != null) {
				listener.onFinished(key, info);
			} else {
				listener.onError(key, error);
			}
		} catch (Exception e) {
			LogUtil.Error("ConnectionManager", key + " listener failed: " + e);
		}
	}

	/** The data class each request key is read into. */
	private static BaseInfo newInfo(String key) {
		// Unknown or null keys fall through to a plain BaseInfo, so only the shared fields such as
		// st and msg are filled; "903015", for example, reads into NewBaseInfo.
		if ("903015".equals(key)) {
			return new NewBaseInfo();
		} else if ("903020".equals(key)) {
			return new CreateAreanBaseInfo();
		} else if ("903022".equals(key)) {
			return new FirstLoginBaseInfo();
		} else if ("903019".equals(key)) {
			return new UploadNewReturnInfo();
		} else if ("903018".equals(key)) {
			return new UserInfo();
		} else if ("903017".equals(key)) {
			return new PkgroupUserInfo();
		} else if ("903016".equals(key)) {
			return new PKZhanYouInfo();
		} else if ("903000".equals(key)) {
			return new TopBoardListInfo();
		} else if ("901173".equals(key) || "901174".equals(key)) {
			return new ZhanBaoDetailInfo();
		}
		return new BaseInfo();
	}
}
