/*
 * Overrides only cell creation and binding. The inherited MyViewHolder still finds title and
 * poster, and the year view is looked up again on every bind because the holder has no field for
 * it.
 */
package com.elsalin.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elsalin.mobile.R;
import com.elsalin.mobile.model.Movies;

import java.util.List;

/**
 * Horizontal movie list: poster and title as in the grid, with the release year below.
 */
public class MoviesHorizontalAdapter extends MovieGridAdapter {

    public MoviesHorizontalAdapter(Context mContext, List<Movies> moviesList) {
        super(mContext, moviesList);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // MyViewHolder looks up grid_movie_title and grid_movie_poster, so movies_list_horizontal
        // must contain both ids.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.movies_list_horizontal, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        TextView year = (TextView) holder.itemView.findViewById(R.id.movie_h_year);
        year.setText(moviesList.get(position).getmReleaseYear());
    }
}
