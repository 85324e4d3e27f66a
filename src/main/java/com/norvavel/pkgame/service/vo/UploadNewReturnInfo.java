package com.norvavel.pkgame.service.vo;

/**
 * The answer to a score upload (submitscorev07): the player's best score and board rank after it.
 */
public class UploadNewReturnInfo extends BaseInfo {
	private static final long serialVersionUID = 1L;

	private String historyScore;
	private String rank;
	private String isHighestScore;//"1" 本次是最高分

	public String getHistoryScore() {
		return historyScore;
	}
	public String getRank() {
		return rank;
	}
	public String getIsHighestScore() {
		return isHighestScore;
	}
}
