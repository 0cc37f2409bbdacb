package com.norralix.innova2019;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.innova2019.adapter.GallerySquareAdapter;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.dao.PhotoDAOImplem;
import com.norralix.innova2019.model.Photo;
import com.norralix.innova2019.sqlite.EventDatabase;
import com.norralix.innova2019.utils.Utils;

import java.util.ArrayList;

/**
 * The photos of one gallery as a grid ("idGallery", titled "name"), read from the photos stored
 * by the gallery list. A tap opens DetailPhotoActivity at that photo; the menu opens the photo
 * ranking. The grid is read again on every resume, so likes given on the detail pages show.
 */
public class GalleryActivity extends AppCompatActivity {

    private static final int COLUMNS = 3;

    private int idGallery;
    private String name;

    private RecyclerView recyclerView;
    private TextView emptyText;
    private GallerySquareAdapter adapter;
    private ArrayList<Photo> photoArrayList = new ArrayList<>();

    private EventDatabase eventDatabase;
    private PhotoDAOImplem photoDAOImplem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_screens);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
        }

        idGallery = getIntent().getIntExtra("idGallery", 0);
        name = getIntent().getStringExtra("name");
        if (name != null) {
            setTitle(name);
        }

        eventDatabase = EventDatabase.getInstance(this);
        photoDAOImplem = new DAOFactory().createPhotoDAOImplem();

        recyclerView = findViewById(R.id.gallery_photos_recycler);
        emptyText = findViewById(R.id.gallery_photos_empty);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int imageSize = displayMetrics.widthPixels / COLUMNS;

        adapter = new GallerySquareAdapter(imageSize, this, photoArrayList, new GallerySquareAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Photo photo) {
                Utils.preventTwoClick(recyclerView);
                int index = 0;
                for (int i = 0; i < photoArrayList.size(); i++) {
                    if (photoArrayList.get(i).getId() == photo.getId()) {
                        index = i;
                    }
                }
                Intent intent = new Intent(GalleryActivity.this, DetailPhotoActivity.class);
                intent.putExtra("listaAttendees", photoArrayList);
                intent.putExtra("indexAttendee", index);
                intent.putExtra("nameGallery", name);
                startActivity(intent);
            }
        });

        recyclerView.setLayoutManager(new GridLayoutManager(this, COLUMNS));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        new LoadPhotos().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_gallery_screens, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.menu_gallery_ranking_screens) {
            Intent intent = new Intent(this, MapRankingPhotos.class);
            intent.putExtra("nameGallery", name);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class LoadPhotos extends AsyncTask<String, String, ArrayList<Photo>> {
        @Override
        protected ArrayList<Photo> doInBackground(String... strings) {
            return photoDAOImplem.selectByGalley(eventDatabase, idGallery);
        }

        @Override
        protected void onPostExecute(ArrayList<Photo> photos) {
            super.onPostExecute(photos);
            // The adapter keeps this list object, so it is refilled in place.
            photoArrayList.clear();
            photoArrayList.addAll(photos);
            adapter.notifyDataSetChanged();
            emptyText.setVisibility(photoArrayList.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }
}
