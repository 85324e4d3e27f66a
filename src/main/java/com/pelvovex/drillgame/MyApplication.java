/*
 * Application subclass whose onCreate adds nothing to the default startup.
 */
package com.pelvovex.drillgame;

import android.app.Application;

public class MyApplication extends Application{

	@Override
	public void onCreate() {
		super.onCreate();
		
	}

}
