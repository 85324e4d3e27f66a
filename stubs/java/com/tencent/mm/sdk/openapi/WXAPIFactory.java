package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the WeChat SDK; WeChat is not here. The API keeps the last request it was sent
 * (lastRequest) and answers it at once with ERR_OK to the handler of the last handleIntent, as
 * WeChat answers the app's entry screen after a share.
 */
public class WXAPIFactory {
    public static BaseReq lastRequest;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            private IWXAPIEventHandler handler;

            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler eventHandler) {
                handler = eventHandler;
                return false;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                lastRequest = req;
                if (handler != null) {
                    BaseResp resp = new BaseResp();
                    resp.errCode = BaseResp.ErrCode.ERR_OK;
                    handler.onResp(resp);
                }
                return true;
            }
        };
    }
}
