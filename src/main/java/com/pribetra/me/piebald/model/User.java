/*
 * A user as the service's JSON gives it, with profile image addresses in three sizes.
 */
package com.pribetra.me.piebald.model;

public class User {
    public String id;
    public String username;
    public String name;
    public String location;
    public ProfileImage profile_image;

    public static class ProfileImage {
        public String small;
        public String medium;
        public String large;
    }
}
