// Stand-in for the Netroid HTTP library: downloads a file.
package com.duowan.mobile.netroid.request;

import com.duowan.mobile.netroid.Request;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileDownloadRequest extends Request<Void> {

    private final String storeFilePath;

    public FileDownloadRequest(String storeFilePath, String url) {
        super(0, url, null);
        this.storeFilePath = storeFilePath;
    }

    @Override
    protected Void parse(InputStream in, long length) throws IOException {
        // Writes straight to storeFilePath with no temp file or resume, unlike Netroid's resumable
        // download.
        try (OutputStream out = new FileOutputStream(storeFilePath)) {
            byte[] buffer = new byte[8192];
            long downloaded = 0;
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                long progress = downloaded += n;
                post(() -> listener.onProgressChange(length, progress));
            }
        }
        return null;
    }
}
