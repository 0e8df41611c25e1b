/*
 * Extends the support library's DividerItemDecoration without changes, only re-exposing its
 * constructor in this package.
 */
package com.elsalin.mobile.helper;

import android.content.Context;

/**
 * The support library's divider; orientation is LinearLayoutManager.HORIZONTAL or VERTICAL.
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
