/*
 * Shows a short toast of a string resource through the application context, so no activity is
 * needed.
 */
package com.pribetra.me.piebald.util;

import android.widget.Toast;

import com.pribetra.me.piebald.App;

public class ToastUtil {
    public static void show(int resId) {
        Toast.makeText(App.getContext(), resId, Toast.LENGTH_SHORT).show();
    }
}
