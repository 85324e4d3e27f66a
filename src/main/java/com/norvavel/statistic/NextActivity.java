package com.norvavel.statistic;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The second page of the statistics demo. Like the first page it records its own visit: the page
 * starts on resume and ends on pause.
 */
public class NextActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView textView = new TextView(this);
		textView.setText("统计演示：第二页");
		setContentView(textView);
	}

	@Override
	protected void onResume() {
		Statistic.getInstance(getApplicationContext()).startPage(this, "cd0001", "helloPageName3", "", "tl", "uids");
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Statistic.getInstance(getApplicationContext()).endPage(this);
	}
}
