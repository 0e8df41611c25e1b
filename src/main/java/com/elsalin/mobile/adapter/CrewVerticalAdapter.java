/*
 * Binds Crew entries to vertical rows showing a name and a role line. The picture is either a
 * photo loaded by Picasso or a round badge with the name's first letter. The adapter keeps the
 * caller's list, so entries the caller adds appear after a notify call.
 */
package com.elsalin.mobile.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.squareup.picasso.Picasso;
import com.elsalin.mobile.R;
import com.elsalin.mobile.model.Crew;

import java.util.List;

public class CrewVerticalAdapter  extends  RecyclerView.Adapter<CrewVerticalAdapter.MyViewHolder> {

    private Context mContext;
    private List<Crew> crewList;

    /**
     * Looks up the row's views once per inflated row, so binding does not search the layout again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView name, role;
        public ImageView image;
        public ImageView image2;

        public MyViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.crew_list_v_name);
            role = (TextView) view.findViewById(R.id.crew_list_v_role);
            image = (ImageView) view.findViewById(R.id.crew_list_v_image);
            image2 = (ImageView) view.findViewById(R.id.crew_list_v_image2);
        }
    }

    public CrewVerticalAdapter(Context mContext, List<Crew> crewList) {
        this.mContext = mContext;
        // The list is stored as given, not copied; its size and order are what getItemCount and
        // onBindViewHolder read.
        this.crewList = crewList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.crew_list_vertical, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Crew crew = crewList.get(position);
        holder.name.setText(crew.getName());
        holder.role.setText(crew.getRole());

        // The literal text "null" marks a missing image; org.json's getString returns that text
        // for a JSON null.
        if("null".equals(crew.getImage())) {
            // setting profile image if image is not available.
            holder.image.setVisibility(View.GONE);
            // Both image views are set in each branch because holders are reused, and a row may
            // have shown the other kind before.
            holder.image2.setVisibility(View.VISIBLE);
            // Uses the name's first character, so the name must not be empty. The colour is the
            // one stored on the Crew.
            TextDrawable drawable = TextDrawable.builder().buildRound(crew.getName().substring(0,1), crew.getColor());
            holder.image2.setImageDrawable(drawable);
        }
        else{
            holder.image2.setVisibility(View.GONE);
            holder.image.setVisibility(View.VISIBLE);
            // The default profile drawable shows until Picasso finishes loading the URL.
            Picasso.with(mContext).load(crew.getImage()).placeholder( R.drawable.default_profile ).into(holder.image);
        }
    }

    @Override
    public int getItemCount() {
        return crewList.size();
    }
}
