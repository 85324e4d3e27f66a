package com.norvavel.pkgame.service.vo;

/**
 * The older score upload answer; PKQuanActivity reads whether the score was a new best.
 */
public class UploadReturnInfo extends BaseInfo {
	private static final long serialVersionUID = 1L;

	private String isHighestScore;

	public String getIsHighestScore() {
		return isHighestScore;
	}
}
