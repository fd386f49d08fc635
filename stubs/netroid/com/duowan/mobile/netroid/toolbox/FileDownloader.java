// Stand-in for the Netroid HTTP library: runs at most parallelTaskCount downloads at once; the rest wait.
package com.duowan.mobile.netroid.toolbox;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.RequestQueue;
import com.duowan.mobile.netroid.request.FileDownloadRequest;

import java.util.LinkedList;

public class FileDownloader {

    private final RequestQueue queue;
    private final int parallelTaskCount;
    private final LinkedList<FileDownloadRequest> waiting = new LinkedList<>();
    private int running;

    public FileDownloader(RequestQueue queue, int parallelTaskCount) {
        this.queue = queue;
        this.parallelTaskCount = parallelTaskCount;
    }

    public FileDownloadRequest buildRequest(String storeFilePath, String url) {
        return new FileDownloadRequest(storeFilePath, url);
    }

    public synchronized void add(String storeFilePath, String url, final Listener<Void> listener) {
        FileDownloadRequest request = buildRequest(storeFilePath, url);
        request.setListener(new Listener<Void>() {
            @Override
            public void onSuccess(Void response) {
                finished();
                listener.onSuccess(response);
            }

            @Override
            public void onError(NetroidError error) {
                finished();
                listener.onError(error);
            }

            @Override
            public void onProgressChange(long fileSize, long downloadedSize) {
                listener.onProgressChange(fileSize, downloadedSize);
            }
        });
        waiting.add(request);
        schedule();
    }

    public synchronized void clearAll() {
        waiting.clear();
    }

    private synchronized void finished() {
        running--;
        schedule();
    }

    private void schedule() {
        while (running < parallelTaskCount && !waiting.isEmpty()) {
            running++;
            queue.add(waiting.poll());
        }
    }
}
