package com.norvavel.pkgame.service;

/**
 * Flags shared by the PK screens.
 */
public class Flag {
	// 是否已查看"我的"
	public static boolean readMe = false;
	// "我的"消息气泡是否打开
	public static boolean MEBUBBLEISOPEN = false;
}
