package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the XG push SDK's receiver base; the push service is not rebuilt. It turns the
 * SDK's broadcasts into callbacks: FEEDBACK with "token" is a registration; PUSH_MESSAGE with
 * "type" click, show or text is a notification click, a shown notification or a text message,
 * carrying "title", "content", "custom_content" and (for a click) "activity".
 */
public abstract class XGPushBaseReceiver extends BroadcastReceiver {
    public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";
    public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";

    @Override
    public final void onReceive(Context context, Intent intent) {
        String title = intent.getStringExtra("title");
        String content = intent.getStringExtra("content");
        String custom = intent.getStringExtra("custom_content");
        if (ACTION_FEEDBACK.equals(intent.getAction())) {
            onRegisterResult(context, 0, new XGPushRegisterResult(intent.getStringExtra("token")));
        } else if ("click".equals(intent.getStringExtra("type"))) {
            onNotifactionClickedResult(context, new XGPushClickedResult(title, content, custom,
                    intent.getStringExtra("activity")));
        } else if ("show".equals(intent.getStringExtra("type"))) {
            onNotifactionShowedResult(context, new XGPushShowedResult(title, content, custom));
        } else if ("text".equals(intent.getStringExtra("type"))) {
            onTextMessage(context, new XGPushTextMessage(title, content, custom));
        }
    }

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

    public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult message);
}
