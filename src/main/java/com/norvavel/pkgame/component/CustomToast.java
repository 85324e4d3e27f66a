package com.norvavel.pkgame.component;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * A toast that stays for the given number of milliseconds (up to the long toast's time).
 */
public class CustomToast {

	public static void showToast(Context context, String text, int duration) {
		final Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
		toast.show();
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

			@Override
			public void run() {
				toast.cancel();
			}
		}, duration);
	}
}
