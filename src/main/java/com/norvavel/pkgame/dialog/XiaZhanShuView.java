/*
 * Inflates a layout into this view and keeps references to its detail and game buttons so callers
 * can attach click listeners. The background container's width is fixed from the screen width, and
 * its height wraps its content.
 */
package com.norvavel.pkgame.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norvavel.pkgame.Apis;
import com.norvavel.pkgame.util.AsyncImageLoader;

public class XiaZhanShuView extends LinearLayout{

	private Button mButtonDetail;
	private Button mButtonGame;
	
	public XiaZhanShuView(Context context) {
		super(context);
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View view = layoutInflater.inflate(Apis.getResId("layout_xia_zhan_shu_view", "layout"), this);
		
		RelativeLayout rLayout = (RelativeLayout) view.findViewById(Apis.getResId("rl_bg", "id"));
		
		int imgWidth;
		int imgHeight = Apis.getScreenWidth() * 9 / 20;
		
		// Screens narrower than 512 pixels use the full screen width. For example, a 480-pixel
		// screen gives an image width of 480 and a container width of 512. Wider screens pass 276
		// through AsyncImageLoader.getPixels instead.
		if (Apis.getScreenWidth() < 512) {
			imgWidth = Apis.getScreenWidth();
		}else {
			imgWidth = AsyncImageLoader.getPixels(context, 276);
		}
		int rWidth = imgWidth + 32;
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rLayout.getLayoutParams();
		// Only the width is forced here, so the container's height still follows the inflated
		// children.
		layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		layoutParams.width = rWidth;
		rLayout.setLayoutParams(layoutParams);
		
		// Both buttons are looked up once the layout is inflated, and the two setters below use
		// these references.
		this.mButtonDetail = (Button) view.findViewById(Apis.getResId("btn_detail", "id"));
		this.mButtonGame = (Button) view.findViewById(Apis.getResId("btn_game", "id"));
	}

	public void setDeatilBtnOnClickListener(OnClickListener listener) {
		mButtonDetail.setOnClickListener(listener);
	}
	
	public void setGameBtnOnClickListener(OnClickListener listener) {
		mButtonGame.setOnClickListener(listener);
	}
	
}
