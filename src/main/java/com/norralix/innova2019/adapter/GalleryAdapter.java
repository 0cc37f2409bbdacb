/*
 * Fills rows of a ListView-style BaseAdapter with each gallery's name, photo count and a circle
 * thumbnail that Picasso loads. When the list supplies a convertView, the adapter reuses it
 * instead of inflating a new one. The caller chooses the row layout, but every view in it is
 * looked up by fixed ids.
 */
package com.norralix.innova2019.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norralix.innova2019.R;
import com.norralix.innova2019.model.Gallery;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class GalleryAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<Gallery> boardArrayList;
    private Activity activity;
    /**
     * Layout inflated for new rows; it must contain the imageBoardGallery, itemNameBoardGallery
     * and totalPhotosGallery ids, or the setText and image calls below fail on null.
     */
    private int item_layout;

    public GalleryAdapter (Activity activity, ArrayList<Gallery> boardArrayList, int item_layout) {
        this.activity = activity;
        this.boardArrayList = boardArrayList;
        this.item_layout = item_layout;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return boardArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return boardArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes whenever items before it are
        // added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // Inflating with a null parent ignores the root layout's own layout parameters. A recycled
        // row gets all three views rebound below, which overwrites its stale data.
        if (view == null) {
            view = inflater.inflate(item_layout, null);
        }

        CircleImageView imageBoardGallery = (CircleImageView) view.findViewById(R.id.imageBoardGallery);
        TextView nameBoardGallery = (TextView) view.findViewById(R.id.itemNameBoardGallery);
        TextView photosGallery = (TextView) view.findViewById(R.id.totalPhotosGallery);

        nameBoardGallery.setText(boardArrayList.get(position).getName());
        // The count and the suffix are joined with no separator; for example, 5 and " photos" give
        // "5 photos".
        String total = boardArrayList.get(position).getTotal() + activity.getString(R.string.photos);
        photosGallery.setText(total);

        // An empty URL shows the bundled placeholder instead of being passed to Picasso.
        if (this.boardArrayList.get(position).getImage().equals("")) {
            imageBoardGallery.setImageDrawable(activity.getResources().getDrawable(R.mipmap.ic_no_photo));
        } else {
            Picasso.get().load(this.boardArrayList.get(position).getImage()).into(imageBoardGallery);
        }

        return view;
    }
}
