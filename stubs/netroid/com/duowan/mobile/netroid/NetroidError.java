// Stand-in for the Netroid HTTP library: why a request failed.
package com.duowan.mobile.netroid;

public class NetroidError extends Exception {

    public NetroidError(String message) {
        super(message);
    }
}
