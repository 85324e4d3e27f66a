/*
 * Gets images in three ways: it downloads a web image and shrinks it to fixed-size JPEG bytes,
 * decodes a downsampled local file, and turns a file or media Uri into a path. The download and
 * media lookup log their failures and return null instead of throwing.
 */
package com.norvavel.pkgame.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片工具
 */
public class ImageUtil {

	// 缩略图边长（像素）
	private static final int THUMB_SIZE = 150;

	/**
	 * 下载网络图片，缩成缩略图，返回 JPEG 字节；失败返回 null
	 */
	public static byte[] getBitmapFromWebUrl(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Allows 5 s to connect and 10 s to read, so a stalled server ends in a caught
			// exception instead of a hung thread.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			InputStream is = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			if (bitmap == null) {
				return null;
			}
			// Scales straight to 150x150 without keeping the aspect ratio, so a 300x150 image is
			// squashed.
			Bitmap thumb = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			thumb.compress(Bitmap.CompressFormat.JPEG, 85, out);
			return out.toByteArray();
		} catch (Exception e) {
			LogUtil.Error("ImageUtil", "getBitmapFromWebUrl: " + e);
			return null;
		} finally {
			// Runs after success, a failed decode or an exception alike.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 读本地图片的缩略图：按 2 的倍数缩小，但边长不低于缩略图尺寸的两倍；读不出返回 null
	 */
	public static Bitmap loadImgThumbnail(String filePath) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// This first pass reads only outWidth and outHeight and allocates no pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, opts);
		int sample = 1;
		// Doubles sample while the longer side divided by twice the sample is still at least 300.
		// For a 1600 px side, 800 and 400 pass and 200 stops the loop, so sample 4 decodes at 400
		// px. An unreadable file gives a non-positive size, the loop never runs, and the second
		// decode returns null.
		while (Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= THUMB_SIZE * 2) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(filePath, opts);
	}

	/**
	 * file:// 形式的 Uri 直接给出文件路径；其他（content:// 等标准 Uri）返回 null
	 */
	public static String getAbsolutePathFromNoStandardUri(Uri uri) {
		// Comparing against the literal "file" means a null scheme returns null instead of
		// throwing.
		if (uri != null && "file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		return null;
	}

	/**
	 * 从媒体库查出图片 Uri 对应的文件路径；查不到返回 null
	 */
	public static String getAbsoluteImagePath(Context context, Uri uri) {
		String path = null;
		Cursor cursor = null;
		try {
			// Asks for the DATA column, which holds the file path of a media-store entry.
			cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			// A null cursor or an empty result leaves path null.
			if (cursor != null && cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
		} catch (Exception e) {
			LogUtil.Error("ImageUtil", "getAbsoluteImagePath: " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return path;
	}
}
