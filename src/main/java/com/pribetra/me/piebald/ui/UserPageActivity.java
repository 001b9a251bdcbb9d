/*
 * Builds a screen in code from intent extras: a vertical layout with the avatar, loaded from
 * profile_image_url, above the name, and the username on the next line after an at sign.
 */
package com.pribetra.me.piebald.ui;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribetra.me.piebald.helper.ImageLoader;

/**
 * Shows the user's avatar, name and username.
 */
public class UserPageActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        ImageView avatarView = new ImageView(this);
        avatarView.setContentDescription(getIntent().getStringExtra("user_id"));
        TextView nameView = new TextView(this);
        // A missing extra shows as the text "null", because string concatenation turns null into
        // that word.
        nameView.setText(getIntent().getStringExtra("name") + "\n@" + getIntent().getStringExtra("username"));
        // These sizes are raw pixels, not density-independent units.
        layout.addView(avatarView, 256, 256);
        layout.addView(nameView);
        setContentView(layout);
        ImageLoader.load(getIntent().getStringExtra("profile_image_url"), avatarView, null);
    }
}
