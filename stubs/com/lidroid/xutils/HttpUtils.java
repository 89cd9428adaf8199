// Stand-in for xUtils 2.x HttpUtils: asynchronous GET/POST requests and (resumable) file downloads over
// HttpURLConnection on a shared priority-ordered worker pool; callbacks arrive on the main thread.
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.File;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HttpUtils {
    private static final int DEFAULT_POOL_SIZE = 3;
    private static final ThreadPoolExecutor POOL = new ThreadPoolExecutor(DEFAULT_POOL_SIZE, DEFAULT_POOL_SIZE,
            30, TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>(), new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "xutils-http");
            t.setDaemon(true);
            return t;
        }
    });

    static {
        POOL.allowCoreThreadTimeOut(true);
    }

    private final int timeoutMs;
    private long cacheExpiryMs = 60 * 1000;  // GET responses are reused for this long

    public HttpUtils() {
        this(15 * 1000);
    }

    public HttpUtils(int connTimeoutMs) {
        this.timeoutMs = connTimeoutMs;
    }

    public HttpUtils configCurrentHttpCacheExpiry(long ms) {
        cacheExpiryMs = ms;
        return this;
    }

    /** Sets how many requests run at once (the pool is shared by all HttpUtils). */
    public HttpUtils configRequestThreadPoolSize(int size) {
        if (size > 0) {
            synchronized (POOL) {
                if (size > POOL.getMaximumPoolSize()) {
                    POOL.setMaximumPoolSize(size);
                    POOL.setCorePoolSize(size);
                } else {
                    POOL.setCorePoolSize(size);
                    POOL.setMaximumPoolSize(size);
                }
            }
        }
        return this;
    }

    public <T> HttpHandler<T> send(HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
        HttpHandler<T> handler = new HttpHandler<T>(method, url, params, null, false, timeoutMs, cacheExpiryMs, callBack);
        handler.start(POOL);
        return handler;
    }

    public HttpHandler<File> download(String url, String target, RequestCallBack<File> callBack) {
        return download(url, target, false, callBack);
    }

    /** With autoResume, an existing partial file is continued via a Range request. */
    public HttpHandler<File> download(String url, String target, boolean autoResume, RequestCallBack<File> callBack) {
        HttpHandler<File> handler = new HttpHandler<File>(HttpMethod.GET, url, null, new File(target), autoResume,
                timeoutMs, 0, callBack);
        handler.start(POOL);
        return handler;
    }
}
