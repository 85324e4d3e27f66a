/*
 * Keeps the login answer's user id, greeting, share picture, share flag, area, new-user flag and
 * new-user award as strings. Every field is read-only in this class.
 */
package com.norvavel.pkgame.service.vo;

/**
 * The getwelcomev07 answer as NetWorkTools.doLogin reads it for Apis.
 */
public class NewLoginInfo extends BaseInfo {
	private static final long serialVersionUID = 1L;

	private String uid;
	private String greet;
	private String sharepic;//分享图片地址
	private String ishasshare;
	private String area;
	private String isnewuser;
	private String mNewUserAward;

	public String getUid() {
		return uid;
	}
	public String getGreet() {
		return greet;
	}
	public String getSharepic() {
		return sharepic;
	}
	public String getIshasshare() {
		return ishasshare;
	}
	public String getArea() {
		return area;
	}
	public String getIsnewuser() {
		return isnewuser;
	}
	public String getNewUserAward() {
		return mNewUserAward;
	}
	/**
	 * Leaves out mNewUserAward, so a logged line never shows the new-user award.
	 */
	@Override
	public String toString() {
		return "NewLoginInfo [uid=" + uid + ", greet=" + greet + ", sharepic=" + sharepic
				+ ", ishasshare=" + ishasshare + ", area=" + area + ", isnewuser=" + isnewuser + "]";
	}
}
