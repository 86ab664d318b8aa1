/*
 * Static wrappers that send info, debug and error messages to Android's log under one fixed tag.
 */
package com.game.usdk.xutils.tools.log;

import android.util.Log;

public class LoggerU {

    private static final String TAG = "usdk";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
