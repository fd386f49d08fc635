/*
 * Holds two device checks: whether an active network connection exists, and whether external
 * storage is mounted for writing files.
 */
package com.talmerix.jiaxingweb.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

public class Utils {

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network, as in airplane mode, info is null and the result is false.
        return info != null && info.isConnected();
    }

    public static boolean sdcardExist() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
