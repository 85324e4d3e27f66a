/*
 * Static bridge to native code: three native calls plus showTipDialog, which wraps a title and
 * message in a DialogMessage and sends it with what SHOW_DIALOG to the handler given to init.
 */
package com.pelvovex.drillgame;

import android.os.Handler;
import android.os.Message;

public class JniTestHelper
{
    private static Handler mHandler;

    public static void init(Handler handler)
    {
        mHandler = handler;
    }

	public native static void setPackageName(String cpackageName);

	public native static void exitApp();
	
	public native static void exitLTApp();

    private static void showTipDialog(String title, String msg)
    {
        Message message = mHandler.obtainMessage();
        message.what = GameMain.SHOW_DIALOG;

        DialogMessage dm = new DialogMessage();
        dm.title = title;
        dm.msg = msg;

        message.obj = dm;

        message.sendToTarget();
    }
}
