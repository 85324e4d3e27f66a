/*
 * Demo screen that drives the Statistic singleton through the activity lifecycle: onCreate calls
 * init, each onResume calls startPage three times, and each onPause calls endPage once. One button
 * sends an event and the other opens NextActivity.
 */
package com.norvavel.statistic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;

import com.ant.liao.R;

public class MyProjectActivity extends Activity{
	CountDownTimer  timer;
	Button btnCreateEvent ,btnNextPage;
	 View.OnClickListener onNextPageListener=new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MyProjectActivity.this, NextActivity.class));
			}
		};
	 View.OnClickListener onCreateEventListener=new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sends fixed event values with a null last argument, using the application
				// context rather than the activity.
				Statistic.getInstance(getApplicationContext()).event("cd0001", "helleoEvent1", "fdsfasf", "fdsfas", null);
			}
		};
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById, or both lookups return null and setting the
        // listeners fails.
        setContentView(R.layout.activity_my_project);
        
        btnCreateEvent=(Button) findViewById(R.id.btn_create_event);
        btnNextPage=(Button) findViewById(R.id.btn_next_page);
        
        
        btnCreateEvent.setOnClickListener(onCreateEventListener);
        btnNextPage.setOnClickListener(onNextPageListener);
        
       // Runs in onCreate, so init is called before the first onResume issues its startPage calls.
       Statistic.getInstance(this).init(null);
    }
    @Override
    protected void onPause() {
    	super.onPause();
    	Statistic.getInstance(getApplicationContext()).endPage(this);
    }
    @Override
    protected void onResume() {
    	Statistic.getInstance(getApplicationContext()).startPage(this, "cd0001", "helloPageName1", "uid=1&pid=2", "tl", "uids");
    	Statistic.getInstance(getApplicationContext()).startPage(this, "cd0001", "helloPageName2", "fasfa=3", "tl", "uids");
    	// Passes null for every argument after the activity.
    	Statistic.getInstance(getApplicationContext()).startPage(this, null, null, null, null, null);
    	super.onResume();
    }
	@Override
    protected void onDestroy(){
       super.onDestroy();
    }
}
