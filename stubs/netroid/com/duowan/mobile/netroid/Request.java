// Stand-in for the Netroid HTTP library, which no registry serves: a request sent by HttpURLConnection,
// tried again on a time-out as its retry policy allows; its listener is called on the main looper.
package com.duowan.mobile.netroid;

import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public abstract class Request<T> {

    private final int method;
    private final String url;
    private final Map<String, String> headers = new HashMap<>();
    private DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(2500, 1, 1f);
    protected byte[] body;
    protected Listener<T> listener;

    protected Request(int method, String url, Listener<T> listener) {
        this.method = method;
        this.url = url;
        this.listener = listener;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void setRetryPolicy(DefaultRetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
    }

    public void setListener(Listener<T> listener) {
        this.listener = listener;
    }

    public void prepare() {
    }

    protected abstract T parse(InputStream in, long length) throws Exception;

    protected void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public void run() {
        try {
            T response = perform();
            post(() -> listener.onSuccess(response));
        } catch (Exception e) {
            NetroidError error = e instanceof NetroidError ? (NetroidError) e : new NetroidError(e.toString());
            post(() -> listener.onError(error));
        }
    }

    private T perform() throws Exception {
        prepare();
        int timeout = retryPolicy.timeoutMs;
        for (int retry = 0; ; retry++) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(timeout);
                connection.setReadTimeout(timeout);
                // Methods other than 1 all go out as GET here, whereas Netroid, like Volley, also
                // sends PUT, DELETE and others by their method codes.
                connection.setRequestMethod(method == 1 ? "POST" : "GET");
                headers.forEach(connection::setRequestProperty);
                if (body != null) {
                    connection.setDoOutput(true);
                    connection.getOutputStream().write(body);
                }
                int status = connection.getResponseCode();
                if (status / 100 != 2) {
                    throw new NetroidError("HTTP " + status + " from " + url);
                }
                return parse(connection.getInputStream(), connection.getContentLengthLong());
            } catch (SocketTimeoutException e) {
                if (retry >= retryPolicy.maxRetries) {
                    throw e;
                }
                timeout += (int) (timeout * retryPolicy.backoffMultiplier);
            }
        }
    }
}
