package com.solviza.travelmedellin;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.j;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends j {

    private String param1;
    private String param2;

    private MapFragmentListener listener;

    public static MapFragment newInstance(String param1, String param2) {
        MapFragment fragment = new MapFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.g(args);
        return fragment;
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        if (h() != null) {
            param1 = h().getString("param1");
            param2 = h().getString("param2");
        }
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_map2, container, false);
    }

    @Override
    public void a(Context context) {
        super.a(context);
        if (!(context instanceof MapFragmentListener)) {
            throw new RuntimeException(context.toString() + " must implement OnMap1FragmentInteractionListener");
        }
        this.listener = (MapFragmentListener) context;
    }

    @Override
    public void c() {
        super.c();
        this.listener = null;
    }

    public interface MapFragmentListener {

    }
}
