package com.tencent.mm.sdk.openapi;

/** Stand-in for the WeChat SDK's app message content. */
public class WXAppExtendObject implements WXMediaMessage.IMediaObject {
    public String extInfo;
}
