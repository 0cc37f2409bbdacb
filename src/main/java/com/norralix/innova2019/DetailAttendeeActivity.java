/*
 * Shows one attendee's profile inside a swipeable ViewPager that pages through a whole list of
 * attendees. Intent extras decide where the list comes from: the explore map, the map screen, the
 * list passed in the intent, the search results or the local database. The list is then padded
 * with copies at both ends so paging wraps around. One fragment is built per entry, and the opened
 * attendee's flags decide which profile fragment type every page uses. When a real page is
 * selected, the title changes and an "add_interaction" POST is sent. The pager, list and current
 * position are static, so the latest onCreate overwrites them.
 */
package com.norralix.innova2019;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.dao.AttendeeDAOImplem;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.model.Attendee;
import com.norralix.innova2019.singleton.VolleySingleton;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DetailAttendeeActivity extends AppCompatActivity {

    public static ViewPager viewPagerDetail;

    private DAOFactory daoFactory;

    private AttendeeDAOImplem attendeeDAOImplem;

    private EventDatabase eventDatabase;

    /**
     * After onCreate this holds the padded list when it has more than one entry. Index 0 and the
     * last index are then copies, not real positions.
     */
    public static ArrayList<Attendee> arrayListLead;

    private FragmentPagerAdapter adapterViewPager;

    private Attendee attendee;

    private String REGISTER_URL = "https://norralix.com/api/index.php";

    /**
     * The last selected pager position. getParams in addInteraccion reads it when the request body
     * is built.
     */
    public static int currentPage;

    private int idAttendee;

    private String tokenShared;

    /**
     * Defaults to 0, so when no entry matches idAttendee the first attendee in the list is opened.
     */
    private int indexAttendee;
    private LinearLayout linearLayoutDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_detail_attendee);

        eventDatabase = EventDatabase.getInstance(this);

        daoFactory = new DAOFactory();

        // The activity's enter transition waits until startPostponedEnterTransition is called for
        // it.
        ActivityCompat.postponeEnterTransition(this);

        attendeeDAOImplem = daoFactory.createAttendeeDAO();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().hide();
        }

        arrayListLead = new ArrayList<>();
        arrayListLead.clear();
        // The extras are checked in this order, and the first one present decides the source.
        if(getIntent().hasExtra("explore")){
            arrayListLead.clear();
            if(MapExploreFragment.attendesView!=null){
                arrayListLead.addAll(MapExploreFragment.attendesView);
            }
            idAttendee = getIntent().getIntExtra("idAttendee",0);

            // The loop keeps the last entry whose id matches. get(indexAttendee) throws when the
            // list is empty.
            for (int i = 0; i< arrayListLead.size(); i++){
                if(arrayListLead.get(i).getId() == idAttendee) {
                    indexAttendee = i;
                }
            }
            attendee = arrayListLead.get(indexAttendee);

        }
        else if(getIntent().hasExtra("map")){
            arrayListLead.clear();
            arrayListLead.addAll(MapMapFragment.allAttendees);

            idAttendee = getIntent().getIntExtra("idAttendee",0);

            for (int i = 0; i< arrayListLead.size(); i++){
                if(arrayListLead.get(i).getId() == idAttendee) {
                    indexAttendee = i;
                }
            }
            attendee = arrayListLead.get(indexAttendee);

        }
        else if(getIntent().hasExtra("delegates")){
            // This branch and the "listaAttendees" branch read the same two extras in the same
            // way.
            arrayListLead = (ArrayList<Attendee>)getIntent().getSerializableExtra("listaAttendees");
            indexAttendee = getIntent().getIntExtra("indexAttendee", 0);
            attendee = arrayListLead.get(indexAttendee);
        }
        else if(getIntent().hasExtra("listaAttendees")){
            arrayListLead = (ArrayList<Attendee>)getIntent().getSerializableExtra("listaAttendees");
            indexAttendee = getIntent().getIntExtra("indexAttendee", 0);
            attendee = arrayListLead.get(indexAttendee);
        }
        else if(getIntent().hasExtra("isSearch")){
            // A copy, so the padding added below leaves SearchActivity.arrayListSearch as it is.
            arrayListLead = new ArrayList<>(SearchActivity.arrayListSearch);
            indexAttendee = getIntent().getIntExtra("indexAttendee", 0);
            attendee = arrayListLead.get(indexAttendee);
        }
        else {

            // These logs run before the database list is loaded, so the size shown is that of the
            // empty list created above.
            Log.e("favheklpoatt", "onCreate: " + indexAttendee);
            Log.e("favheklpoatt2", "onCreate: " + arrayListLead.size());

            arrayListLead = attendeeDAOImplem.onlyAttendees(eventDatabase);

            idAttendee = getIntent().getIntExtra("idAttendee",0);
            for (int i = 0; i< arrayListLead.size(); i++){
                if(arrayListLead.get(i).getId() == idAttendee) {
                    indexAttendee = i;
                }
            }
            attendee = arrayListLead.get(indexAttendee);
        }

        viewPagerDetail = (ViewPager) findViewById(R.id.viewPagerDetail);

        linearLayoutDetail = (LinearLayout) findViewById(R.id.linearLayoutDetail);

        tokenShared = PreferencesNorralix.getToken(this);

        // Example: [C,A,B] opened at B (index 1) becomes [C,C,A,B] and then [C,C,A,B]? No: adding
        // C at 0 gives [C,A,B,C], then adding get(1), which is A, gives [C,A,B,C,A], and index 2
        // still points at B. A single-entry list is not padded and does not wrap.
        if(arrayListLead.size()>1){

            arrayListLead.add(0,arrayListLead.get(arrayListLead.size()-1)); //Put a copy of the last attendee at the front for circular paging.
            arrayListLead.add(arrayListLead.get(1)); //Put a copy of the first attendee at the end for circular paging.

            indexAttendee = indexAttendee+1;  //Shift the index because of the element inserted at position 0.
        }

        List<Fragment> fragments = new ArrayList<>();

        // The fragment type for every page is chosen from the opened attendee only. The action bar
        // is shown only for speakers and sponsors.
        if(attendee.getSpeaker() == 1 || attendee.getSponsor() == 1) {
            for (Attendee attendee : arrayListLead) {
                fragments.add(DetailAttendeeFragment.newInstance(attendee.getId()));
            }

            if(getSupportActionBar()!=null){
                getSupportActionBar().show();
            }
        }else if(attendee.getExhibitor() == 1){
            for (Attendee attendee : arrayListLead) {
                fragments.add(ProfileAttendeeExhibitorFragment.newInstance(attendee.getId()));
            }
        }
        else {
            for (Attendee attendee : arrayListLead) {
                fragments.add(ProfileAttendeeNewFragment.newInstance(attendee.getId()));
            }
        }

        adapterViewPager = new MyPagerAdapter(getSupportFragmentManager(), fragments);
        viewPagerDetail.setAdapter(adapterViewPager);
        viewPagerDetail.setPageTransformer(true,new ZoomOutPageTransformer());
        // The initial page is set before the listener is added, so opening the screen sends no
        // interaction for the first attendee.
        viewPagerDetail.setCurrentItem(indexAttendee);

        viewPagerDetail.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageSelected(int position) {
                currentPage = position;

                // Landing on a padding copy jumps to the real entry it mirrors. With [C,A,B,C,A],
                // size 5, position 0 jumps to 3 and position 4 jumps to 1. The jump fires
                // onPageSelected again for the real page, and that call sets the title and logs
                // the interaction, so copies are never logged.
                if(currentPage == 0){
                    viewPagerDetail.setCurrentItem(arrayListLead.size()-2);
                }
                else if(currentPage == arrayListLead.size()-1){
                    viewPagerDetail.setCurrentItem(1);
                }
                else {
                    setTitle(arrayListLead.get(currentPage).getName(getApplicationContext()));
                    addInteraccion();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Returns the prebuilt fragment instances by position, so the number of pages equals the size
     * of the padded list.
     */
    public static class MyPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;

        public MyPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
            super(fragmentManager);
            if(fragmentManager.getFragments() != null){
                fragmentManager.getFragments().clear();
            }
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

    public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
        private static final float MIN_SCALE = 0.75f;

        /**
         * The position is the page's offset from the centre: -1 is one page to the left, 1 is one
         * page to the right. The pager registers this transformer with reverse drawing order, so
         * the page on the right is drawn under the current one.
         */
        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();

            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0);

            } else if (position <= 0) { // [-1,0]
                // Use the default slide transition when moving to the left page
                view.setAlpha(1);
                // These values are reset because a page keeps the shrunken, shifted state it had
                // while it sat on the right.
                view.setTranslationX(0);
                view.setScaleX(1);
                view.setScaleY(1);

            } else if (position <= 1) { // (0,1]
                // Fade the page out.
                view.setAlpha(1 - position);

                // Counteract the default slide transition
                view.setTranslationX(pageWidth * -position);

                // Scale the page down (between MIN_SCALE and 1)
                float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
                // Example: at position 0.5 the alpha is 0.5 and the scale is 0.75 + 0.25 × 0.5 =
                // 0.875. At position 1 the scale reaches MIN_SCALE.
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0);
            }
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

    @Override
    protected void onResume() {
        super.onResume();
        // Clears ProfileAttendeeNewFragment's static flag each time this screen comes back to the
        // front.
        ProfileAttendeeNewFragment.interacted = false;
    }

    /**
     * Sends a form POST recording that the attendee at currentPage was viewed. Both the response
     * and any error are ignored.
     */
    public void addInteraccion() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }){
            @Override
            protected Map<String, String> getParams() {
                //Creating parameters
                Map<String,String> params = new HashMap<String, String>();

                //Adding parameters
                params.put("action", "add_interaction");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                // Because the jump from padding pages happens before this runs, currentPage points
                // at a real entry here.
                params.put("user", String.valueOf(arrayListLead.get(currentPage).getId()));
                params.put("device", "android");
                params.put("token", tokenShared);
                params.put("text", "attendee");

                return params;
            }

        };

        // The request goes on the app-wide Volley queue and runs off the UI thread.
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);

    }
}
