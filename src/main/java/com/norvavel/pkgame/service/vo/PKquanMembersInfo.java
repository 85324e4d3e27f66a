package com.norvavel.pkgame.service.vo;

/**
 * A member of the old PK circle; Apis only keeps an empty list of them.
 */
public class PKquanMembersInfo {
}
