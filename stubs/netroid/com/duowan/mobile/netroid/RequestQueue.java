// Stand-in for the Netroid HTTP library: runs requests on worker threads.
package com.duowan.mobile.netroid;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestQueue {

    private final int threadPoolSize;
    private ExecutorService dispatchers;

    public RequestQueue(int threadPoolSize) {
        this.threadPoolSize = threadPoolSize;
    }

    public void start() {
        dispatchers = Executors.newFixedThreadPool(threadPoolSize);
    }

    public void add(Request<?> request) {
        dispatchers.execute(request::run);
    }
}
