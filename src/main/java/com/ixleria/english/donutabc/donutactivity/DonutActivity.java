/*
 * Shows a web page in a WebView, with a title bar, a loading bar and a back button. The URL comes
 * from the "url" intent extra. Progress callbacks drive the bar, and the page title fills the
 * title text. The back key steps back through the WebView's history before it leaves the screen.
 * Page analytics start on resume and end on pause, and the WebView is stopped and destroyed before
 * the base activity tears down.
 */
package com.ixleria.english.donutabc.donutactivity;

import com.ixleria.english.donutabc.service.event.NoneEvent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixleria.english.donutabc.pad.R;
import com.ixleria.english.donutabc.ui.base.BaseActivity;
import com.ixleria.english.donutabc.util.Debug;
import com.umeng.analytics.MobclickAgent;

/**
 * 活动/广告网页，地址由 extra "url" 传入
 */
public class DonutActivity extends BaseActivity {

    private WebView webView;
    private ProgressBar donut_pb;
    private TextView donut_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_donut);
        donut_title = (TextView) findViewById(R.id.donut_title);
        donut_pb = (ProgressBar) findViewById(R.id.donut_pb);
        findViewById(R.id.donut_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView = (WebView) findViewById(R.id.donut_webview);
        WebSettings settings = webView.getSettings();
        // JavaScript and DOM storage are turned on so that pages relying on scripts or
        // localStorage can run.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A plain WebViewClient keeps clicked links loading inside this WebView instead of passing
        // them to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                donut_pb.setProgress(newProgress);
                // The bar hides once progress reaches 100 and shows again when a new load reports
                // less.
                donut_pb.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                donut_title.setText(title);
            }
        });
        String url = getIntent().getStringExtra("url");
        Debug.d("DonutActivity url", "" + url);
        // With no extra, nothing is loaded and the WebView stays blank.
        if (url != null)
            webView.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only while the WebView has history; otherwise the default handling
        // closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("活动网页");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("活动网页");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView before the base class teardown runs.
        webView.stopLoading();
        webView.destroy();
        super.onDestroy();
    }

    /**
     * Does nothing when a NoneEvent arrives.
     */
    public void onEventMainThread(NoneEvent event) {
    }
}
