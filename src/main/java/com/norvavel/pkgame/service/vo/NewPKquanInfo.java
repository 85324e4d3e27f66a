/*
 * Holds one battle entry and one notification entry as string fields, together with a local news
 * count, a news total and a deadline. imgurl and nickname are redeclared here, and their
 * overriding accessors read and write this class's own fields. Flags such as isover, isapply and
 * iself, and counts such as number and newsnum, are all kept as strings, so callers must parse
 * them. toString lists the battle and notification fields but leaves out localNewsNum, newstotal
 * and deadLine.
 */
package com.norvavel.pkgame.service.vo;

import java.util.Date;

public class NewPKquanInfo extends NewBaseInfo{
	/**
	 * Starts at 0 until a caller sets it, unlike the string fields, which start as null.
	 */
	private int localNewsNum = 0;
	private String newstotal;
	private Date deadLine;

	public int getLocalNewsNum() {
		return localNewsNum;
	}
	public void setLocalNewsNum(int localNewsNum) {
		this.localNewsNum = localNewsNum;
	}
	public String getNewstotal() {
		return newstotal;
	}
	public void setNewstotal(String newstotal) {
		this.newstotal = newstotal;
	}
	public Date getDeadLine() {
		return deadLine;
	}
	public void setDeadLine(Date deadLine) {
		this.deadLine = deadLine;
	}
	
	/**
	 * A fixed id for Java serialization, so adding fields does not change the id the class
	 * reports.
	 */
	private static final long serialVersionUID = -6879472476152427719L;
	private String battleid; //战斗id
	private String imgurl; //图像地址
	private String nickname; //昵称
	private String isover; //是否已结束
	private String remaintime;//剩余时间
	private String number; //参加人数
	private String award; //领取奖励
	private String isapply; //是否参加
	private String rank; //排名
	private String iself;//是否我创建的战斗
	//通知时需要添加的字段
    private String newsid;//通知id
    private String player;//通知产生者
    private String newstype;//通知类型
    private String newsnum;//未读通知条数
    private String createtime;//通知时间
	
	public String getBattleid() {
		return battleid;
	}
	public void setBattleid(String battleid) {
		this.battleid = battleid;
	}
	/**
	 * Overrides the superclass accessor, but the value lives in this class's imgurl field, not in
	 * any superclass field.
	 */
	@Override
	public String getImgurl() {
		return imgurl;
	}
	@Override
	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}
	@Override
	public String getNickname() {
		return nickname;
	}
	/**
	 * Like imgurl, the nickname value is kept in this class's own field.
	 */
	@Override
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getIsover() {
		return isover;
	}
	public void setIsover(String isover) {
		this.isover = isover;
	}
	public String getRemaintime() {
		return remaintime;
	}
	public void setRemaintime(String remaintime) {
		this.remaintime = remaintime;
	}
	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}
	public String getAward() {
		return award;
	}
	public void setAward(String award) {
		this.award = award;
	}
	public String getIsapply() {
		return isapply;
	}
	public void setIsapply(String isapply) {
		this.isapply = isapply;
	}
	public String getRank() {
		return rank;
	}
	public void setRank(String rank) {
		this.rank = rank;
	}
	public String getIself() {
		return iself;
	}
	public void setIself(String iself) {
		this.iself = iself;
	}
	public String getNewsid() {
		return newsid;
	}
	public void setNewsid(String newsid) {
		this.newsid = newsid;
	}
	public String getPlayer() {
		return player;
	}
	public void setPlayer(String player) {
		this.player = player;
	}
	public String getNewstype() {
		return newstype;
	}
	public void setNewstype(String newstype) {
		this.newstype = newstype;
	}
	public String getNewsnum() {
		return newsnum;
	}
	public void setNewsnum(String newsnum) {
		this.newsnum = newsnum;
	}
	/**
	 * Uses the raw field values, so fields that were never set print as null.
	 */
	@Override
	public String toString() {
		return "NewPKquanInfo [battleid=" + battleid + ", imgurl=" + imgurl
				+ ", nickname=" + nickname + ", isover=" + isover
				+ ", remaintime=" + remaintime + ", number=" + number
				+ ", award=" + award + ", isapply=" + isapply + ", rank="
				+ rank + ", iself=" + iself + ", newsid=" + newsid + ", player="
				+ player + ", newstype=" + newstype + ", newsnum=" + newsnum+ ", createtime=" + createtime + "]";
	}
	public String getCreatetime() {
		return createtime;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
	
}
