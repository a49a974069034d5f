// Stand-in for the maps SDK's SupportMapFragment: a fragment with a plain empty view that owns one
// recording GoogleMap, available from construction (so getMap() works right after setContentView).
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(getActivity());
    }

    /**
     * Never null here, whereas the SDK's getMap gives null until the map is ready.
     */
    public GoogleMap getMap() {
        return map;
    }
}
