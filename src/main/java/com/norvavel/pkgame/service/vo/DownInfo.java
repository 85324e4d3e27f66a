package com.norvavel.pkgame.service.vo;

/**
 * A download offer shown by BaseActivity.showMessage(DownInfo): two button texts, the message and
 * what the left button charges.
 */
public class DownInfo {
	private String left;
	private String right;
	private String text;
	private ChargeItem chargeItem;

	public static class ChargeItem {
	}

	public String getLeft() {
		return left;
	}
	public String getRight() {
		return right;
	}
	public String getText() {
		return text;
	}
	public ChargeItem getChargeItem() {
		return chargeItem;
	}
}
