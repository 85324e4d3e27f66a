package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Stand-in for the XG push SDK's entry point; the push service is not rebuilt. registerPush makes
 * the device's token from the device and the app, answers the callback with it and delivers
 * onRegisterResult to the app's push receiver, as the SDK does.
 */
public class XGPushManager {

    public static void registerPush(Context context, XGIOperateCallback callback) {
        String token;
        try {
            String device = Build.FINGERPRINT
                    + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)
                    + context.getPackageName();
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(device.getBytes("UTF-8"));
            token = String.format("%040x", new BigInteger(1, digest));
        } catch (Exception e) {
            callback.onFail(null, -1, e.toString());
            return;
        }
        callback.onSuccess(token, 0);
        context.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_FEEDBACK)
                .setPackage(context.getPackageName())
                .putExtra("token", token));
    }
}
