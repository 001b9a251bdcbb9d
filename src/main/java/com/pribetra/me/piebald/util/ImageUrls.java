package com.pribetra.me.piebald.util;

public class ImageUrls {
    /**
     * The service lists whole image addresses, so nothing is added to them.
     */
    public static String build(String url) {
        return url;
    }
}
