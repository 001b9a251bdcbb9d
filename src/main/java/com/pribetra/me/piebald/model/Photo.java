/*
 * One photo with the field names of the service's JSON. Gson matches fields by name, so the
 * underscored spellings must stay.
 */
package com.pribetra.me.piebald.model;

public class Photo {
    public String id;
    public int width;
    public int height;
    public String color;
    public int likes;
    public boolean liked_by_user;
    public User user;
    public Urls urls;

    public static class Urls {
        public String raw;
        public String small;
        public String thumb;
    }
}
