/*
 * Feeds a RecyclerView with Site rows from the list it is given, with each row inflated from
 * list_item and filled with the site's name, its address and a category icon. The list is shared
 * with its owner rather than copied, so the owner changes it and then calls notifyDataSetChanged.
 * Row taps are forwarded as onSiteSelected on the ListListener, and they are ignored when no
 * listener was passed in.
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
import com.solviza.travelmedellin.sites.SiteRegistry;

import java.util.List;

public class ListadoAdapter extends RecyclerView.Adapter
{
    /**
     * No copy is taken, so the size and the items reflect the owner's current contents.
     */
    private final List<Site> sites;
    private final ListFragment.ListListener listener;

    public ListadoAdapter(List<Site> _sites, ListFragment.ListListener _listener) {
        sites = _sites;
        listener = _listener;
    }

    @Override
    public int getItemCount() {
        return sites.size();
    }

    public ListadoViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item, parent, false);
        return new ListadoViewHolder(view);
    }

    public void bindSite(final ListadoViewHolder holder, int position) {
        // Holders are reused for different positions, so the current site is stored here and read
        // by the click handler at tap time.
        holder.site = sites.get(position);
        holder.titleView.setText(sites.get(position).name);
        holder.subtitleView.setText(sites.get(position).address);

        // asigna icono según la categoría para mostrar en el listado
        String category = sites.get(position).category;
        // The icon is looked up through SiteRegistry by category, so two sites of the same
        // category show the same icon.
        holder.iconView.setImageResource(SiteRegistry.iconForCategory(category));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener, which is passed when the host does not implement ListListener,
                // turns taps into no-ops.
                if (null != listener) {
                    // Notify the active callbacks interface (the activity, if the
                    // fragment is attached to one) that an item has been selected.
                    listener.onSiteSelected(holder.site);
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSite((ListadoViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public class ListadoViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;
        public final ImageView iconView;
        public final TextView subtitleView;
        public final View itemView;
        public Site site;

        public ListadoViewHolder(View view) {
            super(view);
            itemView = view;
            titleView = (TextView) view.findViewById(R.id.tvTitle);
            subtitleView = (TextView) view.findViewById(R.id.tvSubTitle);
            iconView = (ImageView) view.findViewById(R.id.ivItem);
        }

        @Override
        public String toString() {
            // Appends the subtitle text, which bindSite sets to the site's address.
            return super.toString() + " '" + subtitleView.getText() + "'";
        }
    }
}
