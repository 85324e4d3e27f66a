/*
 * Test screen for the Apis SDK. onCreate initializes Apis, registers seckill callbacks that do
 * nothing, and wires three views: one opens the PK battlefield report and two launch Game with or
 * without the "suiji" extra. When Apis reports a game start, the listener opens this activity
 * again and shows a toast. On each resume, pending push data from PushReceiver goes to Apis before
 * the page statistic is sent, and onNewIntent keeps getIntent current.
 */
package com.cp.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.norvavel.pkgame.Apis;
import com.norvavel.pkgame.PushReceiver;
import com.norvavel.pkgame.service.GameListener;
import com.norvavel.pkgame.util.LogUtil;

public class SimulationGame extends Activity {
	
	/**
	 * Bound to the main thread's looper, since it is created while the activity is being
	 * constructed.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
		    WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		LogUtil.Verbose("SG A", "oncreate");
		Apis.getInstance().init(this);
		
		//秒杀活动接口
		Apis.getInstance().setOnSeckillListening(new Apis.OnSeckillListening() {
			
			@Override
			public void showSeckillInfo(boolean visibility, String url) {
				
			}
			
			@Override
			public void seckillSucceeded(String url) {
				
			}

			@Override
			public void seckillFreeSucceeded(String url) {

			}
		});
		
		//秒杀活动接口
		Apis.getInstance().setOnSeckillListening(new Apis.OnSeckillListening() {
			
			@Override
			public void showSeckillInfo(boolean visibility, String url) {
				
			}
			
			@Override
			public void seckillSucceeded(String url) {
				
			}

			@Override
			public void seckillFreeSucceeded(String url) {
				
			}
		});

		setContentView(Apis.getResIdNew("layout", "activity_simulation"));

		TextView tvPk = (TextView) findViewById(Apis.getResIdNew("id", "tv_pk"));
		TextView tvStartRandom = (TextView) findViewById(Apis.getResIdNew("id", "tv_start"));
		TextView tvStartInput = (TextView) findViewById(Apis.getResIdNew("id", "tv_start1"));
		tvPk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Apis.getInstance().goPKBattlefieldReport(SimulationGame.this);
			}
		});

		tvStartRandom.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SimulationGame.this, Game.class);
				// true selects the timer-driven round in Game; without the extra, Game reads false
				// and shows manual entry.
				intent.putExtra("suiji", true);
				startActivity(intent);
			}
		});

		tvStartInput.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SimulationGame.this, Game.class);
				startActivity(intent);
			}
		});

		//开始游戏监听
		Apis.getInstance().setGameListener(new GameListener() {

			@Override
			public void onStartGame() {
				// Posting through handler runs the launch and the toast on the main thread,
				// whatever thread calls onStartGame.
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						Intent intent = new Intent(SimulationGame.this, SimulationGame.class);
						startActivity(intent);
						Toast.makeText(SimulationGame.this, "开始玩游戏！", Toast.LENGTH_SHORT).show();	
					}
				});
				
			}
		});
		//注册推送
		Apis.pushInit(this);
	}
	
	@Override
	protected void onResume() {
		// 若有推送数据则交给SDK处理
		LogUtil.Verbose("SG Activity", "onResume");
		// PushReceiver.data is static and is forwarded only when set; this check runs on every
		// resume.
		if(PushReceiver.data!=null){
			Apis.getInstance().onResume(PushReceiver.data);
		}
		// Sent after the push check on each resume, with fixed labels and the current Apis.Uid.
		Apis.getInstance().statisticStartPage(this,this,"内部测试","玩游戏界面","测试","模拟游戏",Apis.Uid);
		super.onResume();

	}

	@Override 
	protected void onNewIntent(Intent intent) { 
		super.onNewIntent(intent); 
		// 更新getIntent()返回的Intent
		setIntent(intent);
	}
}
