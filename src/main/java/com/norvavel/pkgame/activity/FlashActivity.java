package com.norvavel.pkgame.activity;

import android.app.Activity;
import android.os.Bundle;

import com.norvavel.pkgame.Apis;

/**
 * The entry a WeChat message opens (extras start_up and action): it opens the PK community and
 * closes.
 */
public class FlashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Apis.getInstance().goJieShuBattlefieldReport(this);
		finish();
	}
}
