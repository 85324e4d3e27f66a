package com.tencent.android.tpush;

/** Stand-in for the XG push SDK's notification-click result (see XGPushBaseReceiver). */
public class XGPushClickedResult extends XGPushShowedResult {
    /** A click opens the activity that the notification names. */
    public static final int NOTIFACTION_CLICKED_TYPE = 0;

    private final String activityName;

    XGPushClickedResult(String title, String content, String customContent, String activityName) {
        super(title, content, customContent);
        this.activityName = activityName;
    }

    public String getActivityName() {
        return activityName;
    }

    public int getNotificationActionType() {
        return NOTIFACTION_CLICKED_TYPE;
    }
}
