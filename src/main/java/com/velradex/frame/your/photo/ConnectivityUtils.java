/*
 * Two independent static helpers: a network presence check and a best-effort file delete.
 */
package com.velradex.frame.your.photo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;

public class ConnectivityUtils {
    /**
     * True whenever getActiveNetworkInfo() returns any object, whatever its connection state.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A missing path is skipped. delete()'s boolean result is not read, so the caller gets no
     * signal when the file remains.
     */
    public static void deleteFile(String path) {
        File source = new File(path);
        if (source.exists()) {
            try {
                source.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
