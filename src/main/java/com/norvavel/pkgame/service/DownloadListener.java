package com.norvavel.pkgame.service;

/**
 * Told about a courseware download's progress, state and end.
 */
public interface DownloadListener {

	public void notifyDownAction(String name, int completeSize, int size);

	public void notifyDownFinished(String name, String zipname);

	public void notifyDownState(String name, String message, int resultCode);
}
