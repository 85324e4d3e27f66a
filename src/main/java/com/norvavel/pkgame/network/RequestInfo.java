package com.norvavel.pkgame.network;

/**
 * One request: the url, the XML body, and the key its answer is cached under (both together, so
 * each user, page and battle has its own cache entry).
 */
public class RequestInfo {
	private String requestUrl;
	private String requestBody;

	public RequestInfo(String requestUrl, String requestBody) {
		this.requestUrl = requestUrl;
		this.requestBody = requestBody;
	}

	public String getRequestUrl() {
		return requestUrl;
	}

	public String getRequestBody() {
		return requestBody;
	}

	public String getCacheKey() {
		return requestUrl + requestBody;
	}
}
