/*
 * Holds a push message's type, the type of screen to open, and an arena id string. The constants
 * give the string codes each field takes, plus PUSH_TO_ACTIVITY as a key name.
 */
package com.norvavel.pkgame.service.vo;

public class PushDataInfo {

	private String type;//推送类型
	private String toActivityType;//要跳转到的界面类型
	private String leiTaiId;
	
	/**
	 * These "0" to "4" codes are the values of toActivityType, not of type.
	 */
	public static final String PUSH_TO_ZHANBAO = "0";//战报
	public static final String PUSH_TO_LEITAI = "1";//赛事
	public static final String PUSH_TO_PAIHANG = "2";//排行
	public static final String PUSH_TO_WODE = "3";//我的
	public static final String PUSH_TO_ZHANYOU = "4";//战友

	/**
	 * The constant's value is its own name, so it works as a key string and not as a screen code.
	 */
	public static final String PUSH_TO_ACTIVITY = "PUSH_TO_ACTIVITY";//要跳转到的界面类型
	
	/**
	 * These "1" to "7" codes are the values of type. PUSH_DATA_TYPE_LEITAI and PUSH_TO_LEITAI
	 * share "1" but belong to different fields.
	 */
	public static final String PUSH_DATA_TYPE_LEITAI = "1";//擂台
	public static final String PUSH_DATA_TYPE_CHAOYUE = "2";//超越
	public static final String PUSH_DATA_TYPE_JIESHU = "3";//结束
	public static final String PUSH_DATA_TYPE_HUOSHENG = "4";//获得胜利
	public static final String PUSH_DATA_TYPE_MEIHUOSHENG = "5";//没有获得胜利
	public static final String PUSH_DATA_TYPE_3DAY = "6";//3天
	public static final String PUSH_DATA_TYPE_7DAY = "7";//7天
	
	
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getToActivityType() {
		return toActivityType;
	}
	public void setToActivityType(String toActivityType) {
		this.toActivityType = toActivityType;
	}
	public String getLeiTaiId() {
		return leiTaiId;
	}
	public void setLeiTaiId(String leiTaiId) {
		this.leiTaiId = leiTaiId;
	}
	@Override
	public String toString() {
		return "PushDataInfo [type=" + type + ", toActivityType="
				+ toActivityType + ", leiTaiId=" + leiTaiId + "]";
	}
	
	
}
