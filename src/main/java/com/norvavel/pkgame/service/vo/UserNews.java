package com.norvavel.pkgame.service.vo;

import java.io.Serializable;

/**
 * One news line of a battle. newstype: 1 created, 2 accepted (newsnum = beans added to the award),
 * 3 new high score (newsnum = places gained), 4 won (newsnum = beans won).
 */
public class UserNews implements Serializable {
	private static final long serialVersionUID = 1L;

	private String nickname;
	private String imgurl;
	private String newstype;
	private String newsnum;
	private String createtime;//yyyy-MM-dd HH:mm:ss

	public String getNickname() {
		return nickname;
	}
	public String getImgurl() {
		return imgurl;
	}
	public String getNewstype() {
		return newstype;
	}
	public String getNewsnum() {
		return newsnum;
	}
	public String getCreatetime() {
		return createtime;
	}
}
