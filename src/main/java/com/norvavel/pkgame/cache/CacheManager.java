/*
 * Caches responses in a database through CacheDao, keyed by the MD5 hex of the request URL and
 * stamped with local time strings in the "yyyy/MM/dd HH:mm:ss" pattern. Callers hash a URL with
 * getMD5Str, check or read entries, and decide staleness with isUpdate, which compares a stored
 * snapshot time with the current time in whole minutes. New content is stored only when its XML
 * has an st element whose text is "0". cleanCache starts a background thread that deletes entries
 * older than seven days. A single instance is shared, and all its public methods except cleanCache
 * synchronize on it.
 */
package com.norvavel.pkgame.cache;

import android.content.Context;
import android.text.TextUtils;

import com.norvavel.pkgame.util.LogUtil;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 对缓存控制类
 */
public class CacheManager {

	private static CacheManager mCacheManager = null;
	private Context mContext;
	private CacheDao mCacheDao;
	/**
	 * The same pattern formats stored times, the current time and the cleanup cutoff and also
	 * parses them back, so stored strings and their comparisons depend on it staying unchanged.
	 */
	private String template = "yyyy/MM/dd HH:mm:ss";

	private CacheManager(Context context) {
		mCacheDao = new CacheDao(context);
		mContext = context;
	}

	/**
	 * 使用单例模式，确保Manager只创建一次
	 * 
	 * @param context
	 * @return
	 */
	public static synchronized CacheManager getInstance(Context context) {
		// Only the context given on the first call is kept; later calls return the same instance
		// and ignore their argument.
		if (mCacheManager == null) {
			mCacheManager = new CacheManager(context);
		}
		return mCacheManager;
	}

	/**
	 * 获取缓存
	 * 
	 * @param url
	 * @return
	 */
	public synchronized CachePO getCacheInDB(String url) {
		String urlMd5 = getMD5Str(url);
		return mCacheDao.getCacheInfo(mContext, urlMd5);
	}

	/**
	 * 添加缓存内容
	 * 
	 * @param cachePO
	 */
	public synchronized void setCacheInDB(CachePO cachePO) {
		// A null PO, an empty key or empty content is dropped silently; this path only adds, while
		// updateCache hands its PO to the DAO without the st check.
		if (cachePO != null && (!TextUtils.isEmpty(cachePO.getUriMd5())) && (!TextUtils.isEmpty(cachePO.getContent()))) {
			// 返回值不为0的数据直接丢掉，不缓存
			if (filterString(cachePO.getContent())) {
				LogUtil.Verbose("CacheManager", "filterString success");
				mCacheDao.addCacheInfo(mContext, cachePO);
			}
		}

	}

