/*
 * Loads an image address into a view through Glide, showing the placeholder until the image
 * arrives. It can also drop a view's pending load.
 */
package com.pribetra.me.piebald.helper;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class ImageLoader {
    public static void load(String url, ImageView imageView, Drawable placeholder) {
        Glide.with(imageView.getContext()).load(url).placeholder(placeholder).into(imageView);
    }

    public static void clear(View view) {
        Glide.clear(view);
    }
}
