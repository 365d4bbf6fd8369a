package com.qualera.gen;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.gallatec.qualera.AppController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public class HttpClient {
    public interface HttpCallback {
        void onSuccess(String response);

        void onFailure(String error);
    }

    /**
     * A cached pool starts a thread whenever none is idle, so concurrent requests are not capped.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Tag to running task; once a tag is removed, by completion or cancel, that request's callback
     * is never posted.
     */
    private static final Map<String, Future<?>> pending = new ConcurrentHashMap<>();

    public static boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) AppController.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Needed because openUrl(String) passes the application context, which is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openUrl(String url) {
        openUrl(AppController.getInstance(), url);
    }

    // method: 0 = GET, 1 = POST. Returns the request's tag; the callback runs on the main thread.
    public static String sendRequest(final int method, final String url, final String body, final HttpCallback callback,
                                     final int timeoutMs, final Map<String, String> headers) {
        final String tag = UUID.randomUUID().toString();
        // Bound to the main looper, so results reach the main thread whichever thread called
        // sendRequest.
        final Handler main = new Handler(Looper.getMainLooper());
        FutureTask<Void> request = new FutureTask<>(new Runnable() {
            @Override
            public void run() {
                String response = null, error = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(timeoutMs);
                    conn.setReadTimeout(timeoutMs);
                    // Any method other than 1 is sent as GET.
                    conn.setRequestMethod(method == 1 ? "POST" : "GET");
                    if (headers != null)
                        for (Map.Entry<String, String> h : headers.entrySet()) conn.setRequestProperty(h.getKey(), h.getValue());
                    if (method == 1) {
                        conn.setDoOutput(true);
                        try (OutputStream out = conn.getOutputStream()) {
                            out.write((body == null ? "" : body).getBytes(StandardCharsets.UTF_8));
                        }
                    }
                    int code = conn.getResponseCode();
                    // For status 400 and above the error stream is read, and it may be null; only
                    // "HTTP " plus the code reaches the callback.
                    InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
                    ByteArrayOutputStream buf = new ByteArrayOutputStream();
                    if (in != null) {
                        byte[] chunk = new byte[8192];
                        for (int n; (n = in.read(chunk)) > 0; ) buf.write(chunk, 0, n);
                        in.close();
                    }
                    if (code < 400) response = buf.toString("UTF-8");
                    else error = "HTTP " + code;
                } catch (Exception e) {
                    // A null exception message becomes the text "null", so failure is never null
                    // here and the callback always takes the failure branch.
                    error = String.valueOf(e.getMessage());
                }
                // Removing the tag here both gates the callback against cancel() and keeps the map
                // from growing.
                if (pending.remove(tag) == null || callback == null) return;
                final String result = response, failure = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure == null) callback.onSuccess(result);
                        else callback.onFailure(failure);
                    }
                });
            }
        }, null);
        // Registered before execute so that the task's own remove finds the entry; otherwise a
        // fast request would drop its callback.
        pending.put(tag, request);
        executor.execute(request);
        return tag;
    }

    public static void cancel(String tag) {
        Future<?> request = pending.remove(tag);
        // Even if the request keeps running, its callback is skipped because the tag is gone.
        if (request != null) request.cancel(true);
    }
}
