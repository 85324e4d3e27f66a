package com.norvavel.pkgame.service.vo;

import java.io.Serializable;

/**
 * A player of a battle. The rank is not sent: ActivityArena sets it after sorting.
 */
public class PKMember implements Serializable {
	private static final long serialVersionUID = 1L;

	private String nickName;
	private String imgUrl;
	private String score;//本擂台最高分
	private String time;//应战时间 yyyy-MM-dd HH:mm:ss
	private String communityID;
	private int rank;

	public String getNickName() {
		return nickName;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public String getScore() {
		return score;
	}
	public String getTime() {
		return time;
	}
	public String getCommunityID() {
		return communityID;
	}
	public int getRank() {
		return rank;
	}
	public void setRank(int rank) {
		this.rank = rank;
	}
	@Override
	public String toString() {
		return "PKMember [nickName=" + nickName + ", score=" + score + ", rank=" + rank + "]";
	}
}
