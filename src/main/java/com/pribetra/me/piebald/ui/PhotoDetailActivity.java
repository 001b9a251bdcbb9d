/*
 * Shows one photo in a plain ImageView, loaded from the download_url extra, and uses the photo_id
 * extra as the view's content description.
 */
package com.pribetra.me.piebald.ui;

import android.os.Bundle;
import android.widget.ImageView;

import com.pribetra.me.piebald.helper.ImageLoader;

/**
 * Shows the photo from its raw address.
 */
public class PhotoDetailActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView photoView = new ImageView(this);
        photoView.setContentDescription(getIntent().getStringExtra("photo_id"));
        setContentView(photoView);
        // With a null placeholder the view stays empty until Glide delivers the image.
        ImageLoader.load(getIntent().getStringExtra("download_url"), photoView, null);
    }
}
