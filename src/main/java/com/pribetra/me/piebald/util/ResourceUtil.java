/*
 * Looks up a string resource through the given context.
 */
package com.pribetra.me.piebald.util;

import android.content.Context;

public class ResourceUtil {
    public static String getString(Context context, int resId) {
        return context.getString(resId);
    }
}
