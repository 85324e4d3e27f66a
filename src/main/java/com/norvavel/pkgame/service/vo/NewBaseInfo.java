/*
 * Holds the battle-list answer as two parts: the user's header and a list of battles. The header
 * has a nickname, avatar url, best score, bean count, a first-visit flag and that visit's award.
 * The list starts empty rather than null, so a caller can iterate it even when no battles came
 * back.
 */
package com.norvavel.pkgame.service.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * The battle list (getbattlelistv07): the user's own header and the battles, newest first.
 */
public class NewBaseInfo extends BaseInfo {
	private static final long serialVersionUID = 1L;

	private String nickname;
	private String imgurl;
	private String score;//历史最高分
	private String gold;//pk豆
	/**
	 * A plain boolean, so it reads false unless something sets it.
	 */
	private boolean todayFirst;//今天第一次进入
	private String todayFirstAward;
	private List<NewPKquanInfo> list = new ArrayList<NewPKquanInfo>();

	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getImgurl() {
		return imgurl;
	}
	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}
	public String getScore() {
		return score;
	}
	public String getGold() {
		return gold;
	}
	public void setGold(String gold) {
		this.gold = gold;
	}
	public boolean isTodayFirst() {
		return todayFirst;
	}
	public String getTodayFirstAward() {
		return todayFirstAward;
	}
	public List<NewPKquanInfo> getList() {
		return list;
	}
}
