/*
 * One collection with the field names of the service's JSON, which Gson fills.
 */
package com.pribetra.me.piebald.model;

public class Collection {
    public int id;
    public String title;
    public boolean curated;
    public int total_photos;
    public Photo cover_photo;
    public User user;
}
