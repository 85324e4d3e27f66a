package com.norvavel.pkgame.service;

import com.norvavel.pkgame.service.vo.BaseInfo;

/**
 * Receives a request's result keyed by its request key: onFinished with the parsed data, or
 * onError.
 */
public interface ConsumerDataListener extends ProgressListener,DownloadListener{

	public void onFinished(String key, BaseInfo baseInfo) throws Exception;

	public void onError(String key, Exception error);
}
