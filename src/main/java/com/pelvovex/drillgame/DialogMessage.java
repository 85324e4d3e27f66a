/*
 * Title and text of a tip dialog, passed from JniTestHelper.showTipDialog to GameMain's handler.
 */
package com.pelvovex.drillgame;

public class DialogMessage {
    public String title;
    public String msg;

}
