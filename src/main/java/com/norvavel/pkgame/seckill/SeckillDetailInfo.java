package com.norvavel.pkgame.seckill;

/**
 * The current flash sale (getflashsalev07): the registration cost in beans, whether the user is
 * registered (state), the two items, the seconds until it opens and ends, whether the user
 * already took part and whether the nickname was changed.
 */
public class SeckillDetailInfo {
	private String st;
	private String gold;
	private boolean state;
	private SeckillInfo currentSeckillInfo;
	private SeckillInfo moreSeckillInfo;
	private int startTime;
	private int endTime;
	private boolean seckill;
	private boolean modifyName;

	public String getSt() {
		return st;
	}
	public String getGold() {
		return gold;
	}
	public boolean isState() {
		return state;
	}
	public void setState(boolean state) {
		this.state = state;
	}
	public SeckillInfo getCurrentSeckillInfo() {
		return currentSeckillInfo;
	}
	public SeckillInfo getMoreSeckillInfo() {
		return moreSeckillInfo;
	}
	int getStartTime() {
		return startTime;
	}
	int getEndTime() {
		return endTime;
	}
	boolean isSeckill() {
		return seckill;
	}
	boolean isModifyName() {
		return modifyName;
	}
}
