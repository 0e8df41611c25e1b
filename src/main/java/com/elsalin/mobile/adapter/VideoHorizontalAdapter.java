/*
 * Binds a list of Videos to horizontal cells. onCreateViewHolder inflates video_list_horizontal
 * and caches its title and image views, onBindViewHolder fills them from the video at that
 * position, and getItemCount reports the list's current size. The list is kept by reference, so
 * items the caller adds appear once the adapter is notified.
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
import com.elsalin.mobile.model.Videos;

import java.util.List;

/**
 * Horizontal list of a movie's videos, each a thumbnail with its title.
 */
public class VideoHorizontalAdapter extends RecyclerView.Adapter<VideoHorizontalAdapter.MyViewHolder> {

    private Context mContext;
    private List<Videos> videosList;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public ImageView image;

        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.video_h_title);
            image = (ImageView) view.findViewById(R.id.video_h_image);
        }
    }

    public VideoHorizontalAdapter(Context mContext, List<Videos> videosList) {
        this.mContext = mContext;
        this.videosList = videosList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.video_list_horizontal, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Videos video = videosList.get(position);
        holder.title.setText(video.getmTitle());
        // Picasso loads the thumbnail off the main thread and shows default_movie until it
        // arrives; a recycled image view has its earlier request replaced.
        Picasso.with(mContext).load(video.getmImageUrl()).placeholder(R.drawable.default_movie).into(holder.image);
    }

    @Override
    public int getItemCount() {
        return videosList.size();
    }
}
