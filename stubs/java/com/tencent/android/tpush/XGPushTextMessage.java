package com.tencent.android.tpush;

/** Stand-in for the XG push SDK's text (pass-through) message (see XGPushBaseReceiver). */
public class XGPushTextMessage extends XGPushShowedResult {

    XGPushTextMessage(String title, String content, String customContent) {
        super(title, content, customContent);
    }

    @Override
    public String toString() {
        return "XGPushTextMessage [title=" + getTitle() + ", content=" + getContent()
                + ", customContent=" + getCustomContent() + "]";
    }
}
