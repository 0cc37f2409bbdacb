/*
 * Binds a list of Gallery items to a RecyclerView in one of two row styles, chosen by the static
 * SplashScreenActivity.NEW_GALLERY flag. A value of 0 gives a circle thumbnail with the gallery's
 * name and photo count. Any other value gives a square card whose inner two-column grid shows
 * photos read from the local EventDatabase through a PhotoDAOImplem. The flag is read separately
 * in the holder constructor, onCreateViewHolder and onBindViewHolder, so it must keep one value
 * for the adapter's whole life; otherwise views looked up for one layout are null in the other.
 * Row taps go to the caller's OnItemClickListener, and taps on a grid photo open GalleryActivity
 * for that gallery.
 */
package com.norralix.innova2019.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.innova2019.GalleryActivity;
import com.norralix.innova2019.R;
import com.norralix.innova2019.SplashScreenActivity;
import com.norralix.innova2019.api.AccesPageAPI;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.dao.PhotoDAOImplem;
import com.norralix.innova2019.model.Gallery;
import com.norralix.innova2019.model.Photo;
import com.norralix.innova2019.sqlite.EventDatabase;
import com.norralix.innova2019.utils.Utils;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class Gallery2Adapter extends RecyclerView.Adapter<Gallery2Adapter.MyViewHolder> {

    /**
     * Galleries by position, held by reference rather than copied, so the owner must notify the
     * adapter after changing this list.
     */
    private ArrayList<Gallery> galleryArrayList;
    private Activity mActivity;

    private final OnItemClickListener listener;
    /**
     * These three are set anew on each square-mode bind and are read only inside onBindViewHolder.
     */
    private PhotoDAOImplem photoDAOImplem;

    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;


    /**
     * Holds the views of whichever layout onCreateViewHolder inflated; fields that belong to the
     * other mode stay null.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView allPhotos;

        TextView nameGallery;

        CircleImageView imageGallery;

        RecyclerView gridLayout;
        ImageView imageView1;
        ImageView imageView2;
        ImageView imageView3;
        ImageView imageView4;
        ConstraintLayout constraintLayout;
        LinearLayout linearLayout;
        ImageView imageEmpty;

        public MyViewHolder(View view) {
            super(view);
            if (SplashScreenActivity.NEW_GALLERY == 0) {
                imageGallery = view.findViewById(R.id.imageBoardGallery);
                nameGallery = view.findViewById(R.id.itemNameBoardGallery);
                allPhotos = view.findViewById(R.id.totalPhotosGallery);
            } else {
                imageEmpty = view.findViewById(R.id.gallery_empty);
                nameGallery = view.findViewById(R.id.gallery_title);
                linearLayout = view.findViewById(R.id.constraint_gallery);
                gridLayout = view.findViewById(R.id.recycler_gallery_grid);
            }
        }

        /**
         * Replaces the row's click handler on every bind, so a recycled row reports its current
         * gallery and row view.
         */
        public void bind(final Gallery gallery, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(gallery, itemView);
                }
            });
        }
    }


    /**
     * An Activity is needed, not just a Context, because binding reads display metrics through its
     * window manager and starts GalleryActivity from it.
     */
    public Gallery2Adapter(Activity mActivity, ArrayList<Gallery> galleryArrayList, OnItemClickListener listener) {
        this.mActivity = mActivity;
        this.galleryArrayList = galleryArrayList;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        // No view types are declared, so every row uses the one layout this flag selects; the two
        // styles cannot be mixed in one list.
        if (SplashScreenActivity.NEW_GALLERY == 0) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_gallery, parent, false);
        } else {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_gallery_square, parent, false);
        }

        return new Gallery2Adapter.MyViewHolder(itemView);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.bind(galleryArrayList.get(position), listener);
        final Gallery gallery = galleryArrayList.get(position);

        if (SplashScreenActivity.NEW_GALLERY == 0) {
            String totalShared;

            holder.nameGallery.setText(gallery.getName());

            // The count and the localized suffix are joined with no separator. For example, a
            // total of 12 and a suffix of " photos" give "12 photos", so any space has to come
            // from the string resource.
            totalShared = gallery.getTotal() + mActivity.getString(R.string.photos);
            holder.allPhotos.setText(totalShared);
            holder.allPhotos.setTextColor(PreferencesNorralix.getColor(mActivity));
            // An empty URL shows the bundled placeholder instead of going to Picasso; a null URL
            // would throw on equals.
            if (gallery.getImage().equals("")) {
                holder.imageGallery.setImageDrawable(mActivity.getResources().getDrawable(R.mipmap.ic_no_photo));
            } else {
                Picasso.get().load(gallery.getImage()).into(holder.imageGallery);
            }
        } else {
            // Square mode takes its photos from a database query at bind time, not from the
            // gallery's own photo list, which only feeds the log line below.
            eventDatabase = EventDatabase.getInstance(mActivity);
            daoFactory = new DAOFactory();
            photoDAOImplem = daoFactory.createPhotoDAOImplem();

            ArrayList<Photo> photoArrayList = new ArrayList<>();
            photoArrayList = photoDAOImplem.selectByGalleyLimit(eventDatabase, gallery.getId());

            Log.e("holigalleoh", "onBindViewHolder:" + gallery.getPhotoArrayList().size());

            holder.nameGallery.setText(gallery.getName());

            // When the query returns no photos, the grid is cleared and the empty marker shown, so
            // a recycled holder does not keep the previous gallery's photos.
            if (photoArrayList.size() > 0) {
                // Only the first returned photo is checked: an empty URL there shows the grey
                // empty marker, and any other URL hides it.
                if (photoArrayList.get(0).getImage().equals("")) {
                    holder.imageEmpty.setVisibility(View.VISIBLE);
                    holder.imageEmpty.setBackgroundColor(mActivity.getResources().getColor(R.color.grey_light));
                } else {
                    holder.imageEmpty.setVisibility(View.GONE);
                }

                // The tile size is a quarter of the screen width, using integer halving twice. For
                // example, a 1080 px wide screen gives 540 and then 270 px per tile.
                DisplayMetrics displayMetrics = new DisplayMetrics();
                mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

                int widthPixels = displayMetrics.widthPixels / 2;

                int imageSize = widthPixels / 2;

                // A tap on any photo opens GalleryActivity for the whole gallery, passing its id
                // and name; which photo was tapped is not passed on.
                GallerySquareAdapter gallerySquareAdapter = new GallerySquareAdapter(imageSize, mActivity, photoArrayList, new GallerySquareAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(Photo photo) {
                        Utils.preventTwoClick(holder.itemView);
                        AccesPageAPI accesPageAPI = new AccesPageAPI(mActivity, 18);
                        accesPageAPI.addInteraction();
                        Intent intent = new Intent(mActivity, GalleryActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("idGallery", gallery.getId());
                        bundle.putString("name", gallery.getName());
                        intent.putExtras(bundle);
                        mActivity.startActivity(intent);
                    }
                });

                // The layout manager and adapter are replaced on every bind, so a recycled holder
                // drops the previous gallery's grid.
                holder.gridLayout.setLayoutManager(new GridLayoutManager(mActivity, 2));
                holder.gridLayout.setClickable(false);
                holder.gridLayout.setFocusable(false);
                holder.gridLayout.setAdapter(gallerySquareAdapter);
            } else {
                holder.gridLayout.setAdapter(null);
                holder.imageEmpty.setVisibility(View.VISIBLE);
                holder.imageEmpty.setBackgroundColor(mActivity.getResources().getColor(R.color.grey_light));
            }
        }
    }

    @Override
    public int getItemCount() {
        return galleryArrayList.size();
    }

    /**
     * Callback for taps on a whole row; it receives the gallery and the row view.
     */
    public interface OnItemClickListener {
        void onItemClick(Gallery gallery, View view);
    }
}
