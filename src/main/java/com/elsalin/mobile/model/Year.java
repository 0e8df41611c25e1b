/*
 * Wraps one year value kept as a string, set once by the constructor.
 */
package com.elsalin.mobile.model;

public class Year {
    private String mYear;

    public Year(String year) {
        mYear = year;
    }

    public String getmYear() {
        return mYear;
    }
}
