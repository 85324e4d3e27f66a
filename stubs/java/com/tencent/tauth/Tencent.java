package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the QQ SDK; QQ is not here. A share keeps its target and parameters (lastTarget,
 * lastParams) and answers the listener at once with the parameters, as QQ does after a share.
 */
public class Tencent {
    public static String lastTarget;
    public static Bundle lastParams;

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share("qq", params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share("qzone", params, listener);
    }

    private void share(String target, Bundle params, IUiListener listener) {
        lastTarget = target;
        lastParams = params;
        listener.onComplete(params);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
