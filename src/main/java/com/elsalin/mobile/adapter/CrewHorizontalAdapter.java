/*
 * Reuses all of CrewVerticalAdapter's data and binding, and changes only the row layout it
 * inflates.
 */
package com.elsalin.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elsalin.mobile.R;
import com.elsalin.mobile.model.Crew;

import java.util.List;

/**
 * Horizontal crew list: the rows of CrewVerticalAdapter in a card laid out for a horizontal list.
 */
public class CrewHorizontalAdapter extends CrewVerticalAdapter {

    public CrewHorizontalAdapter(Context mContext, List<Crew> crewList) {
        super(mContext, crewList);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inherited MyViewHolder and binding look their views up in this layout, so
        // crew_list_horizontal must carry every view id that MyViewHolder looks up.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.crew_list_horizontal, parent, false);

        return new MyViewHolder(itemView);
    }
}
