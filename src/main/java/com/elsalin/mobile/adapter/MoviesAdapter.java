/*
 * ArrayAdapter that fills grid cells with each movie's title and a poster loaded by Picasso,
 * reusing recycled cells when the grid supplies them.
 */
package com.elsalin.mobile.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.elsalin.mobile.R;
import com.elsalin.mobile.model.Movies;

import java.util.ArrayList;

public class MoviesAdapter extends ArrayAdapter<Movies> {

    public MoviesAdapter(Activity context, ArrayList<Movies> stories) {
        // Resource id 0 is passed because getView inflates movie_grid_element itself and never
        // uses ArrayAdapter's default layout.
        super(context, 0, stories);
    }

    @Override
    public View getView(int position, View convertView,ViewGroup parent) {

        View listItemView = convertView;

        // A new cell is inflated only when the grid has no recycled view to hand back.
        if (listItemView == null) {
            listItemView = LayoutInflater.from(getContext()).inflate(
                    R.layout.movie_grid_element, parent, false);
        }

        Movies currentMovie = getItem(position);

        TextView titleTextView = (TextView) listItemView.findViewById(R.id.grid_movie_title);
        titleTextView.setText(currentMovie.getmTitle());

        ImageView iconView = (ImageView) listItemView.findViewById(R.id.grid_movie_poster);
        String url = currentMovie.getmImageUrl();
        // movie_placeholder shows until the poster at this URL loads into the cell.
        Picasso.with(getContext()).load(url).placeholder( R.drawable.movie_placeholder ).into(iconView);

        return listItemView;
    }
}
