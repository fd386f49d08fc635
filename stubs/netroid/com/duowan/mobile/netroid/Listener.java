// Stand-in for the Netroid HTTP library: a request's callbacks.
package com.duowan.mobile.netroid;

public abstract class Listener<T> {

    public abstract void onSuccess(T response);

    public abstract void onError(NetroidError error);

    public void onProgressChange(long fileSize, long downloadedSize) {
    }
}
