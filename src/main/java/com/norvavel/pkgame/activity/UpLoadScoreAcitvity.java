/*
 * Uploads one game score and shows the server's reply. onCreate reads the source tag and battle id
 * from shared preferences, removing each right after reading, and takes the score from the
 * launching intent. It then runs UploadTask, which checks the network state off the UI thread.
 * With no network it shows a toast and finishes. Otherwise it calls uploadGameScore with this
 * activity. handlerDisplay reacts only to replies keyed "903019": st "0" shows the completion
 * dialog, and any other st shows a toast and finishes.
 */
package com.norvavel.pkgame.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.norvavel.pkgame.Apis;
import com.norvavel.pkgame.component.CustomToast;
import com.norvavel.pkgame.dialog.MyDialogUploadCompleted;
import com.norvavel.pkgame.service.MobileEduService;
import com.norvavel.pkgame.service.vo.BaseInfo;
import com.norvavel.pkgame.service.vo.UploadNewReturnInfo;
import com.norvavel.pkgame.util.LogUtil;
import com.norvavel.pkgame.util.WifiUtil;

public class UpLoadScoreAcitvity extends BaseActivity {
	/**
	 * Empty string when no battle id was stored; a non-empty value changes the no-network message.
	 */
	private String mBattleid;
	private String from;
	private Integer score = 0;
	private Intent intent = new Intent();
	private MyDialogUploadCompleted mDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Read then removed, so a later launch without a fresh value gets "" instead of this run's
		// source tag.
		from = Apis.cpContext.getSharedPreferences("pkgame_playgame", Context.MODE_PRIVATE).getString("from", "");
		Apis.cpContext.getSharedPreferences("pkgame_playgame", Context.MODE_PRIVATE).edit().remove("from").commit();
		
		// The score comes from the launching intent and defaults to 0 when the extra is absent.
		score = getIntent().getIntExtra("score", 0);
		Apis.cpContext.getSharedPreferences("pkgame_playgame", Context.MODE_PRIVATE).edit().remove("score").commit();
		
		// Kept in its own preference file and removed after reading, so one stored battle id
		// applies to one upload only.
		mBattleid = Apis.cpContext.getSharedPreferences("pkgame6.1_yingzhan", Context.MODE_PRIVATE).getString("battleid", "");
		Apis.cpContext.getSharedPreferences("pkgame6.1_yingzhan", Context.MODE_PRIVATE).edit().remove("battleid").commit();
		
		// Nothing is sent here; the upload starts in UploadTask.onPostExecute once the network
		// check returns false.
		new UploadTask().execute();
	}
	
	/**
	 * Pressing OK closes the whole activity, not just the dialog.
	 */
	protected void showAlertDialogMessage(CharSequence message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setPositiveButton(Apis.getResIdNew("string", "alert_dialog_ok"), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		AlertDialog alert = builder.create();
		alert.setIcon(Apis.getResIdNew("drawable","error_icon"));
		alert.setTitle(getResources().getText(Apis.getResIdNew("string", "alert_dialog_title")));
		alert.setMessage(message);
		alert.show();
	}
	@Override
	public void handlerDisplay(BaseInfo obj) {
		// A null reply, or a reply to any other request, leaves the screen unchanged.
		if (obj == null || !obj.getRequestKey().equals("903019")) {
			return;
		}
		if (obj.getSt().equals("0")) {
			UploadNewReturnInfo result = (UploadNewReturnInfo) obj;
			
			Apis.cpContext.getSharedPreferences("gamescore", Context.MODE_PRIVATE).edit().remove("gamescore").commit();
			
			Apis.cpContext.getSharedPreferences("gamescore", Context.MODE_PRIVATE).edit().remove("gamescore").commit();
			
			intent = new Intent();
			intent.putExtra("returnInfo", result);
			intent.putExtra("from","c02");
			intent.putExtra("score", score.toString());
			
			// The dialog is built once and reused; each successful reply refreshes its score,
			// battle id and result before showing it.
			if (mDialog == null) {
				mDialog = new MyDialogUploadCompleted(this);
			}
			mDialog.setScore(score);
			mDialog.setmBattleId(mBattleid);
			mDialog.setmNewReturnInfo(result);
			mDialog.setImageLoader(imageLoader);
			mDialog.setOnBackListener(new MyDialogUploadCompleted.OnBackListener() {
				
				@Override
				public void onBackClickListener() {
					finish();
				}
			});
			
			// This button and the one below do the same thing: open the battlefield report, then
			// close this screen.
			mDialog.setOnGoPkQuanListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Apis.getInstance().goPKBattlefieldReport(UpLoadScoreAcitvity.this);
					finish();
				}
			});
			
			mDialog.setOnXiaZhanShu(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Apis.getInstance().goPKBattlefieldReport(UpLoadScoreAcitvity.this);
					finish();
				}
			});
			
			// The isShowing check keeps a second reply from showing the dialog twice.
			if (!mDialog.isShowing()) {
				mDialog.showMyDialog();
			}
		}else {
			CustomToast.showToast(this,"上传积分失败 请检查网络是否开启，本次成绩将在下次上传！",3000);
			finish();
		}
	}
	
	@Override
	protected void handleMessageOkEvent() {
		finish();
		super.handleMessageOkEvent();
	}

	/**
	 * The Boolean result is true when there is no network; false lets the upload proceed.
	 */
	class UploadTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPostExecute(Boolean result) {
			LogUtil.Verbose("1201", "onPostExecute");
			if (result) {	//true则为没有网络
				// A non-empty battle id picks the "challenge failed" message; otherwise the
				// score-upload message is shown.
				if (!"".equals(mBattleid) && null !=  mBattleid) {
					Toast.makeText(UpLoadScoreAcitvity.this, "应战失败，请检查网络后重新应战！", Toast.LENGTH_LONG).show();
				}else {
					Toast.makeText(UpLoadScoreAcitvity.this, "上传积分失败请检查网络，成绩将在下次上传！", Toast.LENGTH_LONG).show();
				}
				finish();
			} else {
			
			// Sends the score as text, along with the battle id and source tag, with this activity
			// as the receiver; the reply is handled by handlerDisplay.
			MobileEduService.getInstance().uploadGameScore(UpLoadScoreAcitvity.this, String.valueOf(score), mBattleid,from, null);
			
			super.onPostExecute(result);
			
			}
		}

		@Override
		protected void onPreExecute() {
			// The progress dialog is shown on the UI thread before doInBackground starts.
			loadingDialog.setMessage("正在加载，请稍后...");
			showConnectionProgress(1);
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {			
			// Network state 0 is treated as no connection.
			if(WifiUtil.getNetworkState(UpLoadScoreAcitvity.this) == 0){
				return true;
			} else {
				return false;
			}
		
		}

	}
}
