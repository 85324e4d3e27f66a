/*
 * Wraps one page of friends in a list that starts empty, never null. The getter hands back that
 * same list, so callers fill it in place.
 */
package com.norvavel.pkgame.service.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the friend list (getbattlefriendlistv07).
 */
public class PKZhanYouInfo extends BaseInfo {
	private static final long serialVersionUID = 1L;

	private List<PKZhanYouItemInfo> pkZhanYouItemInfo = new ArrayList<PKZhanYouItemInfo>();

	public List<PKZhanYouItemInfo> getPkZhanYouItemInfo() {
		return pkZhanYouItemInfo;
	}
}
