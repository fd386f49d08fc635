// Stand-in for the Netroid HTTP library: parallelTaskCount downloads at once.
package com.duowan.mobile.netroid.toolbox;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.RequestQueue;
import com.duowan.mobile.netroid.request.FileDownloadRequest;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class FileDownloader {

    private final ThreadPoolExecutor downloads;

    /**
     * Ignores queue and uses its own pool, whereas Netroid sends downloads through the given
     * RequestQueue.
     */
    public FileDownloader(RequestQueue queue, int parallelTaskCount) {
        downloads = (ThreadPoolExecutor) Executors.newFixedThreadPool(parallelTaskCount);
    }

    public FileDownloadRequest buildRequest(String storeFilePath, String url) {
        return new FileDownloadRequest(storeFilePath, url);
    }

    public void add(String storeFilePath, String url, Listener<Void> listener) {
        FileDownloadRequest request = buildRequest(storeFilePath, url);
        request.setListener(listener);
        downloads.execute(request::run);
    }

    public void clearAll() {
        downloads.getQueue().clear();
    }
}
