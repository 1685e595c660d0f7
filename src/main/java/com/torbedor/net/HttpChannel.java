/*
 * Runs one HTTP request on a new background thread per call and reports the outcome to one
 * listener on the main thread as an event code: 5 with the text of the reply, 7 with the saved
 * file path, 0 with the exception. GET, form POST and file download all go through request, which
 * differs only by postBody and by whether a destination path is given. cancel() does not stop the
 * thread; it only makes deliveries be dropped until the next request resets it.
 */
package com.torbedor.net;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import http.HttpListener;

/**
 * The app's HTTP client: each request runs on its own thread and its result comes back to the
 * listener on the main thread, unless cancel() came first.
 */
public class HttpChannel {
    private HttpListener listener;
    /**
     * Written by cancel and request on the caller's thread and read on the main thread when an
     * event is delivered, hence volatile.
     */
    private volatile boolean cancelled;
    /** Form body of a POST; null for a GET. */
    private byte[] postBody;

    public void setOnHttpEventListener(HttpListener listener) {
        this.listener = listener;
    }

    public void setListener(HttpListener listener) {
        setOnHttpEventListener(listener);
    }

    /** GET url; as getUrlString */
    public void requestString(String url) {
        getUrlString(url);
    }

    /** POST the form body to url; as postUrlString */
    public void postData(String url, byte[] body) {
        postUrlString(url, body);
    }

    public void cancel() {
        cancelled = true;
    }

    /** GET url; event 5 with the body as a String, or 0 with the exception */
    public void getUrlString(String url) {
        request(url, null);
    }

    /** POST the form body to url; event 5 with the reply as a String, or 0 with the exception */
    public void postUrlString(String url, byte[] body) {
        // Stored in a field that the worker thread reads when it starts sending.
        postBody = body;
        request(url, null);
    }

    /** GET url into the file destPath; event 7 with destPath, or 0 with the exception */
    public void download(String url, String destPath) {
        request(url, destPath);
    }

    private void request(final String url, final String destPath) {
        // Clears an earlier cancel so this request's result is delivered.
        cancelled = false;
        new Thread("HttpChannel") {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    // 15 seconds each for connecting and for every read.
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(15000);
                    if (postBody != null) {
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        OutputStream body = connection.getOutputStream();
                        body.write(postBody);
                        body.close();
                    }
                    int code = connection.getResponseCode();
                    // Error statuses become an exception so they reach the listener as event 0.
                    if (code >= 400) {
                        throw new IOException("HTTP " + code);
                    }
                    // A download is written to destPath plus ".tmp" and renamed only when
                    // complete, so destPath never holds a partial file.
                    File temp = destPath == null ? null : new File(destPath + ".tmp");
                    if (temp != null) {
                        temp.getParentFile().mkdirs();
                    }
                    OutputStream out = temp == null ? new ByteArrayOutputStream() : new FileOutputStream(temp);
                    InputStream in = connection.getInputStream();
                    byte[] buffer = new byte[8192];
                    // Stops when read returns -1 at the end of the stream.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    in.close();
                    out.close();
                    if (temp == null) {
                        // The reply is decoded as UTF-8 whatever charset the server names.
                        notifyEvent(5, ((ByteArrayOutputStream) out).toString("UTF-8"));
                    } else if (temp.renameTo(new File(destPath))) {
                        notifyEvent(7, destPath);
                    } else {
                        throw new IOException("cannot write " + destPath);
                    }
                } catch (Exception e) {
                    // Any failure, including a bad URL or a failed rename, ends as event 0 with
                    // the exception.
                    notifyEvent(0, e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }.start();
    }

    private void notifyEvent(final int event, final Object obj) {
        // A new Handler on the main looper each time; the cancelled check runs at delivery, so a
        // cancel made on the main thread before then drops the event.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled && listener != null) {
                    listener.onHttpEvent(null, event, obj);
                }
            }
        });
    }
}
