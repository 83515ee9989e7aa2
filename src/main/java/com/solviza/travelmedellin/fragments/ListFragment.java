package com.solviza.travelmedellin.fragments;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.solviza.travelmedellin.R;
import com.solviza.travelmedellin.sites.Site;

import java.util.ArrayList;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link ListListener}
 * interface.
 */
public class ListFragment extends Fragment
{
    /**
     * Key shared with newInstance; onCreate reads the column count back under it.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";

    Context context;

    private ListListener listener;
    /**
     * Stays 1 unless newInstance passes a count, giving a single-column list.
     */
    private int columnCount = 1;
    private final String logTag = "travelmedellin";
    private ListadoAdapter adapter;


    // ArrayList con objetos tipo Sitio
    public ArrayList<Site> sites = new ArrayList<>();

    public ListFragment() {
    }

    @SuppressWarnings("unused")
    public static ListFragment newInstance(int columnCount)
    {
        ListFragment fragment = new ListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Refills the same list object the adapter holds, so it is cleared and refilled rather than
     * replaced. Without a listener, which onCreateView sets, the list stays empty.
     */
    public void loadSites(){
        Log.d(logTag,"listarSitios()");

        sites.clear();

        // obtener un ArrayList de sitios desde la actividad principal
        ArrayList<Site> mySites = listener != null ? listener.getSites() : new ArrayList<Site>();

        // copia los lugares al listado del fragmento
        sites.addAll(mySites);

        Log.d(logTag,"Total : " + sites.size());

        updateEmptyState();
    }

    public void updateEmptyState (){

        // Si no hay datos muestra un aviso, y siempre refresca el adapter,
        // también cuando la lista quedó vacía

        if (sites.size() < 1){
            // context and adapter are set only in onCreateView, and only when the layout root is a
            // RecyclerView.
            CharSequence text = context.getString(R.string.lbNoRecords);
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            columnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_listado_list, container, false);

        // Set the adapter
        try{
            // If the activity does not implement ListListener, the cast failure is ignored; the
            // adapter then gets null and row clicks do nothing.
            listener = (ListListener) getActivity();
        }catch(ClassCastException e){}

        if (view instanceof RecyclerView) {
            context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;

            // Zero or negative counts also fall back to the linear layout.
            if (columnCount <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(context, columnCount));
            }

            adapter = new ListadoAdapter(sites, listener);
            recyclerView.setAdapter(adapter);
            registerForContextMenu(recyclerView);
        }

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, after onCreateView, so the list is reloaded each time the screen
        // returns.
        loadSites();
    }

    public interface ListListener{
        void onSiteSelected(Site item);
        ArrayList<Site> getSites();
    }
}
