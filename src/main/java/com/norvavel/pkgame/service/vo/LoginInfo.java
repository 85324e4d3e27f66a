package com.norvavel.pkgame.service.vo;

/**
 * The getwelcomev07 answer as MobileEduService.doLogin parses it.
 */
public class LoginInfo extends BaseInfo {
	private static final long serialVersionUID = 1L;

	private String greet;
	private String uid;
	private String pushFlag;//是否打开推送
	private String ishasgamedownlist;

	public String getGreet() {
		return greet;
	}
	public void setGreet(String greet) {
		this.greet = greet;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getPushFlag() {
		return pushFlag;
	}
	public void setpushFlag(String pushFlag) {
		this.pushFlag = pushFlag;
	}
	/** msginfo is the login answer's name for the server message. */
	public void setMsgInfo(String msgInfo) {
		setMsg(msgInfo);
	}
	public String getIshasgamedownlist() {
		return ishasgamedownlist;
	}
	public void setIshasgamedownlist(String ishasgamedownlist) {
		this.ishasgamedownlist = ishasgamedownlist;
	}
}
