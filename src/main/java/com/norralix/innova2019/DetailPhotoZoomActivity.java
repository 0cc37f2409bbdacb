package com.norralix.innova2019;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;

import com.norralix.innova2019.CustomView.ExtendedViewPager;
import com.norralix.innova2019.CustomView.TouchImageView;
import com.norralix.innova2019.model.Photo;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Full-screen zoomable picture. With "url_photo" it shows that one picture (a profile picture
 * when "profile" is 1); without it, it pages over the photos of DetailPhotoActivity starting at
 * "index", and pinch, double tap and pan work on each page.
 */
public class DetailPhotoZoomActivity extends AppCompatActivity {

    private ExtendedViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_photo_zoom_screens);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        int index = getIntent().getIntExtra("index", 0);
        String urlPhoto = getIntent().getStringExtra("url_photo");

        ArrayList<String> urls = new ArrayList<>();
        if (urlPhoto != null) {
            urls.add(urlPhoto);
            index = 0;
        } else {
            for (Photo photo : DetailPhotoActivity.photoArrayList) {
                urls.add(photo.getImage());
            }
        }

        viewPager = findViewById(R.id.photo_zoom_pager);
        viewPager.setAdapter(new TouchImageAdapter(urls));
        if (index >= 0 && index < urls.size()) {
            viewPager.setCurrentItem(index);
        }

        findViewById(R.id.photo_zoom_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * One TouchImageView per picture url.
     */
    private static class TouchImageAdapter extends PagerAdapter {

        private ArrayList<String> urls;

        TouchImageAdapter(ArrayList<String> urls) {
            this.urls = urls;
        }

        @Override
        public int getCount() {
            return urls.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            TouchImageView imageView = new TouchImageView(container.getContext());
            String url = urls.get(position);
            if (url != null && !url.equals("")) {
                Picasso.get().load(url).into(imageView);
            }
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }
}
