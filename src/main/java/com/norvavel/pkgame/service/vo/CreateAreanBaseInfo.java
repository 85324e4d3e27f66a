/*
 * Holds the battle id, time remaining and award from a battle-creation answer. Only remaintime has
 * a setter, so the other two are read-only here.
 */
package com.norvavel.pkgame.service.vo;

/**
 * The answer to creating a battle (submitbattlev07).
 */
public class CreateAreanBaseInfo extends BaseInfo {
	private static final long serialVersionUID = 1L;

	private String battleid;
	private String remaintime;//"24" 或 "HH:mm:ss"
	private String award;

	public String getBattleid() {
		return battleid;
	}
	public String getRemaintime() {
		return remaintime;
	}
	public void setRemaintime(String remaintime) {
		this.remaintime = remaintime;
	}
	public String getAward() {
		return award;
	}
}
