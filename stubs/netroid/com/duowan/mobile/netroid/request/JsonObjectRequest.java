// Stand-in for the Netroid HTTP library: a JSON object in and out.
package com.duowan.mobile.netroid.request;

import com.duowan.mobile.netroid.Listener;

import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class JsonObjectRequest extends JsonRequest<JSONObject> {

    public JsonObjectRequest(int method, String url, JSONObject body, Listener<JSONObject> listener) {
        super(method, url, body == null ? null : body.toString(), listener);
    }

    @Override
    protected JSONObject parse(InputStream in, long length) throws Exception {
        // Always decodes as UTF-8 and ignores length; Netroid uses the response's charset.
        return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
    }
}
