/*
 * Carries one guess as plain strings: the battle and its item, the guess and the chosen item, a
 * type, a single-guess value and the gold spent. Every field has only a getter here, and nothing
 * in this class checks them.
 */
package com.norvavel.pkgame.service.vo;

/**
 * The choice sent by MobileEduService.submitGuessResult.
 */
public class GuessParameter {
	private String battleid;
	private String battleiItemId;
	private String guessid;
	private String guessitemid;
	private String type;
	private String guesssingle;
	private String usegold;

	public String getBattleid() {
		return battleid;
	}
	public String getBattleiItemId() {
		return battleiItemId;
	}
	public String getGuessid() {
		return guessid;
	}
	public String getGuessitemid() {
		return guessitemid;
	}
	public String getType() {
		return type;
	}
	public String getGuesssingle() {
		return guesssingle;
	}
	public String getUsegold() {
		return usegold;
	}
}
