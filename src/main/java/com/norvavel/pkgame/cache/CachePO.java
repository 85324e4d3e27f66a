/*
 * Plain holder for one cache row as CacheDao reads and writes it. Every field is a String, both
 * times included. A CachePO whose fields are all null stands for a row that was not found.
 */
package com.norvavel.pkgame.cache;

/**
 * 一条缓存：请求键的 MD5、响应内容、读取时间和更新时间（yyyy/MM/dd HH:mm:ss）
 */
public class CachePO {

	private String uriMd5;
	private String content;
	private String readTime;
	private String updateTime;

	public String getUriMd5() {
		return uriMd5;
	}

	public void setUriMd5(String uriMd5) {
		this.uriMd5 = uriMd5;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getReadTime() {
		return readTime;
	}

	public void setReadTime(String readTime) {
		this.readTime = readTime;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
}
