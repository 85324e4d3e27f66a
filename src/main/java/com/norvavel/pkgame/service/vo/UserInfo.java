/*
 * Holds one player's profile and standing as strings: name, avatar, community id, sex, age, beans,
 * rank, best and monthly score, level description and photo flag. Setters exist for the values
 * that callers update, such as name, avatar, beans, rank and scores.
 */
package com.norvavel.pkgame.service.vo;

/**
 * A player: the signed-in user (Apis.userInfo, getuserinfov07) or a leaderboard row. bean and
 * goldaward both hold the player's PK beans.
 */
public class UserInfo extends BaseInfo {
	private static final long serialVersionUID = 1L;

	private String nickName;
	private String imgUrl;
	private String communityid;
	private String sex;//0男 1女
	private String age;
	/**
	 * bean and goldaward are separate fields. Setting one leaves the other as it was, so a caller
	 * that changes the bean count must set whichever field its readers use.
	 */
	private String bean;
	private String goldaward;
	private String rank;
	private String historyScore;
	private String monthScore;
	private String gameleveldesc;//关卡描述, 末位是难度 0/1/2
	private String isphoto;

	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public String getCommunityid() {
		return communityid;
	}
	public String getSex() {
		return sex;
	}
	public String getAge() {
		return age;
	}
	public String getBean() {
		return bean;
	}
	public void setBean(String bean) {
		this.bean = bean;
	}
	public String getGoldaward() {
		return goldaward;
	}
	public void setGoldaward(String goldaward) {
		this.goldaward = goldaward;
	}
	public String getRank() {
		return rank;
	}
	public void setRank(String rank) {
		this.rank = rank;
	}
	public String getHistoryScore() {
		return historyScore;
	}
	public void setHistoryScore(String historyScore) {
		this.historyScore = historyScore;
	}
	public void setMonthScore(String monthScore) {
		this.monthScore = monthScore;
	}
	public String getGameleveldesc() {
		return gameleveldesc;
	}
	public String getIsphoto() {
		return isphoto;
	}
}
