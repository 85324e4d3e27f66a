package com.norvavel.pkgame.service;

import com.norvavel.pkgame.service.vo.BaseInfo;

/**
 * Receives a request's result keyed by its url: onFinished with the parsed data, or onError.
 */
public interface ConsumerDataListener extends ProgressListener,DownloadListener{

	public void onFinished(String url, BaseInfo baseInfo) throws Exception;

	public void onError(String url, Exception error);
}
