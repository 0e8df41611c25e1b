/*
 * Callback contract that receives the clicked view and its integer position.
 */
package com.elsalin.mobile.helper;

import android.view.View;

public interface ClickListener {
    void onClick(View view, int position);
}
