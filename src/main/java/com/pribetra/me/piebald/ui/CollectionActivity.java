package com.pribetra.me.piebald.ui;

import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows which collection was opened. Its id and curated flag come as strings.
 */
public class CollectionActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int id = Integer.parseInt(getIntent().getStringExtra("id"));
        boolean curated = Boolean.parseBoolean(getIntent().getStringExtra("isCurated"));
        TextView textView = new TextView(this);
        textView.setText("Collection " + id + (curated ? ", curated" : ""));
        setContentView(textView);
    }
}
