package com.tencent.mm.sdk.openapi;

/** Stand-in for the WeChat SDK's request to show a message that WeChat hands to the app. */
public class ShowMessageFromWX {

    public static class Req extends BaseReq {
        public WXMediaMessage message;

        @Override
        public int getType() {
            return 4;
        }
    }
}
