package com.norvavel.pkgame.util;

/**
 * 输入校验
 */
public class ValidateUtil {

	/**
	 * 是否为大陆手机号码：1 开头，第二位 3-9，共 11 位数字
	 */
	public static boolean checkMDN(String mdn) {
		return mdn != null && mdn.matches("1[3-9]\\d{9}");
	}
}
