/*
 * Holds a video's id, title and image URL as strings, set only by the constructor and read back
 * through getters.
 */
package com.elsalin.mobile.model;

public class Videos {
    private String mYoutubeId;
    private String mTitle;
    private String mImageUrl;

    public Videos(String id, String title, String image) {
        mYoutubeId = id;
        mTitle = title;
        mImageUrl = image;
    }

    public String getmYoutubeId() {
        return mYoutubeId;
    }

    public String getmTitle() {
        return mTitle;
    }

    public String getmImageUrl() {
        return mImageUrl;
    }
}
