package com.norvavel.pkgame.synimage;

/**
 * 异步图片加载器（Apis.asyncImage）。图片现在都由 ImageLoader 加载，这里没有别的成员。
 */
public class AsyncImage {

	public AsyncImage() {
	}
}
