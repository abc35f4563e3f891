package com.zalvenex.misc;

/**
 * A record of "Profile Pictures": whose picture it is and where it is stored.
 */
public class ProfilePicture {

    private String userId, url;

    public ProfilePicture() {
        // Required empty constructor for reading records
    }

    public String getUserId() {
        return userId;
    }

    public String getUrl() {
        return url;
    }
}
