package com.norvavel.pkgame.service.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * A leaderboard (topboardv07 or the level board): its title and the ranked players.
 */
public class TopBoardListInfo extends BaseInfo {
	private static final long serialVersionUID = 1L;

	private String topName;
	private List<UserInfo> topBoardlist = new ArrayList<UserInfo>();

	public String getTopName() {
		return topName;
	}
	public List<UserInfo> getTopBoardlist() {
		return topBoardlist;
	}
}
