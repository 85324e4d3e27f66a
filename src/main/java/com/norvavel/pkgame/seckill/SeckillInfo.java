package com.norvavel.pkgame.seckill;

/**
 * One item of the flash sale: the free item, or the half-price one offered to those who lost.
 * code is handed to the game when the item is won or bought.
 */
public class SeckillInfo {
	private String flashsaleMoreId;
	private String name;
	private String remark;
	private String primeCost;//原价
	private String price;//秒杀价
	private String count;//限量份数
	private String imageDetail;
	private String imageBanner;
	private String flashFlag;//"1" 向服务器要秒杀结果
	private String code;

	public String getFlashsaleMoreId() {
		return flashsaleMoreId;
	}
	public String getName() {
		return name;
	}
	public String getRemark() {
		return remark;
	}
	public String getPrimeCost() {
		return primeCost;
	}
	public String getPrice() {
		return price;
	}
	public String getCount() {
		return count;
	}
	public String getImageDetail() {
		return imageDetail;
	}
	public String getImageBanner() {
		return imageBanner;
	}
	public String getFlashFlag() {
		return flashFlag;
	}
	public String getCode() {
		return code;
	}
}
