/*
 * Downloads a file from a URL into a fixed folder on external storage while a loading dialog is
 * shown, then reports the stored path, the error or the progress through NetCallBack. One Netroid
 * FileDownloader is kept in a static field and built when an instance is constructed, so
 * getInstance must run before download is used. The file is named by the caller or by the last
 * path segment of the URL.
 */
package com.talmerix.jiaxingweb.net;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.RequestQueue;
import com.duowan.mobile.netroid.request.FileDownloadRequest;
import com.duowan.mobile.netroid.toolbox.FileDownloader;
import com.talmerix.jiaxingweb.APPAplication;
import com.talmerix.jiaxingweb.utils.Utils;
import com.talmerix.jiaxingweb.widget.LoadDialog;

import java.io.File;

public class DownloadManager {

    /**
     * Both paths are computed once at class load from the external storage directory, and
     * downloadPath is a subfolder of rootPath.
     */
    public static final String rootPath = Environment.getExternalStorageDirectory() + "/smartschool/";
    public static final String downloadPath = rootPath + "download/";
    /**
     * Static, so each new DownloadManager replaces the downloader shared by every instance.
     */
    private static FileDownloader mDownloader;
    private static DownloadManager self = null;

    public DownloadManager() {
        init();
    }

    /**
     * Creates the instance on the first call, and later calls return the same object.
     */
    public static DownloadManager getInstance() {
        if (self == null) {
            self = new DownloadManager();
        }
        return self;
    }

    private void init() {
        RequestQueue queue = Netroid.newRequestQueue(APPAplication.getContext());
        mDownloader = new FileDownloader(queue, 1) {
            @Override
            public FileDownloadRequest buildRequest(String storeFilePath, String url) {
                return new FileDownloadRequest(storeFilePath, url) {
                    @Override
                    public void prepare() {
                        // Asks the server for an uncompressed body, so the bytes written to the
                        // file and the sizes passed to onProgressChange refer to the file itself
                        // rather than a compressed transfer.
                        addHeader("Accept-Encoding", "identity");
                        super.prepare();
                    }
                };
            }
        };
        createDir(rootPath);
    }

    /**
     * Creates the directory and any missing parents, and leaves an existing one alone; the result
     * of mkdirs is not checked.
     */
    public static void createDir(String dir) {
        File downloadDir = new File(dir);
        if (!downloadDir.exists()) {
            downloadDir.mkdirs();
        }
    }

    public void download(Context context, String uri, String filename, final NetCallBack listener) {
        // With no SD card or an empty uri, nothing is queued, no dialog is shown and
        // listener.error is called at once, so listener must be non-null.
        if (Utils.sdcardExist() && !TextUtils.isEmpty(uri)) {
            final LoadDialog progressDialog = new LoadDialog(context, false, "正在下载文件，请稍等。。。");
            // A failure to show the dialog is ignored, so the download is still queued.
            try {
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            } catch (Exception e) {

            }
            // Created on every call because init only creates rootPath.
            createDir(downloadPath);

            if (TextUtils.isEmpty(filename)) {
                String[] s = uri.split("/");
                String name = s[s.length - 1];
                final String downloadfile = downloadPath + name;
                mDownloader.add(downloadfile, uri, new Listener<Void>() {
                    @Override
                    public void onSuccess(Void response) {
                        progressDialog.dismiss();
                        listener.success(downloadfile);
                    }

                    @Override
                    public void onError(NetroidError error) {
                        progressDialog.dismiss();
                        listener.error(error);
                    }

                    @Override
                    public void onProgressChange(long fileSize, long downloadedSize) {
                        // Progress is forwarded while the dialog stays open, and only success or
                        // error dismisses it.
                        listener.onProgressChange(fileSize, downloadedSize);
                    }
                });
            } else {
                final String downloadfile = downloadPath + filename;
                mDownloader.add(downloadfile, uri, new Listener<Void>() {
                    @Override
                    public void onSuccess(Void response) {
                        progressDialog.dismiss();
                        listener.success(downloadfile);
                    }

                    @Override
                    public void onError(NetroidError error) {
                        progressDialog.dismiss();
                        listener.error(error);
                    }

                    @Override
                    public void onProgressChange(long fileSize, long downloadedSize) {
                        listener.onProgressChange(fileSize, downloadedSize);
                    }
                });
            }

        } else {
            listener.error(new NetroidError("SD卡不存在或下载地址为空！"));
        }
    }

    public void clearAllDownloadTask() {
        mDownloader.clearAll();
    }

    /**
     * 网络回调
     */
    public interface NetCallBack {

        public void success(String filePath);

        public void error(NetroidError error);

        public void onProgressChange(long fileSize, long downloadedSize);
    }

}
