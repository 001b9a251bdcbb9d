/*
 * Debug logging. A tag is a class's simple name, and any message, null included, is logged as
 * text.
 */
package com.pribetra.me.piebald.util;

import android.util.Log;

public class Logger {
    public static String makeTag(Class<?> cls) {
        return cls.getSimpleName();
    }

    public static void log(String tag, Object message) {
        Log.d(tag, String.valueOf(message));
    }
}
