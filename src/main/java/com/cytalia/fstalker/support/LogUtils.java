/*
 * Writes info-level messages to the Android log under a single fixed tag.
 */
package com.cytalia.fstalker.support;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "fstalker";

    public static void i(String message) {
        Log.i(TAG, message);
    }
}
