/*
 * Shows a list of Site objects in a RecyclerView, with each row inflated from list_item and
 * showing the site's name as title, its address as subtitle and the same call icon on every row.
 * The adapter keeps the list reference it is given rather than a copy, so the owning fragment
 * changes the contents and then calls notifyDataSetChanged. A tap on a row passes that row's site
 * to the EmergencyListener, if one was supplied.
 */
package com.solviza.travelmedellin.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solviza.travelmedellin.R;
import com.solviza.travelmedellin.sites.Site;

import java.util.List;

public class EmergenciaAdapter extends RecyclerView.Adapter
{
    /**
     * This is the caller's own list object, and getItemCount and bindSite read it live, so its
     * owner must notify the adapter after changing it.
     */
    private final List<Site> sites;
    private final EmergencyFragment.EmergencyListener listener;

    public EmergenciaAdapter(List<Site> _sites, EmergencyFragment.EmergencyListener _listener) {
        sites = _sites;
        listener = _listener;
    }

    @Override
    public int getItemCount() {
        return sites.size();
    }

    public EmergenciaViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item, parent, false);
        return new EmergenciaViewHolder(view);
    }

    public void bindSite(final EmergenciaViewHolder holder, int position) {
        // Holders are recycled, so the site is stored on the holder and the click handler reads
        // holder.site at tap time; it reports the site bound last to that row.
        holder.site = sites.get(position);
        holder.titleView.setText(sites.get(position).name);
        holder.subtitleView.setText(sites.get(position).address);

        // asigna icono para mostrar en el listado
        String category = sites.get(position).category;
        holder.iconView.setImageResource(R.mipmap.ic_action_call);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener makes taps do nothing.
                if (null != listener) {
                    // Notify the active callbacks interface (the activity, if the
                    // fragment is attached to one) that an item has been selected.
                    listener.onEmergencySiteSelected(holder.site);
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates EmergenciaViewHolder
        // instances.
        bindSite((EmergenciaViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public class EmergenciaViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;
        public final ImageView iconView;
        public final TextView subtitleView;
        public final View itemView;
        public Site site;

        public EmergenciaViewHolder(View view) {
            super(view);
            itemView = view;
            titleView = (TextView) view.findViewById(R.id.tvTitle);
            subtitleView = (TextView) view.findViewById(R.id.tvSubTitle);
            iconView = (ImageView) view.findViewById(R.id.ivItem);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + subtitleView.getText() + "'";
        }
    }
}
