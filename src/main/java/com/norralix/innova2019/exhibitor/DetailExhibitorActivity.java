/*
 * Shows a swipeable pager of exhibitor profiles, starting from the exhibitor the caller picked,
 * and lets the user contact or favorite the one in front. The caller passes the whole exhibitor
 * list and a start index; each entry gets a profile fragment in list order, and auxExhibitor
 * follows the page in front through onPageSelected. The action bar menu, kept once
 * onCreateOptionsMenu runs, shows or hides the contact item and sets the star for that exhibitor.
 * Favoriting posts to the server through Volley; an AsyncTask then parses the reply on the main
 * thread, updates the local database and the exhibitor entry, and redraws the star.
 */
package com.norralix.innova2019.exhibitor;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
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
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.norralix.innova2019.MessageActivity;
import com.norralix.innova2019.ProfileExhibitorFragment;
import com.norralix.innova2019.R;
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

import org.json.JSONException;
import org.json.JSONObject;

public class DetailExhibitorActivity extends AppCompatActivity {

    /**
     * Endpoint shared by both favorite requests; the action parameter in the POST body picks set
     * or unset.
     */
    public static final String REGISTER_URL = "https://events.example/api/index.php";

    /**
     * Null until onCreateOptionsMenu runs; onPageSelected and showFavoriteStar both dereference
     * it.
     */
    private Menu menu;

    private BottomSheetDialog mBottomSheetDialog;

    private FragmentPagerAdapter adapterViewPager;

    private ExhibitorDAOImplem exhibitorDAOImplem;
    private AttendeeDAOImplem attendeeDAOImplem;
    private CatExhibitorDAOImplem catExhibitorDAOImplem;

    /**
     * Static and public so other classes can reach the pager; it is reassigned on every onCreate.
     */
    public static ViewPager viewPagerDetail;

    /**
     * Exhibitor of the page in front, read by the contact sheet and the favorite toggle; swiping
     * swaps it in onPageSelected.
     */
    private Exhibitor auxExhibitor;
    private String fCategory;

    /**
     * Static index of the page in front, set here on creation and in onPageSelected, so a second
     * instance of this activity overwrites it.
     */
    public static int currentPage;
    private int indexExhibitor;

    /**
     * Static so other classes can read the list this pager shows; its entries are the same objects
     * the favorite code mutates, so a changed flag is seen when swiping back.
     */
    public static ArrayList<Exhibitor> exhibitorArrayList;

    private EventDatabase eventDatabase;
    private String tokenShared;

