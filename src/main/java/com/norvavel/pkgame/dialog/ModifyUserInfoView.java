/*
 * Inflates the profile-edit panel and keeps the chosen sex in strSex; a tap on the sex button
 * toggles it and redraws the button through showSex. The caller reads mEditTextName,
 * mUserImageView and strSex directly and saves them from the listener set with
 * setDeatilBtnOnClickListener.
 */
package com.norvavel.pkgame.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norvavel.pkgame.Apis;

/**
 * The nickname dialog: avatar, name field, sex switch and the confirm button. strSex is "0" for
 * male and "1" for female; it starts from the signed-in user's sex.
 */
public class ModifyUserInfoView extends LinearLayout {

	public ImageView mUserImageView;
	public EditText mEditTextName;
	public String strSex = "0";
	private Button mButtonSex;
	private Button mButtonOk;

	public ModifyUserInfoView(Context context) {
		super(context);
		View view = LayoutInflater.from(context).inflate(Apis.getResId("layout_modify_user_view", "layout"), this);
		mUserImageView = (ImageView) view.findViewById(Apis.getResId("myself_edit_headpicture", "id"));
		mEditTextName = (EditText) view.findViewById(Apis.getResId("myself_edit_nickname", "id"));
		mButtonSex = (Button) view.findViewById(Apis.getResId("iv_man", "id"));
		mButtonOk = (Button) view.findViewById(Apis.getResId("btn_save", "id"));
		// Apis.userInfo is read during construction, so it must be set before this view is built;
		// a null or empty sex leaves the default "0".
		if (!TextUtils.isEmpty(Apis.userInfo.getSex())) {
			strSex = Apis.userInfo.getSex();
		}
		showSex();
		mButtonSex.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any value other than "0" toggles to "0". For example, a stored "2" shows 女 at
				// first, then becomes "0" (男) on the first tap.
				strSex = "0".equals(strSex) ? "1" : "0";
				showSex();
			}
		});
	}

	private void showSex() {
		mButtonSex.setText("0".equals(strSex) ? "男" : "女");
	}

	public void setDeatilBtnOnClickListener(OnClickListener listener) {
		mButtonOk.setOnClickListener(listener);
	}
}
