/*
 * Holds a movie's id, title, image URL and release year as strings, set only by the constructors
 * and read back through getters.
 */
package com.elsalin.mobile.model;

public class Movies {
    private String mMovieId;
    private String mTitle;
    private String mImageUrl;
    private String mReleaseYear;

    /**
     * Leaves the release year unset, so getmReleaseYear returns null for movies built this way.
     */
    public Movies(String movieId, String title, String image) {
        mMovieId = movieId;
        mTitle = title;
        mImageUrl = image;
    }

    /**
     * Stores all four arguments as given, with no null or format checks.
     */
    public Movies(String movieId, String title, String image, String releaseYear) {
        mMovieId = movieId;
        mTitle = title;
        mImageUrl = image;
        mReleaseYear = releaseYear;
    }

    public String getmMovieId() {
        return mMovieId;
    }

    public String getmTitle() {
        return mTitle;
    }

    public String getmImageUrl() {
        return mImageUrl;
    }

    public String getmReleaseYear() { return mReleaseYear;};
}
