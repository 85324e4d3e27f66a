/*
 * Describes one web page to share. Its values are fixed by the constructor, and no setter changes
 * them afterward.
 */
package com.norvavel.pkgame.share;

import java.io.Serializable;

/**
 * A web page to share: its link, the thumbnail image url, title and description.
 */
public class ShareWebPage implements Serializable {
	private static final long serialVersionUID = 1L;

	private String link;
	private String url;
	private String title;
	private String description;

	public ShareWebPage(String link, String url, String title, String description) {
		this.link = link;
		this.url = url;
		this.title = title;
		this.description = description;
	}

	/**
	 * This value is not stored: every instance reports "webpage", whatever its fields hold.
	 */
	public String getShareType() {
		return "webpage";
	}
	public String getLink() {
		return link;
	}
	public String getUrl() {
		return url;
	}
	public String getTitle() {
		return title;
	}
	public String getDescription() {
		return description;
	}
}
