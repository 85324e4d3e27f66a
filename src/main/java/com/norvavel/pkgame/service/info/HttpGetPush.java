/*
 * Sends a UTF-8 string body as a POST to a URL, with 10-second connect and read timeouts, and
 * returns the trimmed response text. On a status other than 200 or 206, or on any exception, it
 * returns null. GetRequest and getRequestAndCache turn that text into a UTF-8 byte stream, which
 * they also keep in m_InFile. getRequestAndCache also stores non-empty text through CacheManager,
 * keyed by the MD5 of the request's cache key.
 */
package com.norvavel.pkgame.service.info;

import android.text.TextUtils;

import com.norvavel.pkgame.Apis;
import com.norvavel.pkgame.cache.CacheManager;
import com.norvavel.pkgame.cache.CachePO;
import com.norvavel.pkgame.network.RequestInfo;
import com.norvavel.pkgame.util.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpGetPush {
	private InputStream m_InFile = null;

	public HttpGetPush() {

	}

	@SuppressWarnings("deprecation")
	public String GetRequestString(String url, String request) {
		// Both timeouts are in milliseconds.
		final int TIMEOUT_CONNECT = 10000;
		final int TIMEOUT_READ = 10000;

		DefaultHttpClient httpClient = null;
		try {
			String result = null;
			URI uri = new URI(url);
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					TIMEOUT_CONNECT);
			HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_READ);
			// A new client is built for every call and shut down in the finally block, so no
			// connection is kept between requests.
			httpClient = new DefaultHttpClient(httpParameters);
			StringEntity stringEntity = new StringEntity(request, "utf-8");
			HttpPost httpPost = new HttpPost(uri);
			httpPost.setEntity(stringEntity);
			LogUtil.Info("-----HttpGetPush is url:", url);
			LogUtil.Info("-----HttpGetPush is post:", request);
			HttpResponse response = httpClient.execute(httpPost);
			// A 206 counts as success as well as a 200. Any other status logs the code and leaves
			// result null, without throwing.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK
					|| response.getStatusLine().getStatusCode() == HttpStatus.SC_PARTIAL_CONTENT) {
				result = EntityUtils.toString(response.getEntity()).trim();
				LogUtil.Verbose("result", result);
			} else {
				LogUtil.Verbose(getClass().getSimpleName(),
						"response.getStatusLine().getStatusCode():"
								+ response.getStatusLine().getStatusCode());
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.Verbose(getClass().getSimpleName(), "exception");
			return null;
		} finally {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
	}

	public InputStream GetRequest(String url, String request) {
		String strResult = GetRequestString(url, request);
		this.m_InFile = getInputStream(strResult);
		return this.m_InFile;
	}

	/**
	 * When strResult is null, the exception from getBytes is caught and null is returned, so both
	 * callers can hand back a null stream.
	 */
	public InputStream getInputStream(String strResult) {
		ByteArrayInputStream inputStream = null;
		try {
			inputStream = new ByteArrayInputStream(strResult.getBytes("utf-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return inputStream;
	}
	
	public InputStream getRequestAndCache(RequestInfo requestInfo) {
		String strResult = GetRequestString(requestInfo.getRequestUrl(), requestInfo.getRequestBody());
		// Null or empty responses skip the cache but still go through getInputStream below.
		if (!TextUtils.isEmpty(strResult)) {
			CacheManager cacheManager = CacheManager.getInstance(Apis.cpContext);
			CachePO cachePO = new CachePO();
			cachePO.setUriMd5(cacheManager.getMD5Str(requestInfo.getCacheKey()));
			LogUtil.Verbose("requestInfo.getCacheKey():", requestInfo.getCacheKey());
			LogUtil.Verbose("cache id:", cachePO.getUriMd5());
			cachePO.setContent(strResult);
			// A single timestamp is reused so that the entry's read time and update time are equal
			// when it is first stored.
			String time = cacheManager.getCurrentTime();
			cachePO.setReadTime(time);
			cachePO.setUpdateTime(time);
			cacheManager.setCacheInDB(cachePO);
		}
		this.m_InFile = getInputStream(strResult);
		return this.m_InFile;
	}
}
