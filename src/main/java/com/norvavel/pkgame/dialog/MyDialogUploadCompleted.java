/*
 * The dialog shown after a score upload. The caller sets the score, the battle id, the upload
 * answer, the image loader and the listeners, then calls showMyDialog. showMyDialog fills the
 * views from those values as they are at that moment and shows the dialog; setters called later do
 * not redraw it. The close button and the back key both cancel the dialog, and the cancel listener
 * forwards to the back listener. The share button builds a link from the device id and the score
 * and hands it to WXEntryActivity.
 */
package com.norvavel.pkgame.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvavel.pkgame.Apis;
import com.norvavel.pkgame.service.vo.UploadNewReturnInfo;
import com.norvavel.pkgame.share.ActionShare;
import com.norvavel.pkgame.share.ShareWebPage;
import com.norvavel.pkgame.view.NumberToPhotoView;
import com.norvavel.pkgame.wxapi.WXEntryActivity;

/**
 * Shown after a score upload: the score, the best score and rank the server returned, and the
 * ways on: the PK community, a new challenge (only when the score belongs to no battle), sharing
 * the score, or closing (the close button and the back key both call the back listener).
 */
public class MyDialogUploadCompleted extends Dialog {

	public interface OnBackListener {
		void onBackClickListener();
	}

	/**
	 * Starts at 0, so a dialog shown without setScore displays and shares a score of 0.
	 */
	private Integer score = 0;
	private String mBattleId;
	private UploadNewReturnInfo mNewReturnInfo;
	private ImageLoader imageLoader;
	private OnBackListener mOnBackListener;

	private LinearLayout llScore;
	private ImageView ivUserIcon;
	private TextView tvItemInfo;
	private TextView tvBottomInfo;
	private Button btnGoPkQuan;
	private Button btnXiaZhanShu;

	public MyDialogUploadCompleted(Context context) {
		super(context, Apis.getResIdNew("style", "MyDialog"));
		setContentView(Apis.getResIdNew("layout", "mydialog_layout_tom_upload_completed"));
		llScore = (LinearLayout) findViewById(Apis.getResIdNew("id", "ll_jifen_num"));
		ivUserIcon = (ImageView) findViewById(Apis.getResIdNew("id", "iv_user_icon"));
		tvItemInfo = (TextView) findViewById(Apis.getResIdNew("id", "tv_item_info"));
		tvBottomInfo = (TextView) findViewById(Apis.getResIdNew("id", "tv_bottom_info"));
		btnGoPkQuan = (Button) findViewById(Apis.getResIdNew("id", "iv_go_pk_quan"));
		btnXiaZhanShu = (Button) findViewById(Apis.getResIdNew("id", "btn_xiazhanshu"));

		findViewById(Apis.getResIdNew("id", "iv_arena_close")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// cancel() rather than dismiss() makes the cancel listener fire, so the close
				// button takes the same path as the back key.
				cancel();
			}
		});
		setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (mOnBackListener != null) {
					mOnBackListener.onBackClickListener();
				}
			}
		});
		findViewById(Apis.getResIdNew("id", "fenxiang")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				share();
			}
		});
	}

	/**
	 * Opens the share screen with the score and a web page pointing at it.
	 */
	private void share() {
		// The score is appended as it is; for example, a score of 1200 makes the link end in
		// "&score=1200".
		String link = "http://games.example/share/share.jsp?communityid=" + Apis.deviceId + "&score=" + score;
		ShareWebPage page = new ShareWebPage(link, Apis.sharePic, "PK社区",
				"我在游戏里得了" + score + "分，快来挑战我吧！");
		Intent intent = new Intent(getContext(), WXEntryActivity.class);
		intent.putExtra("share", new ActionShare(page));
		// The score also travels as its own string extra, next to the share object that already
		// carries it in its text.
		intent.putExtra("score", String.valueOf(score));
		getContext().startActivity(intent);
	}

	public void showMyDialog() {
		NumberToPhotoView.AddPhotoToView(getContext(), llScore, String.valueOf(score),
				NumberToPhotoView.NUMBER_STYLE_WHITE, 30, NumberToPhotoView.NUM_HEIGHT_TYPE_DP);
		// Without an image loader, the avatar view keeps the image from the layout.
		if (imageLoader != null) {
			imageLoader.displayImage(Apis.userInfo.getImgUrl(), ivUserIcon);
		}
		// Without an upload answer, the info line keeps whatever text the layout gives it.
		if (mNewReturnInfo != null) {
			String info = "历史最高：" + mNewReturnInfo.getHistoryScore() + "分  排名：第" + mNewReturnInfo.getRank() + "名";
			// Example: best score 1500 and rank 3 give "历史最高：1500分  排名：第3名", with "新纪录！" in front
			// when isHighestScore is "1".
			if ("1".equals(mNewReturnInfo.getIsHighestScore())) {
				info = "新纪录！" + info;
			}
			tvItemInfo.setText(info);
		}
		// A score for a battle goes into that battle; otherwise the player may start one.
		if (TextUtils.isEmpty(mBattleId)) {
			tvBottomInfo.setText("下战书，让好友来挑战你的成绩吧");
			btnXiaZhanShu.setVisibility(View.VISIBLE);
		} else {
			tvBottomInfo.setText("应战成绩已提交，去看看排名吧");
			btnXiaZhanShu.setVisibility(View.GONE);
		}
		// show() comes last, so the dialog appears with its views already filled.
		show();
	}

	public void setScore(Integer score) {
		this.score = score;
	}

	public void setmBattleId(String mBattleId) {
		this.mBattleId = mBattleId;
	}

	public void setmNewReturnInfo(UploadNewReturnInfo mNewReturnInfo) {
		this.mNewReturnInfo = mNewReturnInfo;
	}

	public void setImageLoader(ImageLoader imageLoader) {
		this.imageLoader = imageLoader;
	}

	public void setOnBackListener(OnBackListener listener) {
		this.mOnBackListener = listener;
	}

	/**
	 * These listeners go straight onto the buttons. The challenge button's listener only matters
	 * when no battle id is set, because showMyDialog hides the button otherwise.
	 */
	public void setOnGoPkQuanListener(View.OnClickListener listener) {
		btnGoPkQuan.setOnClickListener(listener);
	}

	public void setOnXiaZhanShu(View.OnClickListener listener) {
		btnXiaZhanShu.setOnClickListener(listener);
	}
}
