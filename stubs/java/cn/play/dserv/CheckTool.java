package cn.play.dserv;

import android.app.Activity;

/** Stand-in for the operator's device service that the egame SDK starts; it has nothing to do here. */
public class CheckTool {
    public static void init(Activity activity) {
    }
}
