package com.norvavel.pkgame.component;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * The view Apis keeps to float over the game window; Apis only removes it again.
 */
public class FloatView extends LinearLayout {

	public FloatView(Context context) {
		super(context);
	}
}
