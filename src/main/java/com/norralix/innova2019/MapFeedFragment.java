/*
 * Shows the event feed screen by inflating its fixed layout; the fragment itself adds no data
 * loading or listeners of its own.
 */
package com.norralix.innova2019;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class MapFeedFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_map_feed, container, false);
        return rootView;
    }
}
