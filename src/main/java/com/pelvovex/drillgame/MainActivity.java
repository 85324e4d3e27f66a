/*
 * Entry activity that starts DianXin and finishes at once, leaving nothing of itself on the back
 * stack.
 */
package com.pelvovex.drillgame;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class MainActivity extends Activity
{
	@Override
	protected void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
        Intent intent = new Intent(this, DianXin.class);
        startActivity(intent);
        finish();
	}

}
