/*
 * Fragment that inflates R.layout.fragment_map2 and reads two string arguments from its Bundle.
 * While attached, it holds its host as a MapFragmentListener. Attaching to a context that does not
 * implement that interface throws at once.
 */
package com.solviza.travelmedellin;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class TrackingSession extends Fragment {

    private String param1;
    private String param2;

    private MapFragmentListener listener;

    /**
     * Arguments go in a Bundle because the framework restores fragment arguments when it
     * re-creates a fragment, while constructor values would be lost.
     */
    public static TrackingSession newInstance(String param1, String param2) {
        TrackingSession fragment = new TrackingSession();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment created without newInstance has no arguments, and both fields then stay null.
        if (getArguments() != null) {
            param1 = getArguments().getString("param1");
            param2 = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_map2, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast when attached, so later code can rely on listener being set between onAttach
        // and onDetach.
        if (!(context instanceof MapFragmentListener)) {
            throw new RuntimeException(context.toString() + " must implement OnMap1FragmentInteractionListener");
        }
        this.listener = (MapFragmentListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the host after detaching.
        this.listener = null;
    }

    /**
     * Declares no methods, so a host only has to declare that it implements it.
     */
    public interface MapFragmentListener {

    }
}
