package com.pribetra.me.piebald.ui.listener;

import android.view.View;

/**
 * Callback for views that tell a single tap from a double tap.
 */
public interface OnSingleDoubleClickListener {
    void OnSingleClick(View v);

    void OnDoubleClick(View v);
}
