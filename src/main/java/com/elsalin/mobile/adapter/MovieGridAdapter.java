/*
 * Binds a list of Movies to RecyclerView cells. onCreateViewHolder inflates a cell and caches its
 * title and poster views in MyViewHolder, and onBindViewHolder fills them from the movie at that
 * position. The fields and holder are open to subclasses, which swap the layout and add views on
 * top of this binding.
 */
package com.elsalin.mobile.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.elsalin.mobile.R;
import com.elsalin.mobile.model.Movies;

import java.util.List;

/**
 * Grid of movies, each cell a poster with its title (movie_grid_element, as in MoviesAdapter).
 */
public class MovieGridAdapter extends RecyclerView.Adapter<MovieGridAdapter.MyViewHolder> {

    protected Context mContext;
    /**
     * Kept as given, not copied. A caller that appends to its list and notifies the adapter gets
     * the new rows shown, since getItemCount reads the size each time.
     */
    protected List<Movies> moviesList;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public ImageView poster;

        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.grid_movie_title);
            poster = (ImageView) view.findViewById(R.id.grid_movie_poster);
        }
    }

    public MovieGridAdapter(Context mContext, List<Movies> moviesList) {
        this.mContext = mContext;
        this.moviesList = moviesList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.movie_grid_element, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Movies movie = moviesList.get(position);
        holder.title.setText(movie.getmTitle());
        // Picasso shows the placeholder until the image arrives, and into() on a recycled holder's
        // view replaces that view's earlier request.
        Picasso.with(mContext).load(movie.getmImageUrl()).placeholder(R.drawable.movie_placeholder).into(holder.poster);
    }

    @Override
    public int getItemCount() {
        return moviesList.size();
    }
}
