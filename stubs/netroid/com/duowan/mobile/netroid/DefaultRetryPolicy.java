// Stand-in for the Netroid HTTP library: the time-out of a try, and how many more tries a time-out allows.
package com.duowan.mobile.netroid;

public class DefaultRetryPolicy {

    final int timeoutMs;
    final int maxRetries;
    final float backoffMultiplier;

    public DefaultRetryPolicy(int timeoutMs, int maxRetries, float backoffMultiplier) {
        this.timeoutMs = timeoutMs;
        this.maxRetries = maxRetries;
        this.backoffMultiplier = backoffMultiplier;
    }
}