	/**
	 * 屏蔽那些被平台拒绝的字符串
	 * 
	 * @param content
	 * @return
	 */
	private boolean filterString(String content) {
		boolean result = false;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			try {
				// Rejecting DOCTYPE declarations and not expanding entity references keeps the
				// parser from resolving entities declared inside the response.
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				// feature not supported by this parser
			}
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			ByteArrayInputStream is = new ByteArrayInputStream(content.getBytes("utf-8"));
			Document doc = builder.parse(is);

			// 在根节点下查找st节点
			Element item = (Element) doc.getDocumentElement().getElementsByTagName("st").item(0);
			result = (item.getFirstChild().getNodeValue()).equals("0");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 判断缓存是否存在
	 * 
	 * @param url
	 *            请求地址
	 * @return
	 */
	public synchronized boolean isCacheInfoExistInDB(String url) {
		String urlMd5 = getMD5Str(url);
		return mCacheDao.isCacheInfoExist(mContext, urlMd5);
	}

	/**
	 * 更新缓存内容
	 * 
	 * @param cachePO
	 */
	public synchronized void updateCache(CachePO cachePO) {
		mCacheDao.updateCacheInfo(mContext, cachePO);
	}

	/**
	 * 对字符串进行MD5摘要，返回32位的小写字符串
	 * 
	 * @param text
	 * @return
	 */
	public synchronized String getMD5Str(String text) {
		return md5(text);
	}

	/**
	 * 获取当前时间
	 * 
	 * @return 时间字符串表示
	 */
	public synchronized String getCurrentTime() {
		// A new formatter is made per call and uses the device's default time zone; its output is
		// what isUpdate measures stored times against.
		SimpleDateFormat sdf = new SimpleDateFormat("", Locale.SIMPLIFIED_CHINESE);
		sdf.applyPattern(template);
		return sdf.format(System.currentTimeMillis());
	}

	/**
	 * 判断是否需要进行数据更新
	 * 
	 * @param time
	 *            更新间隔（分钟）
	 * @param dataTime
	 *            快照时间
	 * @return
	 */
	public synchronized boolean isUpdate(long time, String dataTime) {
		boolean result = false;
		String currentTime = getCurrentTime();

		// Both times become whole minutes since the epoch, dropping seconds; with an interval of
		// 30, a snapshot at 10:00:00 and now 10:45:00 gives 45 and needs an update, while exactly
		// 30 elapsed does not.
		long elapsedMinutes = (getDateMinute(currentTime) - getDateMinute(dataTime));
		if (elapsedMinutes > time) {// 当前时间离快照时间超过更新间隔需要更新数据
			result = true;
			LogUtil.Verbose("CacheManager", "isUpdate:  " + result);
		} else {
			LogUtil.Verbose("CacheManager", "isUpdate:  " + result);
		}

		return result;
	}

	/**
	 * 获取时间的分
	 * 
	 * @param dataTime
	 *            时间
	 * @return
	 */
	private long getDateMinute(String dataTime) {
		long minute = 0;
		SimpleDateFormat sdf = new SimpleDateFormat("", Locale.SIMPLIFIED_CHINESE);
		sdf.applyPattern(template);
		try {
			// A string that does not match the pattern leaves 0, so isUpdate sees a very large
			// elapsed time and reports that an update is needed.
			Date date = sdf.parse(dataTime);

			minute = date.getTime() / 1000 / 60; // 转化为分
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return minute;
	}

	/**
	 * 清除缓存
	 */
	public void cleanCache() {
		(new CleanCache()).start();
	}

	/**
	 * 清除缓存异步处理
	 */
	private class CleanCache extends Thread {
		public CleanCache() {
		}

		@Override
		public void run() {
			LogUtil.Verbose("CacheManager", "cleanCache: run()");
			// 7 × 24 × 60 = 10080 minutes, which is 604,800,000 ms; the cutoff is that far before
			// now and is formatted with the shared pattern before being passed to the DAO.
			long fromTimeMinute = 7 * 24 * 60;// 七天前需要被清理的时间
			long currentMillis = System.currentTimeMillis();
			long ageMillis = (fromTimeMinute * 60 * 1000);
			long expireMillis = currentMillis - ageMillis;
			SimpleDateFormat sdf = new SimpleDateFormat("", Locale.SIMPLIFIED_CHINESE);
			sdf.applyPattern(template);
			String expireTime = sdf.format(expireMillis);

			// 将需要被清理的数据md5取出来
			List<String> list = mCacheDao.getDeleteCache(mContext, expireTime);
			// Empty hash strings in the returned list are skipped, and each remaining key is
			// deleted in its own DAO call.
			if (list != null && list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					String md5 = list.get(i);
					if (!TextUtils.isEmpty(md5)) {
						mCacheDao.deleteCacheInfo(mContext, md5);
						LogUtil.Verbose("CacheManager", "CleanCache md5: " + md5);
					}
				}
			}
			super.run();
		}
	}

	/**
	 * 对传进来的字符串做MD5摘要
	 * 
	 * @param s
	 *            传进来的字符串
	 * @return 32位的小写十六进制字符串
	 */
	private String md5(String s) {
		MessageDigest algorithm = null;
		try {
			// If the MD5 algorithm is unavailable, an empty string is returned as the key.
			algorithm = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		// Each char is cast to a byte, keeping only its low 8 bits, so ASCII URLs hash as their
		// usual bytes while other characters do not match their UTF-8 encoding.
		char[] chars = s.toCharArray();
		byte[] bytes = new byte[chars.length];
		for (int i = 0; i < chars.length; i++) {
			bytes[i] = (byte) chars[i];
		}
		algorithm.reset();
		algorithm.update(bytes);
		byte[] hash = algorithm.digest();
		StringBuffer hashHexString = new StringBuffer();
		for (int i = 0; i < hash.length; ++i) {
			int val = hash[i] & 0xFF;
			// Values below 0x10 get a leading zero, so 0x0a becomes "0a" and the 16-byte digest
			// always yields 32 lowercase hex characters.
			if (val < 0x10) {
				hashHexString.append("0");
			}
			hashHexString.append(Integer.toHexString(val));
		}
		return hashHexString.toString();
	}
}
