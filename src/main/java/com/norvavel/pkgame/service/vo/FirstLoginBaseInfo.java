package com.norvavel.pkgame.service.vo;

/**
 * The answer to the free bean grant (addusergoldv07): st, and msg when refused.
 */
public class FirstLoginBaseInfo extends BaseInfo {
	private static final long serialVersionUID = 1L;
}
