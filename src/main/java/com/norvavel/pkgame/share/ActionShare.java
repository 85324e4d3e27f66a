package com.norvavel.pkgame.share;

import java.io.Serializable;

/**
 * What WXEntryActivity shares, handed to it as the "share" extra.
 */
public class ActionShare implements Serializable {
	private static final long serialVersionUID = 1L;

	private ShareWebPage share;

	public ActionShare(ShareWebPage share) {
		this.share = share;
	}

	public ShareWebPage getShare() {
		return share;
	}
}
