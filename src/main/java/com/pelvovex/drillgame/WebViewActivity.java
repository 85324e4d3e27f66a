package com.pelvovex.drillgame;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Web page window opened by GameBase.f: shows the extra url under the given title, sized by width
 * and height (MATCH_PARENT when the game gave 0). Closing it returns to GameBase.
 */
public class WebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        setTitle(getIntent().getStringExtra("title"));
        getWindow().setLayout(
                getIntent().getIntExtra("width", WindowManager.LayoutParams.MATCH_PARENT),
                getIntent().getIntExtra("height", WindowManager.LayoutParams.MATCH_PARENT));

        WebView webView = (WebView) findViewById(R.id.webview);
        // Links open in this window rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
