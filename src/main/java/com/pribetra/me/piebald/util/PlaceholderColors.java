package com.pribetra.me.piebald.util;

import com.pribetra.me.piebald.R;

public class PlaceholderColors {
    private static final int[] COLORS = {R.color.placeholder_1, R.color.placeholder_2, R.color.placeholder_3,
            R.color.placeholder_4, R.color.placeholder_5};

    /**
     * The colour resources that images show until they are loaded.
     */
    public static int[] getColors() {
        return COLORS;
    }
}
