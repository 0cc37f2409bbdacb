/*
 * Shows speaker profiles in a swipeable pager that wraps from the last speaker to the first. From
 * it the user can open a chat with a speaker's linked attendee, or mark the speaker as a favorite
 * or clear that mark. onCreate takes the speaker list from the intent or from
 * MapSpeakers2Fragment, pads both ends and builds one ProfileSpeakerFragment per entry. A page
 * listener jumps off the padding pages and refreshes the title and menu for real ones. The options
 * menu, kept in the menu field, is built once and then updated by the page listener and by the
 * favorite tasks. A favorite toggle posts to the server with Volley and parses the reply in an
 * AsyncTask; on success it writes the new state to the local database, the list and auxSpeaker
 * before the star icon changes.
 */
package com.norralix.innova2019;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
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
import com.norralix.innova2019.dao.AttendeeDAOImplem;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.dao.SpeakersDAPImplem;
import com.norralix.innova2019.model.Attendee;
import com.norralix.innova2019.model.Speaker;
import com.norralix.innova2019.singleton.VolleySingleton;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailSpeakerActivity extends AppCompatActivity{

    /**
     * auxSpeaker tracks the speaker on show. The favorite menu action reads its state, and both
     * favorite requests send its id.
     */
    private Speaker speaker, auxSpeaker;
    /**
     * Set in onCreateOptionsMenu. The page listener and the favorite tasks change menu items
     * through this reference.
     */
    private Menu menu;
    public static ViewPager viewPagerDetail;
    private FragmentPagerAdapter adapterViewPager;

    /**
     * The padded list, shared statically. Its two end entries reference the same Speaker objects
     * as the real last and first entries, so a change to one shows in its duplicate too.
     */
    public static ArrayList<Speaker> arrayListLead;

    private String tokenShared;
    /**
     * Index into the padded list of the selected page, written when the screen opens and on each
     * page selection.
     */
    public static int currentPage;
    /**
     * indexSpeaker starts as an index into the unpadded list and becomes the padded index once
     * padding runs. speakerPosition is the last real page selected and is used by the chat action.
     */
    private int indexSpeaker, speakerPosition;

    private EventDatabase eventDatabase;
    private AttendeeDAOImplem attendeeDAOImplem;
    private SpeakersDAPImplem speakerDAOImplem;
    private DAOFactory daoFactory;

    /**
     * One endpoint serves both favorite requests, and the action parameter picks the operation.
     */
    private String REGISTER_URL = "https://norralix.com/api/index.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_speaker);

        //Database
        eventDatabase = EventDatabase.getInstance(this);
        daoFactory = new DAOFactory();
        speakerDAOImplem = daoFactory.createSpeakerDAOImplem();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();

        if (getSupportActionBar() != null){
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setTitle(getResources().getString(R.string.title_speakers));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        arrayListLead = new ArrayList<>();
        arrayListLead.clear();

        if (getIntent().hasExtra("listaSpeakers")){
            arrayListLead = (ArrayList<Speaker>) getIntent().getSerializableExtra("listaSpeakers");
            indexSpeaker = getIntent().getIntExtra("indexSpeaker", 0);
            // The index defaults to 0. An empty list, or an index past the end, throws here.
            speaker = arrayListLead.get(indexSpeaker);
            auxSpeaker = arrayListLead.get(indexSpeaker);
        } else {
            // A copy, so the padding below leaves the fragment's static list as it is.
            arrayListLead = new ArrayList<>(MapSpeakers2Fragment.speakerArrayList);
            indexSpeaker = getIntent().getIntExtra("indexSpeaker", 0);
            speaker = arrayListLead.get(indexSpeaker);
            auxSpeaker = arrayListLead.get(indexSpeaker);
        }

        viewPagerDetail = (ViewPager)findViewById(R.id.viewPagerDetailSpeaker);
        tokenShared = PreferencesNorralix.getToken(this);

        // Pad the list with the last and first speakers at the ends so paging wraps around
        if (arrayListLead.size()>1){
            // Example: [A, B, C] with index 1 becomes [C, A, B, C, A]. get(1) is read after the
            // insert, so it is the original first entry, and index 2 still points at B. A single
            // speaker gets no padding.
            arrayListLead.add(0,arrayListLead.get(arrayListLead.size()-1));
            arrayListLead.add(arrayListLead.get(1));
            indexSpeaker++;
        }

        List<Fragment> fragments = new ArrayList<>();
        for (Speaker speaker : arrayListLead){
            // One fragment per padded entry, so pager positions match list indexes.
            fragments.add(ProfileSpeakerFragment.newInstance(speaker.getId()));
        }

        adapterViewPager = new MyPagerAdapter(getSupportFragmentManager(), fragments);
        viewPagerDetail.setAdapter(adapterViewPager);
        viewPagerDetail.setPageTransformer(true, new ZoomOutPageTransformer());
        viewPagerDetail.setCurrentItem(indexSpeaker);
        // Both start at the padded index of the speaker that was tapped.
        speakerPosition = currentPage = indexSpeaker;

        viewPagerDetail.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                // With [C, A, B, C, A] (size 5), landing on 0 jumps to 3, the real C, and landing
                // on 4 jumps to 1, the real A. setCurrentItem fires this listener again for that
                // real page, which then runs the else branch.
                if (currentPage == 0){
                    viewPagerDetail.setCurrentItem(arrayListLead.size()-2);
                } else if (currentPage == arrayListLead.size() -1){
                    viewPagerDetail.setCurrentItem(1);
                } else{
                    setTitle(arrayListLead.get(currentPage).getName());
                    speakerPosition = currentPage;

                    // Each real page selection passes the shown speaker's id to
                    // AccesPageAPI.addInteractionContent.
                    AccesPageAPI accesPageAPI = new AccesPageAPI(getApplicationContext(), 48);
                    accesPageAPI.addInteractionContent(arrayListLead.get(currentPage).getId());

                    Speaker speaker = arrayListLead.get(currentPage);
                    auxSpeaker = speaker;
                    // A networking setting of 2 hides chat for every speaker. Otherwise chat shows
                    // only when the speaker has a nonzero user id.
                    if (PreferencesNorralix.getNetworkingActivated(getApplicationContext()) == 2){
                        menu.findItem(R.id.item_chat_speaker).setVisible(false);
                    } else {
                        if (speaker.getUser() != 0){
                            menu.findItem(R.id.item_chat_speaker).setVisible(true);
                        } else {
                            menu.findItem(R.id.item_chat_speaker).setVisible(false);
                        }
                    }

                    // A favorite value of 0 shows the empty star; any other value shows the filled
                    // one.
                    if (speaker.getFavorite() == 0) menu.findItem(R.id.item_favorite_speaker).setIcon(getResources().getDrawable(R.drawable.ic_star_new_empty));
                    else menu.findItem(R.id.item_favorite_speaker).setIcon(getResources().getDrawable(R.drawable.ic_star_new));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // handle arrow click here
        int clickedId = item.getItemId();
        if (clickedId == android.R.id.home){
            finish();
            return true;

        } else if (clickedId == R.id.item_chat_speaker){

            // speakerPosition indexes the padded list, so it names the real speaker last selected.
            // The attendee is looked up in the local database by that speaker's user id.
            Attendee attendee = attendeeDAOImplem.selectAttendee(eventDatabase, arrayListLead.get(speakerPosition).getUser());
            // An attendee with networking 2 gets a toast and no chat.
            if (attendee.getNetworking() == 2){
                Toast.makeText(this, "Networking deactivated", Toast.LENGTH_SHORT).show();
                return true;
            } else {
                // An attendee id of 0 opens nothing, and the call falls through to the superclass
                // result.
                if (attendee.getId() != 0){
                    Intent intent = new Intent(getApplicationContext(), MessageActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("idUser", attendee.getId());
                    bundle.putString("name", attendee.getName(getApplicationContext()));
                    bundle.putString("urlImage", attendee.getImg(getApplicationContext()));
                    bundle.putSerializable("attendee", attendee);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    return true;
                }
            }

        }else if (clickedId == R.id.item_favorite_speaker){
            Log.e("esspifav", "onOptionsItemSelected: "+auxSpeaker.getFavorite() );
            // The request is chosen from auxSpeaker's current state. The icon changes only after
            // the server's reply is parsed.
            if (auxSpeaker.getFavorite() == 0){
                setFavorite();
            } else {
                unsetFavorite();
            }
        }


        // Reached by the favorite action and by a chat action whose attendee id is 0.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ProfileSpeakerFragment.interacted = false;
    }

    public static class MyPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        public MyPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
            super(fragmentManager);
            if (fragmentManager.getFragments() != null){
                fragmentManager.getFragments().clear();
            }
            // Keeps the caller's list; getItem returns these prebuilt fragments and never creates
            // new ones.
            this.fragments = fragments;
        }

        // Returns total number of pages
        @Override
        public int getCount() {
            return fragments.size();
        }

        // Returns the fragment to display for that page
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

    }

    public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
        private static final float MIN_SCALE = 0.75f;

        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();

            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0);

            } else if (position <= 0) { // [-1,0]
                // Use the default slide transition when moving to the left page
                view.setAlpha(1);
                // Resets translation and scale this page may still hold from being on the
                // right-hand side.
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
                // Example: at position 0.5 the page has alpha 0.5 and is shifted left by half its
                // width, so it stays in place. It is scaled to 0.75 + 0.25 × 0.5 = 0.875.
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_chat_speakers, menu);
        // Kept so that later page selections and favorite replies can update these items.
        this.menu = menu;

        // Padding has already shifted indexSpeaker, so this reads the first speaker shown from the
        // padded list. Here chat visibility depends only on the user id.
        Speaker speaker = arrayListLead.get(indexSpeaker);
        if (speaker.getUser()==0){
            menu.findItem(R.id.item_chat_speaker).setVisible(false);
        } else {
            menu.findItem(R.id.item_chat_speaker).setVisible(true);
        }

        if (speaker.getFavorite() == 0) menu.findItem(R.id.item_favorite_speaker).setIcon(getResources().getDrawable(R.drawable.ic_star_new_empty));
        else menu.findItem(R.id.item_favorite_speaker).setIcon(getResources().getDrawable(R.drawable.ic_star_new));

        return true;
    }

    private void setFavorite(){
        // Posts a form request, and the reply goes to parseSetFavorite. The error listener does
        // nothing, so a failed request changes neither the stored state nor the icon.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("asjdnakd", "onResponse: "+response );
                new parseSetFavorite().execute(response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Form fields: the action name, the current event id, the stored token and the
                // shown speaker's id.
                java.util.Map<String,String> params = new HashMap<String, String>();
                params.put("action","e_speaker_set_favorite");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token",PreferencesNorralix.getToken(getApplicationContext()));
                params.put("speaker",String.valueOf(auxSpeaker.getId()));
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    private void unsetFavorite(){
        // Mirrors setFavorite with the unset action, and the reply goes to parseUnsetFavorite.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                new parseUnsetFavorite().execute(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                java.util.Map<String,String> params = new HashMap<String, String>();
                params.put("action","e_speaker_unset_favorite");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token",PreferencesNorralix.getToken(getApplicationContext()));
                params.put("speaker",String.valueOf(auxSpeaker.getId()));
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * doInBackground parses the reply and writes the database off the main thread. onPostExecute
     * runs on the main thread, where the menu icon can be changed.
     */
    private class parseSetFavorite extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            try {
                // A JSONException is printed and swallowed here.
                parseJSONSetFavorite(strings[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            menu.findItem(R.id.item_favorite_speaker).setIcon(getResources().getDrawable(R.drawable.ic_star_new));
        }
    }

    private void parseJSONSetFavorite(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        // getInt and getString throw JSONException when a key is missing, so a reply needs both
        // error and error_name to reach the update. An error value of 0 counts as success.
        int error = jsonObject.getInt("error");
        jsonObject.getString("error_name");
        if (error==0) {
            // On success the favorite flag is set in the database, in the list entry on show and
            // in auxSpeaker.
            speakerDAOImplem.updateFavorite(eventDatabase, auxSpeaker.getId(), 1);
            // currentPage is the page on show (set when the screen opens and on each page
            // selected), as an index into the padded list.
            arrayListLead.get(currentPage).setFavorite(1);
            auxSpeaker.setFavorite(1);
        }
    }

    /**
     * Mirrors parseSetFavorite and shows the empty star when it finishes.
     */
    private class parseUnsetFavorite extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            try {
                parseJSONUnsetFavorite(strings[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            menu.findItem(R.id.item_favorite_speaker).setIcon(getResources().getDrawable(R.drawable.ic_star_new_empty));
        }
    }

    private void parseJSONUnsetFavorite(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        jsonObject.getString("error_name");
        if (error==0) {
            // Same steps as parseJSONSetFavorite with 0: clears the favorite in the database, in
            // the list entry on show and in auxSpeaker.
            speakerDAOImplem.updateFavorite(eventDatabase, auxSpeaker.getId(), 0);
            arrayListLead.get(currentPage).setFavorite(0);
            auxSpeaker.setFavorite(0);

        }
    }

}
