package com.norralix.innova2019;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.model.Photo;

import java.util.ArrayList;

/**
 * Swipes through the photos of a gallery, one DetailPhotoLikeFragment page per photo, starting at
 * the tapped one. Extras: "listaAttendees" (the photos), "indexAttendee" (the start page) and
 * "nameGallery" (the title). The pager and the photos are static so that the pages and the zoom
 * screen can read the current page.
 */
public class DetailPhotoActivity extends AppCompatActivity {

    public static ViewPager viewPagerDetail;

    /**
     * The photos shown by the pager; DetailPhotoZoomActivity pages over the same list.
     */
    public static ArrayList<Photo> photoArrayList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_photo_screens);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
        }

        ArrayList<Photo> photos = (ArrayList<Photo>) getIntent().getSerializableExtra("listaAttendees");
        int index = getIntent().getIntExtra("indexAttendee", 0);
        String name = getIntent().getStringExtra("nameGallery");

        photoArrayList = photos != null ? photos : new ArrayList<Photo>();
        if (name != null) {
            setTitle(name);
        }

        viewPagerDetail = findViewById(R.id.detail_photo_pager);
        viewPagerDetail.setAdapter(new PhotoPagerAdapter(getSupportFragmentManager(), photoArrayList));
        if (index >= 0 && index < photoArrayList.size()) {
            viewPagerDetail.setCurrentItem(index);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * One like-enabled photo page per photo.
     */
    public static class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        private ArrayList<Photo> photos;

        public PhotoPagerAdapter(FragmentManager fragmentManager, ArrayList<Photo> photos) {
            super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.photos = photos;
        }

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public Fragment getItem(int position) {
            return DetailPhotoLikeFragment.newInstance(photos.get(position));
        }
    }
}
