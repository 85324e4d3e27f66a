/*
 * Splash screen that shows the dianxin layout, waits 1.5 seconds on a background thread, then
 * opens GameMain and finishes itself so Back skips it.
 */
package com.pelvovex.drillgame;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class DianXin extends Activity{
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dianxin);
		new Thread(new Runnable(){
			@Override
			public void run() {
				dowork();
				Intent intent = new Intent(DianXin.this,GameMain.class);
				startActivity(intent);
				DianXin.this.finish() ;
			}
			private void dowork(){
				try {
					Thread.sleep(1500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
