package com.norvavel.pkgame.service.vo;

/**
 * The old PK circle data; PKQuanActivity only declares a field of it.
 */
public class PKquanInfo extends BaseInfo {
	private static final long serialVersionUID = 1L;
}