    private DAOFactory daoFactory;
    private List<Fragment> detailContactFragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_exhibitor);
        eventDatabase = EventDatabase.getInstance(this);
        daoFactory = new DAOFactory();
        exhibitorDAOImplem = daoFactory.createExhibitorDAOImplem();
        // This empty list is replaced below by the one from the intent.
        exhibitorArrayList = new ArrayList<>();

        tokenShared = PreferencesNorralix.getToken(this);

        // Defaults to 0 when the extra is missing, which then opens the first exhibitor.
        indexExhibitor = getIntent().getIntExtra("indexExhibitor", 0);

        Log.e("indexisispoik", "onCreate: " + indexExhibitor);
        if (getSupportActionBar() != null) {
            // The action bar takes the stored event color and shows only the up arrow, with no
            // title.
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("");
        }

        viewPagerDetail = findViewById(R.id.viewPagerDetailExhibitor);

        // The caller must supply a non-null list under listaExhibitors and a start index inside
        // it, or the get below throws.
        exhibitorArrayList = (ArrayList<Exhibitor>) getIntent().getSerializableExtra("listaExhibitors");
        indexExhibitor = getIntent().getIntExtra("indexExhibitor", 0);
        auxExhibitor = exhibitorArrayList.get(indexExhibitor);

        detailContactFragments = new ArrayList<>();
        // One fragment per exhibitor in list order, so page i always shows exhibitorArrayList
        // entry i, which onPageSelected relies on.
        for (Exhibitor exhibitor : exhibitorArrayList) {
            detailContactFragments.add(ProfileExhibitorFragment.newInstance(exhibitor.getId()));
        }

        adapterViewPager = new MyPagerAdapter(getSupportFragmentManager(), detailContactFragments);
        viewPagerDetail.setAdapter(adapterViewPager);
        // Passing true draws pages in reverse order, so the page on the left stays on top while
        // the right one shrinks behind it.
        viewPagerDetail.setPageTransformer(true, new ZoomOutPageTransformer());

        // The listener is added only after this, so no onPageSelected fires for the start page;
        // currentPage is therefore set by hand.
        viewPagerDetail.setCurrentItem(indexExhibitor);
        currentPage = indexExhibitor;

        viewPagerDetail.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                currentPage = i;
                // Every page, including the first and last, is a real exhibitor. menu is set in
                // onCreateOptionsMenu; this expects that to have run before the first swipe.
                Exhibitor exhibitor = exhibitorArrayList.get(currentPage);
                auxExhibitor = exhibitor;

                // The contact item is hidden only when there is no phone, no mail and no user id;
                // the same test runs in onCreateOptionsMenu.
                if (auxExhibitor.getPhone().equals("") && auxExhibitor.getMail().equals("") && auxExhibitor.getUser() == 0) {
                    menu.findItem(R.id.item_contact_exhibitor).setVisible(false);
                } else {
                    menu.findItem(R.id.item_contact_exhibitor).setVisible(true);
                }

                // The star reflects the stored flag of the new exhibitor: 0 gives the empty star,
                // any other value the filled one.
                if (exhibitor.getFavorite() == 0) {
                    menu.findItem(R.id.item_favorite_exhibitor).setIcon(getResources().getDrawable(R.drawable.ic_star_new_empty));
                } else
                    menu.findItem(R.id.item_favorite_exhibitor).setIcon(getResources().getDrawable(R.drawable.ic_star_new));

            }

            @Override
            public void onPageScrollStateChanged(int i) {


            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow closes the activity rather than navigating to a parent.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        if (item.getItemId() == R.id.item_contact_exhibitor) {

            // A new sheet is built on each tap; rows with nothing to offer are hidden and the rest
            // get click handlers.
            mBottomSheetDialog = new BottomSheetDialog(this);

            View sheetView = getLayoutInflater().inflate(R.layout.bottom_sheet_layout, null);
            mBottomSheetDialog.setContentView(sheetView);
            mBottomSheetDialog.show();

            LinearLayout bottom_sheet_phone = sheetView.findViewById(R.id.bottom_sheet_phone);
            LinearLayout bottom_sheet_mail = sheetView.findViewById(R.id.bottom_sheet_mail);
            LinearLayout bottom_sheet_message = sheetView.findViewById(R.id.bottom_sheet_message);

            if (auxExhibitor.getPhone().equals("")) {
                bottom_sheet_phone.setVisibility(LinearLayout.GONE);
            } else {
                bottom_sheet_phone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ACTION_DIAL opens the dialer with the number filled in; no call is
                        // placed and no call permission is needed. auxExhibitor is read at click
                        // time.
                        Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + auxExhibitor.getPhone()));
                        startActivity(callIntent);

                    }
                });
            }

            if (auxExhibitor.getMail().equals("")) {
                bottom_sheet_mail.setVisibility(LinearLayout.GONE);
            } else {
                bottom_sheet_mail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            String[] recipients = {auxExhibitor.getMail()};
                            // A mailto address plus the same address in EXTRA_EMAIL, shown through
                            // a chooser; any exception while starting it shows a short Error toast
                            // instead.
                            Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                    "mailto", auxExhibitor.getMail(), null));

                            sendIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
                            startActivity(Intent.createChooser(sendIntent, "Send email..."));
                        } catch (Exception ex) {
                            Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                });
            }

            // The message row needs a linked user id; 0 means none.
            if (auxExhibitor.getUser() == 0) {
                bottom_sheet_message.setVisibility(LinearLayout.GONE);
            } else {

                attendeeDAOImplem = daoFactory.createAttendeeDAO();

                bottom_sheet_message.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Looks the user up in the local attendee table; an id of 0 is taken as
                        // not found, and the tap then does nothing.
                        Attendee attendee = attendeeDAOImplem.selectAttendee(eventDatabase, auxExhibitor.getUser());
                        if (attendee.getId() != 0) {
                            Intent intent = new Intent(getApplicationContext(), MessageActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("idUser", attendee.getId());
                            bundle.putString("name", attendee.getName(getApplicationContext()));
                            bundle.putString("urlImage", attendee.getImg(getApplicationContext()));
                            bundle.putSerializable("attendee", attendee);
                            // The detail extra marks this screen as the sender of the intent.
                            bundle.putString("detail", "detailActivity");
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }

                    }
                });
            }
        } else if (item.getItemId() == R.id.item_favorite_exhibitor) {

            // 0 means not a favorite, so the tap sends a set request; any other value sends an
            // unset.
            if (auxExhibitor.getFavorite() == 0) {
                setFavorite();
            } else {
                unsetFavorite();
            }
        }
        // Every item, handled or not, still reaches super.
        return super.onOptionsItemSelected(item);
    }

    private void setFavorite() {

        // The star icon and the stored flag only change after the server answers; a network error
        // is silently ignored and nothing changes. The exhibitor is the one shown at the tap.
        final Exhibitor exhibitor = auxExhibitor;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {

                        Log.e("asjdnakd", "onResponse: "  + s );

                        // The raw response goes to an AsyncTask, bound to the exhibitor captured
                        // above, whose onPostExecute parses it.
                        new parseSetFavorite(exhibitor).execute(s);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {

                // POST body: the action name, the current event id and the auth token from
                // preferences, and the exhibitor id.
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "exhibitor_set_favorite");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("exhibitor", String.valueOf(exhibitor.getId()));

                return params;
            }

        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    private void unsetFavorite() {
        // Captured before the request, so a swipe while waiting does not redirect the update to
        // another exhibitor.
        final Exhibitor exhibitor = auxExhibitor;

        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // Same flow as setFavorite, with the unset parser.
                        new parseUnsetFavorite(exhibitor).execute(s);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "exhibitor_unset_favorite");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("exhibitor", String.valueOf(exhibitor.getId()));

                return params;
            }

        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Fades and shrinks the page sliding in from the right, while the left page slides normally.
     * Example at position 0.5: alpha 0.5, translationX -0.5 × width keeps the page in place, and
     * scale is 0.75 + 0.25 × 0.5 = 0.875.
     */
    public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
        private static final float MIN_SCALE = 0.75f;

        @Override
        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();

            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0);
            } else if (position <= 0) { // [-1,0]
                // Use the default slide transition when moving to the left page
                view.setAlpha(1);
                // Values are reset because a view may still carry the scale and fade of an earlier
                // transform.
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
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);
            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0);
            }
        }



    }

    /**
     * Returns prebuilt fragments by position instead of creating them in getItem; getCount is the
     * list size.
     */
    public static class MyPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        public MyPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            if (fm.getFragments() != null) {
                fm.getFragments().clear();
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

    @Override
    public void onBackPressed() {
        // finish is called before super, which would also close the activity.
        finish();
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Stores the menu for the later star and contact updates; the icon and contact visibility
        // start from the exhibitor at the start index.
        getMenuInflater().inflate(R.menu.menu_exhibitors, menu);
        this.menu = menu;
        Exhibitor exhibitor = exhibitorArrayList.get(indexExhibitor);
        if (exhibitor.getFavorite() == 0) {
            menu.findItem(R.id.item_favorite_exhibitor).setIcon(getResources().getDrawable(R.drawable.ic_star_new_empty));
        } else {
            menu.findItem(R.id.item_favorite_exhibitor).setIcon(getResources().getDrawable(R.drawable.ic_star_new));
        }

        if (exhibitor.getPhone().equals("") && exhibitor.getMail().equals("") && exhibitor.getUser() == 0) {
            menu.findItem(R.id.item_contact_exhibitor).setVisible(false);
        } else {
            menu.findItem(R.id.item_contact_exhibitor).setVisible(true);
        }
        return true;
    }

    /**
     * JSON parsing, the database update and the icon change run on the main thread once the
     * response arrives.
     */
    private class parseUnsetFavorite extends AsyncTask<String, String, String> {
        private final Exhibitor exhibitor;

        parseUnsetFavorite(Exhibitor exhibitor) {
            this.exhibitor = exhibitor;
        }

        @Override
        protected String doInBackground(String... strings) {
            // Passes the response through unchanged; all the real work is in onPostExecute.
            return strings[0];
        }

        @Override
        protected void onPostExecute(String doc) {
            super.onPostExecute(doc);
            try {
                // A malformed reply is only logged; the star is still redrawn from the unchanged
                // flag.
                parseJSONUnsetFavorite(doc, exhibitor);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            showFavoriteStar();
        }
    }

    private class parseSetFavorite extends AsyncTask<String, String, String> {
        private final Exhibitor exhibitor;

        parseSetFavorite(Exhibitor exhibitor) {
            this.exhibitor = exhibitor;
        }

        @Override
        protected String doInBackground(String... strings) {
            return strings[0];
        }

        @Override
        protected void onPostExecute(String doc) {
            super.onPostExecute(doc);
            try {
                // Same as the unset task, but calls the set parser.
                parseJSONSetFavorite(doc, exhibitor);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            showFavoriteStar();
        }
    }

    // The star follows the stored flag of the exhibitor in front, which only changes when the server
    // reports success.
    private void showFavoriteStar() {
        // Uses auxExhibitor, so if the user swiped during the request the star shows the page now
        // in front rather than the updated one.
        if (auxExhibitor.getFavorite() == 0) {
            menu.findItem(R.id.item_favorite_exhibitor).setIcon(getResources().getDrawable(R.drawable.ic_star_new_empty));
        } else {
            menu.findItem(R.id.item_favorite_exhibitor).setIcon(getResources().getDrawable(R.drawable.ic_star_new));
        }
    }

    private void parseJSONSetFavorite(String doc, Exhibitor exhibitor) throws JSONException {
        JSONObject jsonObject = new JSONObject(doc);

        // getInt and getString throw JSONException when a key is missing, so a reply without
        // error_name counts as a failure even with error 0.
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        // Only error 0 counts as success; the database and the list entry of the exhibitor the
        // request was sent for are updated so they agree.
        if (error == 0) {

            exhibitorDAOImplem.updateFavorite(eventDatabase,exhibitor.getId(),1);
            exhibitor.setFavorite(1);

        }
    }

    private void parseJSONUnsetFavorite(String doc, Exhibitor exhibitor) throws JSONException {
        JSONObject jsonObject = new JSONObject(doc);

        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        // On success the local row and the list entry get flag 0, matching the unset on the
        // server.
        if (error == 0) {
            exhibitorDAOImplem.updateFavorite(eventDatabase,exhibitor.getId(),0);

            exhibitor.setFavorite(0);
        }
    }
}
