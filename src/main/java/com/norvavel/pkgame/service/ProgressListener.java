package com.norvavel.pkgame.service;

/**
 * Told when a request starts and ends, with the request's progress style (2 = no dialog).
 */
public interface ProgressListener {

	public void showConnectionProgress(int progressStyle);

	public void closeConnectionProgress(int progressStyle);
}
