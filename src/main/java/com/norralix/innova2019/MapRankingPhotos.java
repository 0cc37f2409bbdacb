/*
 * Lists an event's photos ranked by likes. onCreate paints the screen in the event colour, builds
 * a RankingPhotosAdapter over photoArrayList and starts LoadPhotos, which reads the photos ordered
 * by likes from the local EventDatabase in the background and appends them on the main thread.
 * Tapping a photo opens DetailPhotoActivity with the whole list, the tapped photo's index and the
 * gallery name taken from the launching intent.
 */
package com.norralix.innova2019;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.innova2019.adapter.RankingPhotosAdapter;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.dao.AttendeeDAOImplem;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.dao.PhotoDAOImplem;
import com.norralix.innova2019.model.Photo;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class MapRankingPhotos extends AppCompatActivity {

    private ImageView closeBtn;
    private String name;

    /**
     * The list the adapter holds; it is changed only on the main thread, in onPostExecute.
     */
    private ArrayList <Photo> photoArrayList;
    private LinearLayoutManager linearLayoutManager;
    private RecyclerView recyclerView;
    private RankingPhotosAdapter rankingPhotosAdapter;
    /**
     * Set in the click handler to the tapped photo's position in photoArrayList before the detail
     * screen is opened.
     */
    private int indexPhoto;


    private PhotoDAOImplem photoDAOImplem;
    private AttendeeDAOImplem attendeeDAOImplem;

    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;

    private ProgressBar progressBar;
    private TextView title;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_ranking_photos);

        // The action bar is coloured and then hidden, so closeBtn is this screen's way back.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().hide();
        }

        eventDatabase = new EventDatabase(this);

        daoFactory = new DAOFactory();
        photoDAOImplem = daoFactory.createPhotoDAOImplem();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();

        ConstraintLayout background = findViewById(R.id.leader_background);
        background.setBackgroundColor(PreferencesNorralix.getColor(getApplicationContext()));

        ConstraintLayout backgroundParent = findViewById(R.id.leader_background_parent);
        backgroundParent.setBackgroundColor(PreferencesNorralix.getColor(getApplicationContext()));

        closeBtn = findViewById(R.id.leader_close);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        // Read here only to pass it on unchanged to DetailPhotoActivity.
        name = getIntent().getStringExtra("nameGallery");

        progressBar = findViewById(R.id.progress_bar_ranking_gallery);

        linearLayoutManager = new LinearLayoutManager(this);

        photoArrayList = new ArrayList<>();

        recyclerView = findViewById(R.id.recycler_view_ranking_gallery);

        rankingPhotosAdapter = new RankingPhotosAdapter(photoArrayList, this, new RankingPhotosAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Photo photo) {


                int id = photo.getId();

                // Finds the tapped photo's position by id; the loop does not stop at the first
                // match, so with duplicate ids the last one wins, and with no match indexPhoto
                // keeps its previous value, 0 at first.
                for (int i = 0; i < photoArrayList.size(); i++) {

                    if (photoArrayList.get(i).getId() == id){
                        indexPhoto = i;
                    }
                }

                Intent intent = new Intent(getApplicationContext(), DetailPhotoActivity.class);
                Bundle bndlanimation = new Bundle();
                // The whole list and the index are sent so the detail screen can start at the
                // tapped photo within the same ordering.
                intent.putExtra("listaAttendees", photoArrayList);
                intent.putExtra("indexAttendee", indexPhoto);
                intent.putExtra("nameGallery", name);
                intent.putExtras(bndlanimation);
                startActivity(intent);



            }
        }, attendeeDAOImplem);

        recyclerView.setAdapter(rankingPhotosAdapter);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The list is still empty here; the rows appear when LoadPhotos finishes and notifies
        // again.
        rankingPhotosAdapter.notifyDataSetChanged();

        new LoadPhotos().execute();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The home button closes the screen; super is still called for every item.
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private class LoadPhotos extends AsyncTask<String,String,String> {

        private final ArrayList<Photo> loaded = new ArrayList<>();

        @Override
        protected String doInBackground(String... strings) {

            // Photos are collected into a separate list here; they are added to photoArrayList,
            // the list the adapter holds, on the main thread in onPostExecute.
            loaded.addAll(photoDAOImplem.getPhotosOrderByLikes(eventDatabase));

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // Skips the view updates when the activity is already closing by the time loading
            // ends.
            if (isFinishing()){
                return;
            }

            progressBar.setVisibility(View.GONE);
            photoArrayList.addAll(loaded);
            rankingPhotosAdapter.notifyDataSetChanged();
        }
    }
}
