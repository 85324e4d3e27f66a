/*
 * Inflates the avatar choice panel and hands the caller's listeners straight to its two buttons;
 * what each choice does is decided entirely by those listeners.
 */
package com.norvavel.pkgame.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.norvavel.pkgame.Apis;

/**
 * The avatar dialog: take a photo or pick a local picture.
 */
public class SetIconViewNew extends LinearLayout {

	private Button mButtonCamera;
	private Button mButtonPhoto;

	public SetIconViewNew(Context context) {
		super(context);
		View view = LayoutInflater.from(context).inflate(Apis.getResId("layout_set_icon_view", "layout"), this);
		mButtonCamera = (Button) view.findViewById(Apis.getResId("iv_camera", "id"));
		mButtonPhoto = (Button) view.findViewById(Apis.getResId("iv_photo", "id"));
	}

	/**
	 * Each setter replaces any listener set earlier on that button.
	 */
	public void setCameraBtnOnClickListener(OnClickListener listener) {
		mButtonCamera.setOnClickListener(listener);
	}

	public void setPhotoBtnOnClickListener(OnClickListener listener) {
		mButtonPhoto.setOnClickListener(listener);
	}
}
