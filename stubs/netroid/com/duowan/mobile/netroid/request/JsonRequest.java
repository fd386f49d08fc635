// Stand-in for the Netroid HTTP library: a request whose body is JSON text.
package com.duowan.mobile.netroid.request;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.Request;

import java.nio.charset.StandardCharsets;

public abstract class JsonRequest<T> extends Request<T> {

    protected JsonRequest(int method, String url, String body, Listener<T> listener) {
        super(method, url, listener);
        // Sends no application/json Content-Type, unlike Netroid's JsonRequest.
        this.body = body == null ? null : body.getBytes(StandardCharsets.UTF_8);
    }
}
