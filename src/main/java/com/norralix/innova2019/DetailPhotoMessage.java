/*
 * Shows the image at the URL given in the "url" intent extra in a zoomable TouchImageView, loaded
 * with Picasso. There is no title, and the Up arrow in the action bar closes the screen.
 */
package com.norralix.innova2019;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.norralix.innova2019.CustomView.TouchImageView;
import com.squareup.picasso.Picasso;

public class DetailPhotoMessage extends AppCompatActivity {


    private String imgUrl;
    private TouchImageView touchImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_photo_message);

        imgUrl="";

        // The action bar can be absent with some themes, so the Up arrow is only enabled when one
        // exists.
        if(getSupportActionBar()!=null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle("");

        imgUrl=getIntent().getStringExtra("url");

        touchImageView = (TouchImageView) findViewById(R.id.imagePhotoZoom);
        Picasso.get().load(imgUrl).into(touchImageView);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The Up arrow finishes the activity and returns to the screen that opened it. Other
            // items go to the default handling.
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
