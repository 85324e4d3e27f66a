/*
 * Runs a test round and uploads its score through Apis. With the "suiji" extra, a daemon Timer
 * adds a random amount to mScore each tick and posts MSG_START, MSG_UPDATE or MSG_END to mHandler.
 * mHandler redraws the score on the UI thread and calls saveScore on the last of these. Without
 * the extra, the finish button uploads a typed score. onStop cancels the timer and onRestart
 * builds a new one, with tickCount keeping the progress.
 */
package com.cp.game;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norvavel.pkgame.Apis;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class Game extends Activity {

	private Timer timer;
	private final int MSG_START = 0;
	private final int MSG_UPDATE = 1;
	private final int MSG_END = 2;
	/**
	 * Written by the timer thread and read by mHandler and saveScore; in manual mode the parsed
	 * input replaces it.
	 */
	private int mScore = 0;
	private TextView mTVScore;
	private EditText mEdit;
	
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_START:
				mTVScore.setText("游戏开始");
				break;
	
			case MSG_UPDATE:
				mTVScore.setText("你获得分数：" + mScore);
				break;
				
			case MSG_END:
				saveScore();
				break;
				
			}
			super.handleMessage(msg);
		}
		
	};
	
	/**
	 * Counts ticks already run: tick 0 posts MSG_START and tick 10 ends the round, so a full round
	 * has 11 ticks.
	 */
	private int tickCount = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置全屏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
		    WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(Apis.getResIdNew("layout", "activity_game"));
		mTVScore = (TextView) findViewById(Apis.getResIdNew("id", "tv_1"));
		mEdit = (EditText) findViewById(Apis.getResIdNew("id", "et_score"));
		Button btnFinish = (Button) findViewById(Apis.getResIdNew("id", "btn_finish"));
		mTVScore.setText("游戏开始");

		boolean suiji = getIntent().getBooleanExtra("suiji", false);

		if(suiji){
			btnFinish.setVisibility(View.GONE);
			mEdit.setVisibility(View.GONE);
			initTimer();
		}else {
			btnFinish.setVisibility(View.VISIBLE);
			mEdit.setVisibility(View.VISIBLE);
		}


		btnFinish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Integer.valueOf throws on empty text, non-digits or a value outside int
					// range, and the catch then shows a retry prompt without uploading; typing
					// "42" uploads 42.
					mScore = Integer.valueOf(mEdit.getEditableText().toString());
					mTVScore.setText("你获得分数：" + mScore);
					saveScore();
				} catch (Exception e) {
					mTVScore.setText("输入值异常，请重新输入");
				}
			}
		});

		Apis.getInstance().startPlayGame();
	}

	private void initTimer() {
		// A daemon timer, so it does not keep the process alive.
		timer = new Timer(true);
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				//生成随机分数
				Random rdm = new Random (System.currentTimeMillis());
				// rdm.nextInt() % 100 lies in -99..99, so each tick adds 901 to 1099 and eleven
				// ticks give a total of 9911 to 12089.
				mScore += rdm.nextInt() % 100 + 1000;
				
				//发送消息提示游戏状态
				Message msg = new Message();

				if(tickCount == 0) {
					msg.what = MSG_START;
				}  else if(tickCount == 10) {
					// Cancelling inside run still lets the rest of this task finish, so MSG_END is
					// still sent.
					timer.cancel();
					msg.what = MSG_END;
				} else {
					msg.what = MSG_UPDATE;
				}
				
				tickCount++;
				mHandler.sendMessage(msg);
			}
		};

		// The first tick comes after 100 ms and the rest every 300 ms, so tick 10 fires about 3.1
		// s after the start.
		timer.schedule(timerTask, 100, 300);
	}
	
	private void saveScore() {
		Apis.getInstance().upLoadScore("adventure", "0.0.0", "lv.10", mScore);

		Apis.getInstance().setOnGameResultListener(new Apis.OnGameResultListener() {
			@Override
			public void onShow(boolean visibility) {
				if(!visibility){
					Game.this.finish();
				}
			}

			@Override
			public void onClose(int tag) {
				Game.this.finish();
			}
		});
		Apis.getInstance().setOnGameResultListener(new Apis.OnGameResultListener() {
			@Override
			public void onShow(boolean visibility) {
				if(!visibility){
					Game.this.finish();
				}
			}

			@Override
			public void onClose(int tag) {
				Game.this.finish();
			}
		});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Back before tick 10, the timed game goes on from the tick it reached.
		if (timer != null && tickCount <= 10) {
			initTimer();
		}
	}
	
	@Override
	protected void onStop() {
		// The timer stays null in manual-entry mode. onRestart starts it again.
		if (timer != null) {
			timer.cancel();
		}
		super.onStop();
	}
}
