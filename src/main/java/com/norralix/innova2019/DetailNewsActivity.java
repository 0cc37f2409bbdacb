/*
 * Shows one News item: its title, a formatted date, an HTML body, and an image carousel with a
 * circle indicator. The item's images are copied into the static imageArrayList that MyPager
 * reads. An item whose id is 0 binds no views and leaves the layout empty. onResume refills the
 * images and sets the adapter again, keeping the page that was showing.
 */
package com.norralix.innova2019;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.norralix.innova2019.api.ParseLocalTime;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.model.ImageNews;
import com.norralix.innova2019.model.News;

import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

public class DetailNewsActivity extends AppCompatActivity {

    private News news;

    private MyPager myPager;

    private TextView title, date, body;

    /**
     * Static, so MyPager can read it; it is cleared and refilled on each open and on each resume,
     * so the screen in front shows its own item's images.
     */
    public static ArrayList<ImageNews> imageArrayList = new ArrayList<>();

    private ViewPager viewPager;

    private CircleIndicator circleIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_news);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setElevation(0);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setTitle("");
        }

        // The "news" extra must hold a News item. An id of 0 skips all binding here and in
        // onResume.
        news = (News) getIntent().getSerializableExtra("news");
        // The list is cleared even when the id is 0, so images from a previously opened item do
        // not remain.
        imageArrayList.clear();

        if (news.getId() != 0) {

            imageArrayList.addAll(news.getImageArrayList());

            myPager = new MyPager(this);

            viewPager = findViewById(R.id.view_pager_news);
            viewPager.setAdapter(myPager);

            circleIndicator = findViewById(R.id.circle_news);
            circleIndicator.setViewPager(viewPager);

            title = (TextView) findViewById(R.id.detail_title_news);
            date = (TextView) findViewById(R.id.detail_date_news);
            body = (TextView) findViewById(R.id.detail_body_news);

            title.setText(news.getTitle());
            date.setText(ParseLocalTime.getNewsDate(news.getDate()));
            // The body is parsed as HTML, so tags in it are rendered as styled text instead of
            // shown literally.
            body.setText(Html.fromHtml(news.getBody()));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so on first open the images are loaded twice.
        if (news.getId() != 0) {
            // Setting the adapter again starts back at the first page, so the position is saved
            // here and restored without animation. The indicator is bound again so it tracks the
            // new adapter state.
            int current = viewPager.getCurrentItem();
            imageArrayList.clear();
            imageArrayList.addAll(news.getImageArrayList());
            viewPager.setAdapter(myPager);
            viewPager.setCurrentItem(current, false);
            circleIndicator.setViewPager(viewPager);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
