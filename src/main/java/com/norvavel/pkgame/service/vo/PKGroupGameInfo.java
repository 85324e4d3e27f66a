package com.norvavel.pkgame.service.vo;

/**
 * A game of a friend's game list; FriendInfosActivity keeps an empty list of them.
 */
public class PKGroupGameInfo {
}
