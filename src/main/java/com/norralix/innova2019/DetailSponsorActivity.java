/*
 * Shows a swipeable pager of sponsor detail pages, one per sponsor passed in through the intent,
 * opening at the tapped index, and lets the user toggle the sponsor in front as a favourite from
 * the action bar. The field sponsor tracks the page in front: onCreate sets it from the start
 * index, the page listener moves it on each swipe, and the options menu reads it to pick the star
 * icon and to choose between setting and unsetting. A toggle posts a form request through the
 * shared Volley queue. The reply is parsed on an AsyncTask, which on success writes the new flag
 * to the local database and the list, then swaps the star if the same sponsor is still in front.
 */
package com.norralix.innova2019;

import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.innova2019.api.AccesPageAPI;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.dao.CatSponsor2DAOImplem;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.dao.SponsorDAOImplem;
import com.norralix.innova2019.model.Sponsor;
import com.norralix.innova2019.singleton.VolleySingleton;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailSponsorActivity extends AppCompatActivity {

    /**
     * Replaced in onCreate by the list from the intent; page positions index into it, and its
     * order matches the fragment list built from it.
     */
    public static ArrayList<Sponsor> sponsorArrayList;

    //init database and api
    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    /**
     * Writes favourite flags to eventDatabase from the parse methods, which run on AsyncTask
     * worker threads.
     */
    private SponsorDAOImplem sponsorDAOImplem;
    private CatSponsor2DAOImplem catSponsor2DAOImplem;

    /**
     * Static, so it always refers to the pager of the most recently created instance of this
     * activity.
     */
    public static ViewPager viewPagerDetail;
    private FragmentPagerAdapter adapterViewPager;
    private List<Fragment> detailContactFragments;

    /**
     * Index of the page in front; set to the start index in onCreate and to each newly selected
     * position by the listener.
     */
    public static int currentPage;
    private int sponsorPosition;

    private String tokenShared;
    private String fCategory;

    //global variables
    private int indexAttendee;
    /**
     * The sponsor whose page is in front; the favourite handlers capture it at tap time, and the
     * parse tasks compare against it by reference to see whether the user has swiped away since.
     */
    private Sponsor sponsor = new Sponsor();
    /**
     * Kept from onCreateOptionsMenu so the page listener and the parse tasks can change the star
     * icon later; null until the menu has been created.
     */
    private Menu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_sponsor);

        //init database and api
        eventDatabase = EventDatabase.getInstance(DetailSponsorActivity.this);
        daoFactory = new DAOFactory();
        sponsorDAOImplem = daoFactory.createSponsorDAOImplem();
        sponsorArrayList = new ArrayList<>();

        //init variables
        tokenShared = PreferencesNorralix.getToken(DetailSponsorActivity.this);
        // Index of the tapped sponsor, 0 if the extra is absent; it must lie inside the list read
        // below.
        indexAttendee = getIntent().getIntExtra("indexSponsor",0);


        //init action bar
        if(getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("");
        }

        //init view pager for slide
        viewPagerDetail = findViewById(R.id.viewPagerDetailSponsor);

        //get sponsors from past activity
        sponsorArrayList = (ArrayList<Sponsor>) getIntent().getSerializableExtra("listaSponsors");

        // The list must arrive under listaSponsors with indexAttendee in range, otherwise this get
        // throws and the activity fails to open.
        sponsor = sponsorArrayList.get(indexAttendee);
        //init fragment list
        detailContactFragments = new ArrayList<>();

        //add fragment for each item in array that create the view
        for (Sponsor sponsor : sponsorArrayList) {
            // One fragment per sponsor, in list order, so page position i shows sponsorArrayList
            // entry i.
            detailContactFragments.add(DetailSponsorFragment.newInstance(sponsor));
        }
        //pagger adapter for slides
        adapterViewPager = new MyPagerAdapter(getSupportFragmentManager(), detailContactFragments);
        viewPagerDetail.setAdapter(adapterViewPager);
        viewPagerDetail.setPageTransformer(true, new ZoomOutPageTransformer());
        // currentPage is set by hand because the page listener is registered after this call and
        // so is not told about this first move.
        viewPagerDetail.setCurrentItem(indexAttendee);
        currentPage = indexAttendee;
        //when slipde on left or rigth (new position)
        viewPagerDetail.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // Moves the title, the tracked sponsor and the star to the newly selected page;
                // for example, swiping from page 2 to page 3 makes list entry 3 the tracked
                // sponsor and the star follows its favourite flag.
                currentPage = position;
                setTitle(sponsorArrayList.get(position).getName());
               sponsorPosition = position;
                new AccesPageAPI(getApplicationContext(), 53).addInteractionContent(sponsor.getId());
               sponsor = sponsorArrayList.get(currentPage);
                if(PreferencesNorralix.getNetworkingActivated(getApplicationContext()) == 2){
                    menu.findItem(R.id.item_chat_speaker).setVisible(false);
                }

                // A flag of 0 means not a favourite; any other value shows the filled star.
                if(sponsor.getFavorite() == 0){
                    menu.findItem(R.id.item_favorite_speaker).setIcon(getResources().getDrawable(R.drawable.ic_star_new_empty));
                } else {
                    menu.findItem(R.id.item_favorite_speaker).setIcon(getResources().getDrawable(R.drawable.ic_star_new));
                }


            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The Up arrow simply closes this activity.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        if(id == R.id.item_favorite_speaker) {
            Log.e("esopifav", "onOptionsItemSelected: " + sponsor.getFavorite() );
            // The choice follows the flag of the sponsor in front: 0 sends a set request, anything
            // else an unset. The flag only changes after a reply with error 0, so a second tap
            // before then sends the same request again.
            if(sponsor.getFavorite() == 0){
                setFavorite();
            } else {
                unsetFavorite();
            }
        }


        // The favourite item also falls through to the superclass, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_chat_speakers, menu);
        // Stored so that later icon changes, made outside this callback, can reach the menu items.
        this.menu = menu;
        Sponsor sponsor = sponsorArrayList.get(indexAttendee);


        menu.findItem(R.id.item_chat_speaker).setVisible(false);


        if(sponsor.getFavorite() == 0){
            menu.findItem(R.id.item_favorite_speaker).setIcon(getResources().getDrawable(R.drawable.ic_star_new_empty));
        } else {
            menu.findItem(R.id.item_favorite_speaker).setIcon(getResources().getDrawable(R.drawable.ic_star_new));
        }

        // Whether the star shows depends only on the stored event id, not on the sponsor; while it
        // is hidden, later icon changes still run but are not seen.
        if(PreferencesNorralix.getIdEvent(getApplicationContext()) < 5364 && PreferencesNorralix.getIdEvent(getApplicationContext()) != 5144){
            menu.findItem(R.id.item_favorite_speaker).setVisible(false);
        } else {
            menu.findItem(R.id.item_favorite_speaker).setVisible(true);
        }



        return true;
    }

    private void setFavorite() {
        // Captured so the request, the reply parsing and the icon check all use the sponsor that
        // was tapped, even if the user swipes before the reply arrives.
        final Sponsor target = sponsor;

        // For a POST StringRequest, Volley sends the map from getParams as a form-encoded body.
        StringRequest addFavorite = new StringRequest(Request.Method.POST, "https://api.events.example/api/index.php", new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("asjdnakd", "onResponse: " + response );
                Log.e("asjdnakd2", "onResponse: " +  sponsor.getId());
                parseSetFavorite parseSetFavorite = new parseSetFavorite(target);
                parseSetFavorite.execute(response);

            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // getParams is read when Volley sends the request; the sponsor id is the one
                // captured at tap time.
                Map<String, String> params = new HashMap<>();
                params.put("action", "sponsor_set_favorite");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("sponsor", String.valueOf(target.getId()));
                return params;
            }
        };
        // Volley delivers the reply on the main thread, which then hands parsing to the AsyncTask.
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(addFavorite);

    }

    private void unsetFavorite() {
        // Mirrors setFavorite, with the unset action and the parseUnsetFavorite task.
        final Sponsor target = sponsor;

        StringRequest addFavorite = new StringRequest(Request.Method.POST, "https://api.events.example/api/index.php", new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                parseUnsetFavorite parseUnsetFavorite = new parseUnsetFavorite(target);
                parseUnsetFavorite.execute(response);

            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("action", "sponsor_unset_favorite");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("sponsor", String.valueOf(target.getId()));
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(addFavorite);

    }

    /**
     * Expects a JSON object holding both error and error_name; if either is missing, getInt or
     * getString throws a JSONException, which the calling task only prints.
     */
    private void parseJSONSetFavorite(String response, Sponsor target) throws JSONException {

        JSONObject jsonObject = new JSONObject(response);

        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        if (error == 0) {
            // On success with error 0, the database row, the list entry and the captured object
            // all get 1. The target must still be in the list, since an indexOf of -1 would make
            // get throw.
            sponsorDAOImplem.updateFavorite(eventDatabase, target.getId(), 1);
            // Updates the list entry of the sponsor that was sent, whatever page is shown now.
            sponsorArrayList.get(sponsorArrayList.indexOf(target)).setFavorite(1);
            target.setFavorite(1);
        }


    }

    private void parseJSONUnsetFavorite(String response, Sponsor target) throws JSONException {

        JSONObject jsonObject = new JSONObject(response);

        int error = jsonObject.getInt("error");
        final String error_name = jsonObject.getString("error_name");

        if (error == 0) {
            sponsorDAOImplem.updateFavorite(eventDatabase, target.getId(), 0);
            // Same steps as the set case, with the flag set to 0.
            sponsorArrayList.get(sponsorArrayList.indexOf(target)).setFavorite(0);
            target.setFavorite(0);

        } else {
            //called from a background task, toasts must be shown on the UI thread
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Shows the server's error_name text; a failed set shows no message.
                    Toast.makeText(getApplicationContext(), "" + error_name, Toast.LENGTH_SHORT).show();
                }
            });

        }
    }

    /**
     * MyPagerAdapter
     * Adapter for viewpager
     */
    public static class MyPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        public MyPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            if (fm.getFragments() != null){
                fm.getFragments().clear();
            }
            // The adapter keeps the caller's list and serves pages by position straight from it.
            this.fragments = fragments;
        }

        // Returns total number of pages
        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

    /**
     * ZoomOutPageTransformer
     * Viewpager style for transform on slide
     */
    public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
        private static final float MIN_SCALE = 0.75f;

        /**
         * position is the page's offset from the current page in page widths: 0 is centred, -1 is
         * one page to the left, 1 is one page to the right.
         */
        public void transformPage(View view, float position) {

            int pageWidth = view.getWidth();

            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0);

            } else if (position <= 0) { // [-1,0]
                // Use the default slide transition when moving to the left page
                view.setAlpha(1);
                // Resets the offset and scale that the (0,1] branch may have left on this view
                // while it was on the right.
                view.setTranslationX(0);
                view.setScaleX(1);
                view.setScaleY(1);

            } else if (position <= 1) { // (0,1]
                // Fade the page out.
                view.setAlpha(1 - position);

                // Counteract the default slide transition
                view.setTranslationX(pageWidth * -position);

                // Scale the page down (between MIN_SCALE and 1)
                float scaleFactor = MIN_SCALE
                        + (1 - MIN_SCALE) * (1 - Math.abs(position));
                // Example: at position 0.5, scale is 0.75 + 0.25 * 0.5 = 0.875 and alpha is 0.5;
                // at position 1, scale reaches 0.75 and alpha 0.
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0);
            }
        }
    }

    /**
     * parseSetFavorite
     * parse api response
     */
    private class parseSetFavorite extends AsyncTask<String, String, String> {

        /**
         * The tapped sponsor, compared by reference with the activity's current sponsor in
         * onPostExecute.
         */
        private final Sponsor target;

        parseSetFavorite(Sponsor target) {
            this.target = target;
        }

        @Override
        protected String doInBackground(String... url) {

            try {
                parseJSONSetFavorite(url[0], target);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs even when parsing failed or the server returned an error, so the filled star
            // can appear while the stored flag is still 0; the star shown belongs to the page in
            // front, so it is only switched while that is still the sponsor that was sent.
            if (target == sponsor) {
                menu.findItem(R.id.item_favorite_speaker).setIcon(getResources().getDrawable(R.drawable.ic_star_new));
            }
        }
    }

    /**
     * Counterpart of parseSetFavorite for unset replies, running parseJSONUnsetFavorite and then
     * showing the empty star.
     */
    private class parseUnsetFavorite extends AsyncTask<String, String, String> {

        private final Sponsor target;

        parseUnsetFavorite(Sponsor target) {
            this.target = target;
        }

        @Override
        protected String doInBackground(String... url) {

            try {
                parseJSONUnsetFavorite(url[0], target);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs whatever the server answered, so the empty star can show after a rejected
            // unset, alongside the error toast; only while the page in front is the sponsor sent.
            if (target == sponsor) {
                menu.findItem(R.id.item_favorite_speaker).setIcon(getResources().getDrawable(R.drawable.ic_star_new_empty));
            }
        }
    }

}
