/*
 * Builds a Netroid request queue with four threads and starts it, so it is ready to take requests.
 */
package com.talmerix.jiaxingweb.net;

import android.content.Context;

import com.duowan.mobile.netroid.RequestQueue;

public class Netroid {

    public static RequestQueue newRequestQueue(Context context) {
        RequestQueue queue = new RequestQueue(4);
        queue.start();
        return queue;
    }
}
