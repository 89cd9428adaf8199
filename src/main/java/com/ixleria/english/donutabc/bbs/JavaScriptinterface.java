/*
 * Forwards each call from the forum page to BBSActivity's handler as a message code, with an
 * optional string payload. Nothing is processed here. Null strings from the page are turned into
 * "" before they are forwarded.
 */
package com.ixleria.english.donutabc.bbs;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

import com.ixleria.english.donutabc.util.Debug;

/**
 * 社区网页通过 window.Android 调用的方法；这些方法在 WebView 的线程上执行，所以只把消息交给
 * BBSActivity 的 handler（主线程）处理。
 */
public class JavaScriptinterface {

    /**
     * BBSActivity's handler. Messages are handled in the order they are sent.
     */
    private Handler handler;

    public JavaScriptinterface(Context context, Handler handler) {
        this.handler = handler;
    }

    /**
     * Logs the call, then queues a Message holding what and obj on the handler.
     */
    private void send(int what, Object obj) {
        Debug.d("JavaScriptinterface", what + ":" + obj);
        Message msg = handler.obtainMessage(what, obj);
        handler.sendMessage(msg);
    }

    /** 分享帖子，content 为 标题|内容[|图片地址] */
    @JavascriptInterface
    public void share(String content) {
        send(BBSActivity.SEND_SHARE, content);
    }

    /** 需要登录 */
    @JavascriptInterface
    public void login() {
        send(BBSActivity.SEND_LOGIN, null);
    }

    /** 网页改了用户资料，同步到本地 */
    @JavascriptInterface
    public void updateUserData() {
        send(BBSActivity.SEND_UPDATE_USER_DATA, null);
    }

    /** 回复帖子：打开输入框，reply 为 回复对象|... ，空字符串表示回复楼主 */
    @JavascriptInterface
    public void showKeyboard(String reply) {
        // The keyboard dialog calls equals and split on this string, so null is passed on as "".
        send(BBSActivity.SHOWKEYBOARD, reply == null ? "" : reply);
    }

    @JavascriptInterface
    public void hideKeyboard() {
        send(BBSActivity.HIDEKEYBOARD, null);
    }

    @JavascriptInterface
    public void back() {
        send(BBSActivity.SEND_BACK, null);
    }

    /** 发帖/回复的结果 */
    @JavascriptInterface
    public void postSuccess() {
        send(BBSActivity.POST_SUCCESS, null);
    }

    @JavascriptInterface
    public void postFailed() {
        send(BBSActivity.POST_FILED, null);
    }

    @JavascriptInterface
    public void setTitle(String title) {
        // Null titles are forwarded as "".
        send(BBSActivity.SET_TITLE, title == null ? "" : title);
    }

    /** “我的”有新消息时显示小红点 */
    @JavascriptInterface
    public void showRedPoint() {
        send(BBSActivity.SHOW_RED_POINT, null);
    }

    @JavascriptInterface
    public void hideRedPoint() {
        send(BBSActivity.HIDE_RED_POINT, null);
    }
}
