/*
 * Base Cocos2d-x activity that loads the native "game" library and exposes methods a to h for
 * native code: payment, toasts, dialogs, web and browser pages, and vibration. Payment and web
 * requests share one pending GameListener, _listener, which the PayProvider callbacks or the web
 * view result answer once and then clear. Status 0 and 1 match P_STATUS_OK and P_STATUS_FAIL.
 */
package com.pelvovex.drillgame;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.WindowManager;
import android.widget.Toast;

import com.pelvovex.drillgame.iap.PayProvider;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class GameBase extends Cocos2dxActivity implements PayProvider.Callback  {

    static {
        // Runs when the class is first loaded, so the library is in place before nativeInit or any
        // other native method is called.
        System.loadLibrary("game");
    }

    private static final int REQUEST_WEBVIEW = 200;

    protected Vibrator _vibrator;
    /**
     * Only one request is pending at a time: a, b and f overwrite this field, and each answer
     * clears it.
     */
    protected GameListener _listener;
    protected PayProvider _payProvider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        nativeInit();


    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Answers OK whatever resultCode is, so any way of closing the web window counts as
            // done.
            case REQUEST_WEBVIEW:
                if (_listener != null) {
                    _listener.dispatch(GameListener.P_STATUS_OK, null);
                    _listener = null;
                }
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    // 初始化支付（由本地代码按名称调用）
    public void a(GameListener listener, String config) {
        if (_payProvider == null) {
            // _payProvider is set before payInit answers, so a second call made while an init is
            // pending takes the else branch and gets 0.
            _payProvider = PayProvider.createProvider();

            try {
                if (_payProvider == null) {
                    // Sends a missing provider into the catch that answers "nopay"; _payProvider
                    // stays null, so a later call tries again.
                    throw new NullPointerException();
                }

                _listener = listener;

                _payProvider.payInit(this, this, new JSONObject(config));
            } catch (NullPointerException e) {
                listener.dispatch(1, "nopay");
            } catch (JSONException e) {
                // Bad config JSON drops both fields, so the next call starts over.
                _listener = null;
                _payProvider = null;

                listener.dispatch(1, "dataerror");
            }
        } else {
            listener.dispatch(0, null);
        }
    }

    // 下单支付
    public void b(GameListener listener, long user, int itemIndex, String orderId) {
        if (_payProvider != null) {
            _listener = listener;
            // The answer comes later through onPaySucceeded or onPayFailed.
            _payProvider.payOrder(itemIndex, user, orderId);
        } else {
            listener.dispatch(1, "init");
        }
    }

    // 支付渠道名称
    public String c() {
        // Empty string until a provider exists.
        return _payProvider != null ? _payProvider.payName() : "";
    }

    @Override
    public void onPayInit(boolean succeeded, String message) {
        _listener.dispatch(succeeded ? 0 : 1, message);
        _listener = null;

        // A failed init drops the provider, so the next call to a creates a new one.
        if (!succeeded) {
            _payProvider = null;
        }
    }

    @Override
    public void onPaySucceeded(String orderCode) {
        _listener.dispatch(0, orderCode);
        _listener = null;
    }

    @Override
    public void onPayFailed(String message) {
        _listener.dispatch(1, message);
        _listener = null;
    }

    // 显示Toast
    public void d(final String text) {
        // Posted to the UI thread, so callers that are not on the UI thread can use it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(GameBase.this, text, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Lets one anonymous object serve as the Runnable and as both dialog listeners, as e needs.
     */
    private interface RunnableClickListener extends Runnable, DialogInterface.OnClickListener,
            DialogInterface.OnCancelListener {
    }
    // 显示确认对话框
    public void e(final GameListener listener, final String message, final String title) {
        runOnUiThread(new RunnableClickListener() {
            @Override
            public void run() {
                new AlertDialog.Builder(GameBase.this)
                        .setMessage(message)
                        .setTitle(title)
                        .setPositiveButton(android.R.string.ok, this)
                        .setNegativeButton(android.R.string.cancel, this)
                        .setOnCancelListener(this)
                        .show();
            }

            @Override
            public void onClick(DialogInterface dialog, int button) {
                // OK maps to P_STATUS_OK. Any other button maps to P_STATUS_CANCEL.
                listener.dispatch(button == AlertDialog.BUTTON_POSITIVE ? GameListener.P_STATUS_OK
                        : GameListener.P_STATUS_CANCEL, null);
            }

            @Override
            public void onCancel(DialogInterface dialog) {
                // Back, or a touch outside the dialog, is a cancel too.
                listener.dispatch(GameListener.P_STATUS_CANCEL, null);
            }
        });
    }

    // 打开网页窗口
    public void f(GameListener listener, String url, String title, int width, int height) {
        _listener = listener;

        // A width or height of 0 means MATCH_PARENT; f(l, url, t, 0, 400) gives full width and a
        // height of 400.
        Intent intent = new Intent(this, WebViewActivity.class)
                .putExtra("url", url)
                .putExtra("title", title)
                .putExtra("width", width == 0 ? WindowManager.LayoutParams.MATCH_PARENT : width)
                .putExtra("height", height == 0 ? WindowManager.LayoutParams.MATCH_PARENT : height);
        startActivityForResult(intent, REQUEST_WEBVIEW);
        // With both animations set to 0, the web window opens without a transition.
        overridePendingTransition(0, 0);
    }

    // 用浏览器打开链接
    public void g(String url) {
        try {
            // Errors such as having no app to handle the URL are ignored.
            startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url)));
        } catch (Exception e) {

        }
    }

    // 震动，0表示停止
    public void h(int duration) {
        if (duration == 0) {
            // Zero stops any running vibration; any other value is a duration in milliseconds.
            _vibrator.cancel();
        } else {
            _vibrator.vibrate(duration);
        }
    }

    private native void nativeInit();
}
