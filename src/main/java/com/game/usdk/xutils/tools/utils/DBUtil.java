/*
 * Static get and set helpers over private SharedPreferences, with the preferences file name passed
 * in as db on every call.
 */
package com.game.usdk.xutils.tools.utils;

import android.content.Context;

/**
 * Values kept in the SharedPreferences named db.
 */
public class DBUtil {

    /**
     * An unset key reads as 0, so a stored 0 and a missing value look the same.
     */
    public static long getLong(Context context, String db, String key) {
        return context.getSharedPreferences(db, Context.MODE_PRIVATE).getLong(key, 0);
    }

    public static void setLong(Context context, String db, String key, long value) {
        // apply() writes to disk in the background, but the next get sees the new value at once.
        context.getSharedPreferences(db, Context.MODE_PRIVATE).edit().putLong(key, value).apply();
    }

    /**
     * @return "" where unset
     */
    public static String getString(Context context, String db, String key) {
        return context.getSharedPreferences(db, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void setString(Context context, String db, String key, String value) {
        context.getSharedPreferences(db, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
