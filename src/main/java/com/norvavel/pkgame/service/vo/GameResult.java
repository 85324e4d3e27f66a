package com.norvavel.pkgame.service.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * What waits for the player when a game starts: whether there are battles, and the letters (open
 * battles of others and the player's own running one). addGold is set locally after the daily
 * top-up.
 */
public class GameResult extends BaseInfo {
	private static final long serialVersionUID = 1L;

	private String ishasbattle;
	private List<NewPKquanInfo> letters = new ArrayList<NewPKquanInfo>();
	private boolean addGold;

	public String getIshasbattle() {
		return ishasbattle;
	}
	public List<NewPKquanInfo> getLetters() {
		return letters;
	}
	public boolean isAddGold() {
		return addGold;
	}
	public void setAddGold(boolean addGold) {
		this.addGold = addGold;
	}
}
