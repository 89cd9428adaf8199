/*
 * Extends WebView with a client, a chrome client and a download listener installed by init. Each
 * one forwards its events to the Listener when one is set. setListener must receive the hosting
 * Activity before upload fields can open a picker. That activity must forward onActivityResult so
 * the pending fileCallback gets the chosen files. Links to a host other than the current page's go
 * to the listener instead of loading.
 */
package com.ixleria.english.donutabc.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView that reports page start/finish/error, downloads and links to other sites to a
 * {@link Listener}, and picks files for upload fields (the pick's result comes back through
 * onActivityResult, which the activity forwards).
 */
public class AdvancedWebView extends WebView {
    /**
     * Lets onActivityResult tell this view's own picker result apart from other results the
     * activity receives.
     */
    private static final int REQUEST_CODE_FILE_PICKER = 51426;
    private Activity activity;
    private Listener listener;
    /**
     * Pending answer for the page's upload field. It is set when a picker opens and cleared once
     * answered.
     */
    private ValueCallback<Uri[]> fileCallback;

    public interface Listener {
        void onPageStarted(String url, Bitmap favicon);

        void onPageFinished(String url);

        void onPageError(int errorCode, String description, String failingUrl);

        void onDownloadRequested(String url, String userAgent, String contentDisposition, String mimetype, long contentLength);

        /** A link to another host than the page's was tapped; it is not loaded here. */
        void onExternalPageRequest(String url);
    }

    public AdvancedWebView(Context context) {
        super(context);
        init();
    }

    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Both constructors call this. Calling setWebViewClient, setWebChromeClient or
     * setDownloadListener later on this view replaces these handlers and stops the forwarding.
     */
    private void init() {
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Events that arrive before setListener are dropped.
                if (listener != null) {
                    listener.onPageStarted(url, favicon);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (listener != null) {
                    listener.onPageFinished(url);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (listener != null) {
                    listener.onPageError(errorCode, description, failingUrl);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String host = Uri.parse(url).getHost();
                // getUrl is null before the first page, and then every link loads here.
                String current = getUrl() == null ? null : Uri.parse(getUrl()).getHost();
                if (listener != null && host != null && current != null && !host.equals(current)) {
                    listener.onExternalPageRequest(url);
                    return true;
                }
                return false;
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams params) {
                // Returning false leaves the request to WebView's default handling, and this
                // callback is never answered.
                if (activity == null) {
                    return false;
                }
                fileCallback = callback;
                // The chooser uses the intent built from the page's accept types, with no title.
                activity.startActivityForResult(Intent.createChooser(params.createIntent(), null), REQUEST_CODE_FILE_PICKER);
                return true;
            }
        });
        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                if (listener != null) {
                    listener.onDownloadRequested(url, userAgent, contentDisposition, mimetype, contentLength);
                }
            }
        });
    }

    /** @param context the Activity showing this view: it starts the file picker */
    public void setListener(Context context, Listener listener) {
        // Throws ClassCastException if the context is not an Activity.
        this.activity = (Activity) context;
        this.listener = listener;
    }

    /** Hands a file pick started by this view back to the page; other results are not its own. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_FILE_PICKER || fileCallback == null) {
            return;
        }
        // parseResult gives null when the pick was cancelled, which tells the page that no file
        // was chosen. The callback is cleared so a repeated result is ignored.
        fileCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
        fileCallback = null;
    }
}
