/*
 * Shows one exhibitor map image in a zoomable TouchImageView. The MapExhibitor travels in the
 * fragment's arguments, is read back in onCreate, and its image URL is loaded with Picasso when it
 * is not empty.
 */
package com.norralix.innova2019;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.norralix.innova2019.CustomView.TouchImageView;
import com.norralix.innova2019.model.MapExhibitor;
import com.squareup.picasso.Picasso;

public class MapPhotoExhibitorFragment extends Fragment {

    private MapExhibitor mapExhibitor;
    private TouchImageView touchImageView;

    /**
     * Passing the exhibitor through setArguments keeps it across fragment re-creation, which a
     * constructor argument would not.
     */
    public static MapPhotoExhibitorFragment newInstance(MapExhibitor mapExhibitor) {

        MapPhotoExhibitorFragment mapPhotoExhibitorFragment = new MapPhotoExhibitorFragment();

        Bundle args = new Bundle();
        args.putSerializable("mapExhibitor", mapExhibitor);
        mapPhotoExhibitorFragment.setArguments(args);

        return mapPhotoExhibitorFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assumes the fragment was built by newInstance; otherwise getArguments returns null and
        // this line throws.
        mapExhibitor = (MapExhibitor) getArguments().getSerializable("mapExhibitor");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_photo_exhibition_map, container, false);

        touchImageView = (TouchImageView) view.findViewById(R.id.imageExhibitionMap);

        // An empty URL skips loading and leaves the image view without a picture.
        if (!mapExhibitor.getImage().equals("")) {
            Picasso.get().load(mapExhibitor.getImage()).into(touchImageView);
        }

        touchImageView.setZoom(0.99f);

        return view;
    }

}
