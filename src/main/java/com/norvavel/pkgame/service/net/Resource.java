/*
 * A mutable holder filled through setters before it goes to ConnectionManager.addTask, which reads
 * only the url, request key, progress style, listener and Request-Body property.
 */
package com.norvavel.pkgame.service.net;

import android.content.Context;

import com.norvavel.pkgame.service.ConsumerDataListener;

import java.util.HashMap;
import java.util.Map;

/**
 * One request for the ConnectionManager: where to send it, its key and type, and who is told.
 */
public class Resource {
	private ConsumerDataListener listener;
	private String url;
	private String requestKey;
	private int resourceType;
	/**
	 * Defaults to 1 unless setProgressStyle changes it; the value goes unchanged to the listener's
	 * progress callbacks.
	 */
	private int progressStyle = 1;
	private String requestMethod = "POST";
	private String downFileName;
	private Object object;
	private Context context;
	/**
	 * Keyed by property name; setting a name again replaces its value, and ConnectionManager posts
	 * the "Request-Body" entry as the request body.
	 */
	private Map<String, String> requestProperties = new HashMap<String, String>();

	public Resource(ConsumerDataListener listener) {
		this.listener = listener;
	}

	public ConsumerDataListener getListener() {
		return listener;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getRequestKey() {
		return requestKey;
	}
	public void setRequestKey(String requestKey) {
		this.requestKey = requestKey;
	}
	public void setResourceType(int resourceType) {
		this.resourceType = resourceType;
	}
	public int getProgressStyle() {
		return progressStyle;
	}
	public void setProgressStyle(int progressStyle) {
		this.progressStyle = progressStyle;
	}
	public void setRequestMethod(String requestMethod) {
		this.requestMethod = requestMethod;
	}
	public void setDownFileName(String downFileName) {
		this.downFileName = downFileName;
	}
	public void setObject(Object object) {
		this.object = object;
	}
	public void setContext(Context context) {
		this.context = context;
	}
	/**
	 * Returns null for a name never set, which ConnectionManager then passes to HttpGetPush as the
	 * body.
	 */
	public String getRequestProperty(String key) {
		return requestProperties.get(key);
	}
	public void setRequestProperties(String key, String value) {
		requestProperties.put(key, value);
	}
}
