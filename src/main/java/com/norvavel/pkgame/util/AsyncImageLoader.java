/*
 * Wraps Universal Image Loader to show network images with a drop shadow. It also converts dp and
 * sp sizes to pixels using the device's display metrics.
 */
package com.norvavel.pkgame.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

/**
 * 头像加载（通过 ImageLoader）和尺寸换算
 */
public class AsyncImageLoader {

	// 阴影宽度（像素）
	private static final int SHADOW = 4;

	/**
	 * 加载网络图片并加上右下方的阴影后显示；options 为 null 时用默认选项
	 */
	public static void addShadow(String url, ImageView imageView, DisplayImageOptions options) {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		if (options != null) {
			// Copying the caller's options keeps their cache and placeholder settings. The
			// displayer is still replaced, because it is set after the copy.
			builder.cloneFrom(options);
		}
		builder.displayer(new BitmapDisplayer() {
			@Override
			public Bitmap display(Bitmap bitmap, ImageView view, LoadedFrom loadedFrom) {
				// The new bitmap is SHADOW pixels wider and taller, so a 100x100 image becomes
				// 104x104.
				Bitmap shadowed = Bitmap.createBitmap(bitmap.getWidth() + SHADOW,
						bitmap.getHeight() + SHADOW, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(shadowed);
				Paint paint = new Paint();
				// An alpha of 80 out of 255 makes the shadow about 31% opaque black.
				paint.setColor(Color.argb(80, 0, 0, 0));
				// The rectangle is offset by SHADOW and drawn first. The image drawn next at 0,0
				// covers it everywhere except a 4-pixel strip on the right and bottom.
				canvas.drawRect(SHADOW, SHADOW, shadowed.getWidth(), shadowed.getHeight(), paint);
				canvas.drawBitmap(bitmap, 0, 0, null);
				view.setImageBitmap(shadowed);
				return shadowed;
			}
		});
		ImageLoader.getInstance().displayImage(url, imageView, builder.build());
	}

	/**
	 * dp 转像素
	 */
	public static int getPixels(Context context, int dp) {
		// The result is rounded, not truncated: 10 dp at density 1.5 gives 15 px.
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics()));
	}

	/**
	 * sp 转像素
	 */
	public static int sp2px(Context context, int sp) {
		// Unlike dp, sp also scales with the user's font-size setting.
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
				context.getResources().getDisplayMetrics()));
	}
}
