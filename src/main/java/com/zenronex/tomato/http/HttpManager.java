/*
 * Small HTTP helper: each request runs with HttpURLConnection on its own background thread, and
 * the listener is called back on the main thread, since callers touch views and finish
 * activities there. POST sends the fields form-urlencoded. A non-2xx answer, an IO error or an
 * empty body ends in onFailed. With showDialog (the context is then an Activity), a progress
 * dialog stays up while the request runs and is dismissed before the callback.
 */
package com.zenronex.tomato.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpManager {
    /**
     * Used for both the connect and the read timeout, in milliseconds. A timeout raises an
     * IOException and so ends in onFailed.
     */
    private static final int TIMEOUT = 15000;

    private Context mContext;
    private boolean mShowDialog;
    /**
     * Stays null when showDialog is false; the callback checks for that before dismissing.
     */
    private ProgressDialog mDialog;
    /**
     * Bound to the main looper, so callbacks run on the UI thread whichever thread posts them.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public HttpManager(Context context, boolean showDialog) {
        mContext = context;
        mShowDialog = showDialog;
    }

    public void get(String url, HttpListener listener) {
        // A null body means GET, and a null file means the reply is read as text.
        request(url, null, null, listener);
    }

    public void post(String url, Map<String, String> params, HttpListener listener) {
        // Builds key=value pairs joined by '&', each side URL-encoded. For example, {a: "x y"}
        // gives a=x+y. Pairs follow the map's iteration order.
        StringBuilder body = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (IOException e) {
            // UTF-8 is always there.
        }
        // An empty map gives an empty but non-null body, so the request is still a POST.
        request(url, body.toString(), null, listener);
    }

    /**
     * 下载文件，成功时 onSuccess 收到文件路径
     */
    public void download(String url, File file, HttpListener listener) {
        // The target file is filled with the response body, and its absolute path is the result.
        request(url, null, file, listener);
    }

    private void request(final String url, final String body, final File file, final HttpListener listener) {
        if (mShowDialog) {
            // The dialog is created and shown on the caller's thread before the worker starts.
            mDialog = new ProgressDialog(mContext);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setMessage("请稍候...");
            mDialog.show();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = null;
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(TIMEOUT);
                    conn.setReadTimeout(TIMEOUT);
                    // A non-null body switches to POST with output on. The body is written and the
                    // stream closed before the response code is read.
                    if (body != null) {
                        conn.setRequestMethod("POST");
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                        OutputStream out = conn.getOutputStream();
                        out.write(body.getBytes("UTF-8"));
                        out.close();
                    }
                    int code = conn.getResponseCode();
                    // Only 2xx responses are read; any other code leaves result null, which ends
                    // in onFailed.
                    if (code >= 200 && code < 300) {
                        InputStream in = conn.getInputStream();
                        // The same copy loop writes either to the target file or to memory.
                        OutputStream out = file != null ? new FileOutputStream(file) : new ByteArrayOutputStream();
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                        in.close();
                        out.close();
                        // A download yields the file path, so it counts as a success even when the
                        // file is empty.
                        result = file != null ? file.getAbsolutePath() : ((ByteArrayOutputStream) out).toString("UTF-8");
                    }
                } catch (IOException e) {
                    // An IO error is only logged; result stays null and the listener gets
                    // onFailed.
                    e.printStackTrace();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                // Final copy so the main-thread runnable can read it.
                final String response = result;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mDialog != null && mDialog.isShowing()) {
                            mDialog.dismiss();
                        }
                        // Null or empty means failure, so a 2xx reply with an empty body also
                        // calls onFailed.
                        if (TextUtils.isEmpty(response)) {
                            listener.onFailed();
                        } else {
                            listener.onSuccess(response);
                        }
                    }
                });
            }
        }).start();
    }

    public interface HttpListener {
        void onSuccess(String result);

        void onFailed();
    }
}
