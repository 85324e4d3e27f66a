/*
 * Holds a battle's detail: the champion award, the owner's name and avatar, whether the battle is
 * over, the time left, its news lines and its players. Both lists start empty, so a detail with no
 * news or no members can be iterated without a null check.
 */
package com.norvavel.pkgame.service.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * A battle's detail (getbattledetailv07, and acceptbattlev07 on success).
 */
public class ZhanBaoDetailInfo extends BaseInfo {
	private static final long serialVersionUID = 1L;

	private String award;//冠军奖金
	private String ownerName;
	private String ownerImgUrl;
	private String isOver;//"1" 已结束
	private String remainTime;//HH:mm:ss 或 "0"
	private List<UserNews> allNews = new ArrayList<UserNews>();
	private List<PKMember> members = new ArrayList<PKMember>();

	public String getAward() {
		return award;
	}
	public String getOwnerName() {
		return ownerName;
	}
	public String getOwnerImgUrl() {
		return ownerImgUrl;
	}
	public String getIsOver() {
		return isOver;
	}
	public String getRemainTime() {
		return remainTime;
	}
	public List<UserNews> getAllNews() {
		return allNews;
	}
	public List<PKMember> getMembers() {
		return members;
	}
}
