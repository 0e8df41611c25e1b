/*
 * ArrayAdapter over Year objects. getView inflates year_grid_element or reuses a recycled cell,
 * then sets its grid_year text from the item at that position.
 */
package com.elsalin.mobile.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elsalin.mobile.R;
import com.elsalin.mobile.model.Year;

import java.util.ArrayList;

/**
 * ArrayAdapter that shows release years in a grid.
 */
public class YearAdapter extends ArrayAdapter<Year> {

    public YearAdapter(Activity context, ArrayList<Year> years) {
        // Resource id 0 is enough because getView is overridden and inflates the layout itself.
        super(context, 0, years);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // convertView is a cell the grid scrolled off; reusing it avoids inflating one per
        // position.
        View gridItemView = convertView;

        if (gridItemView == null) {
            gridItemView = LayoutInflater.from(getContext()).inflate(
                    R.layout.year_grid_element, parent, false);
        }

        TextView yearTextView = (TextView) gridItemView.findViewById(R.id.grid_year);
        yearTextView.setText(getItem(position).getmYear());

        return gridItemView;
    }
}
