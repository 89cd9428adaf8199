// Stand-in for xUtils 2.x HttpHandler: one queued request or download run by HttpUtils over HttpURLConnection
// on a worker thread; its callbacks are posted to the main thread. Can be cancelled at any point.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.task.Priority;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpHandler<T> implements Runnable, Comparable<HttpHandler<?>> {

    public enum State {
        WAITING, STARTED, LOADING, FAILURE, CANCELLED, SUCCESS
    }

    private static final AtomicLong SEQ = new AtomicLong();
    private static final int MAX_CACHED = 100;
    /** GET response cache shared by all HttpUtils: full url -> {body, expiry time}. */
    private static final Map<String, Object[]> CACHE = new LinkedHashMap<String, Object[]>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Object[]> eldest) {
            return size() > MAX_CACHED;
        }
    };

    private final HttpMethod method;
    private final String url;
    private final RequestParams params;
    private final File target;          // null for send(), the file for download()
    private final boolean autoResume;
    private final int timeoutMs;
    private final long cacheExpiryMs;
    private final Priority priority;
    private final long seq = SEQ.incrementAndGet();
    private volatile RequestCallBack<T> callBack;
    private volatile State state = State.WAITING;
    private volatile boolean cancelled;

    public HttpHandler(HttpMethod method, String url, RequestParams params, File target, boolean autoResume,
                       int timeoutMs, long cacheExpiryMs, RequestCallBack<T> callBack) {
        this.method = method == null ? HttpMethod.GET : method;
        this.url = url;
        this.params = params;
        this.target = target;
        this.autoResume = autoResume;
        this.timeoutMs = timeoutMs;
        this.cacheExpiryMs = cacheExpiryMs;
        this.priority = params == null ? Priority.DEFAULT : params.getPriority();
        this.callBack = callBack;
    }

    public RequestCallBack<T> getRequestCallBack() {
        return callBack;
    }

    /** Stops the request; onCancelled is posted at once and no other callback follows. */
    public void cancel() {
        synchronized (this) {
            if (cancelled || state == State.SUCCESS || state == State.FAILURE) return;
            cancelled = true;
            state = State.CANCELLED;
        }
        post(new Runnable() {
            public void run() {
                RequestCallBack<T> cb = callBack;
                if (cb != null) cb.onCancelled();
            }
        });
    }

    public void start(Executor executor) {
        executor.execute(this);
    }

    @Override
    public int compareTo(HttpHandler<?> o) {
        int c = priority.compareTo(o.priority);
        return c != 0 ? c : Long.compare(seq, o.seq);
    }

    @Override
    public void run() {
        if (cancelled) return;
        state = State.STARTED;
        deliver(new Runnable() {
            public void run() {
                callBack.onStart();
            }
        });
        try {
            final ResponseInfo<T> info = target == null ? send() : download();
            synchronized (this) {
                if (cancelled) return;
                state = State.SUCCESS;
            }
            deliver(new Runnable() {
                public void run() {
                    callBack.onSuccess(info);
                }
            });
        } catch (Exception e) {
            final HttpException he = e instanceof HttpException ? (HttpException) e : new HttpException(e);
            synchronized (this) {
                if (cancelled) return;
                state = State.FAILURE;
            }
            deliver(new Runnable() {
                public void run() {
                    callBack.onFailure(he, he.getMessage());
                }
            });
        }
    }

    @SuppressWarnings("unchecked")
    private ResponseInfo<T> send() throws IOException, HttpException {
        String form = params == null ? "" : params.encode();
        boolean get = method == HttpMethod.GET;
        String fullUrl = get && form.length() > 0 ? url + (url.indexOf('?') >= 0 ? "&" : "?") + form : url;
        if (get && cacheExpiryMs > 0) {
            synchronized (CACHE) {
                Object[] hit = CACHE.get(fullUrl);
                if (hit != null && (Long) hit[1] > System.currentTimeMillis()) {
                    return new ResponseInfo<T>((T) hit[0], 200, true);
                }
            }
        }
        URLConnection conn = open(fullUrl);
        if (conn instanceof HttpURLConnection) ((HttpURLConnection) conn).setRequestMethod(method.name());
        if (!get) {
            byte[] body = form.getBytes("UTF-8");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
        }
        int code = status(conn);
        InputStream in = code >= 400 ? ((HttpURLConnection) conn).getErrorStream() : conn.getInputStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        if (in != null) {
            try {
                copy(in, buf, 0, conn.getContentLength());
            } finally {
                in.close();
            }
        }
        String text = new String(buf.toByteArray(), charset(conn.getContentType()));
        if (code >= 300) throw new HttpException(code, text.length() > 0 ? text : "HTTP " + code);
        if (get && cacheExpiryMs > 0) {
            synchronized (CACHE) {
                CACHE.put(fullUrl, new Object[]{text, System.currentTimeMillis() + cacheExpiryMs});
            }
        }
        return new ResponseInfo<T>((T) text, code, false);
    }

    @SuppressWarnings("unchecked")
    private ResponseInfo<T> download() throws IOException, HttpException {
        File parent = target.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.exists()) parent.mkdirs();
        long have = autoResume && target.isFile() ? target.length() : 0;
        URLConnection conn = open(url);
        if (have > 0) conn.setRequestProperty("Range", "bytes=" + have + "-");
        int code = status(conn);
        if (code == 416 && have > 0) {  // nothing left to fetch: the file is already complete
            return new ResponseInfo<T>((T) target, code, false);
        }
        if (code >= 300) throw new HttpException(code, "HTTP " + code + " for " + url);
        boolean append = have > 0 && code == 206;
        long length = conn.getContentLengthLong();
        InputStream in = conn.getInputStream();
        OutputStream out = new FileOutputStream(target, append);
        try {
            copy(in, out, append ? have : 0, length < 0 ? -1 : length + (append ? have : 0));
        } finally {
            out.close();
            in.close();
        }
        return new ResponseInfo<T>((T) target, code, false);
    }

    private URLConnection open(String u) throws IOException {
        URLConnection conn = new URL(u).openConnection();
        conn.setConnectTimeout(timeoutMs);
        conn.setReadTimeout(timeoutMs);
        conn.setUseCaches(false);
        return conn;
    }

    private static int status(URLConnection conn) throws IOException {
        return conn instanceof HttpURLConnection ? ((HttpURLConnection) conn).getResponseCode() : 200;
    }

    /** Copies the stream, posting onLoading at most every 200 ms and once at the end. */
    private void copy(InputStream in, OutputStream out, long done, final long total) throws IOException {
        byte[] buf = new byte[8192];
        long lastReport = 0;
        int n;
        while ((n = in.read(buf)) != -1) {
            if (cancelled) throw new IOException("cancelled");
            out.write(buf, 0, n);
            done += n;
            long now = System.currentTimeMillis();
            // Progress is posted at most every 200 ms here, whereas in xUtils 2.x the interval is
            // the callback's rate, 1000 ms unless set.
            if (now - lastReport >= 200) {
                lastReport = now;
                progress(total, done);
            }
        }
        progress(total, done);
    }

    private void progress(final long total, final long current) {
        state = State.LOADING;
        deliver(new Runnable() {
            public void run() {
                // isUploading is always false in this stub because only response bytes are
                // counted, so unlike xUtils 2.x no upload progress is ever reported.
                callBack.onLoading(total, current, false);
            }
        });
    }

    private static String charset(String contentType) {
        if (contentType != null) {
            Matcher m = Pattern.compile("charset=([\\w-]+)", Pattern.CASE_INSENSITIVE).matcher(contentType);
            if (m.find()) return m.group(1);
        }
        return "UTF-8";
    }

    /** Runs r on the main thread unless the request was cancelled by then. */
    private void deliver(final Runnable r) {
        post(new Runnable() {
            public void run() {
                if (!cancelled && callBack != null) r.run();
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
