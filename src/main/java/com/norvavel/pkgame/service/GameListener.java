package com.norvavel.pkgame.service;

/**
 * The game's callback for starting a game from the PK community (Apis.setGameListener).
 */
public interface GameListener {

	public void onStartGame();
}
