/*
 * Holds a player's card: name, avatar, sex, age, best score, rank, battle and win counts, and win
 * rate. The counts are ints that default to 0, while rank and win rate stay strings.
 */
package com.norvavel.pkgame.service.vo;

/**
 * A player's card (getbattlefriendinfov07).
 */
public class PkgroupUserInfo extends BaseInfo {
	private static final long serialVersionUID = 1L;

	private String nickname;
	private String imgurl;
	private String sex;//0男 1女
	private int agenum;
	private int historyhightscore;
	private String ranknum;
	private int battlecount;//打擂次数
	private int battlewincount;
	private String winning;//胜率, 如 "60%"

	public String getNickname() {
		return nickname;
	}
	public String getImgurl() {
		return imgurl;
	}
	public String getSex() {
		return sex;
	}
	public int getAgenum() {
		return agenum;
	}
	public int getHistoryhightscore() {
		return historyhightscore;
	}
	public String getRanknum() {
		return ranknum;
	}
	public int getBattlecount() {
		return battlecount;
	}
	public int getBattlewincount() {
		return battlewincount;
	}
	public String getWinning() {
		return winning;
	}
}
