/*
 * Shows an event's sponsors grouped by category in a pull-to-refresh list, fetching them from the
 * events API and keeping a copy in the local database. getSponsors posts the request. A successful
 * reply goes to parseSponsors, which parses it off the UI thread, replaces the stored sponsors and
 * categories, briefly shows the parsed sponsors, and then starts load_sponsors to rebuild the
 * grouped lists from the database. The adapter holds sponsors and catSponsorArrayListAux itself,
 * so every refresh clears and refills those same list objects and then notifies it. A failed
 * request shows a toast when sponsors are already stored, or, when none are, a dialog that leaves
 * the screen.
 */
package com.norralix.innova2019;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.innova2019.adapter.SponsorCategory2Adapter;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.dao.CatSponsor2DAOImplem;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.dao.SponsorDAOImplem;
import com.norralix.innova2019.model.CatSponsor2;
import com.norralix.innova2019.model.Sponsor;
import com.norralix.innova2019.singleton.VolleySingleton;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapSponsors2Fragment extends Fragment {

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager lManager;
    /**
     * Only the categories holding at least one sponsor, in display order. The adapter reads this
     * list, so it is cleared and refilled in place, and only load_sponsors fills it.
     */
    private ArrayList<CatSponsor2> catSponsorArrayListAux;
    /**
     * Every category: the stored ones plus the fallback category at index 0 in load_sponsors.
     * parseSponsors briefly fills it with the parsed categories instead.
     */
    private ArrayList<CatSponsor2> catSponsorArrayList;
    /**
     * Sponsors flattened in category order. The adapter holds this same list object.
     */
    private ArrayList<Sponsor> sponsors;
    /**
     * Filled only by the parse in the background; the shared lists are refilled from them on the
     * UI thread.
     */
    private ArrayList<Sponsor> parsedSponsors;
    /**
     * parseSponsors points this at its own list before parsing, so parseJSONgetSponsors appends
     * categories to that task's list.
     */
    private ArrayList<CatSponsor2> parsedCatSponsors;
    private DAOFactory daoFactory;
    private SponsorDAOImplem sponsorDAOImplem;
    private CatSponsor2DAOImplem catSponsor2DAOImplem;
    private EventDatabase eventDatabase;
    private LinearLayout noSponsors;
    private SponsorCategory2Adapter sponsorCategory2Adapter;
    private SwipeRefreshLayout refreshLayout;
    private SpinKitView spinKitView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Opts into menu callbacks so that onPrepareOptionsMenu runs and removes every item,
        // leaving this screen without options.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View itemView = inflater.inflate(R.layout.fragment_map_sponsors2, container, false);
        recyclerView = (RecyclerView) itemView.findViewById(R.id.listMapSponsors2);
        noSponsors = (LinearLayout) itemView.findViewById(R.id.no_sponsors2);
        daoFactory = new DAOFactory();
        sponsorDAOImplem = daoFactory.createSponsorDAOImplem();
        catSponsor2DAOImplem = daoFactory.createCatSponsor2DAOImplem();

        // The empty-state view stays hidden until a load or a failed request shows that there are
        // no sponsors.
        noSponsors.setVisibility(View.GONE);

        eventDatabase = EventDatabase.getInstance(getActivity());

        catSponsorArrayListAux = new ArrayList<>();
        sponsors = new ArrayList<>();
        catSponsorArrayList = new ArrayList<>();

        spinKitView = (SpinKitView) itemView.findViewById(R.id.spin_kit_sponsor2);
        refreshLayout = (SwipeRefreshLayout) itemView.findViewById(R.id.swipeRefreshSponsors2);

        // Pull to refresh repeats the whole network fetch. The refresh spinner is stopped only in
        // parseSponsors.onPostExecute.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getSponsors();
            }
        });

        lManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(lManager);
        // The adapter keeps references to sponsors and catSponsorArrayListAux, which is why later
        // steps clear and refill them instead of assigning new lists. Both click callbacks do
        // nothing.
        sponsorCategory2Adapter = new SponsorCategory2Adapter(getActivity(), sponsors, catSponsorArrayListAux, new SponsorCategory2Adapter.OnItemClickListener() {
            @Override
            public void onItemClick(CatSponsor2 item) {}

            @Override
            public void onSponsorClick(Sponsor item) {

            }});
        recyclerView.setAdapter(sponsorCategory2Adapter);

        // Fetched here and again in onStart, so a first display sends two requests, each followed
        // by its own parse and reload.
        getSponsors();

        return itemView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs each time the fragment starts again, so returning to the screen refreshes from the
        // server.
        getSponsors();
    }

    /**
     * Parses an API reply off the UI thread, then publishes the result and triggers load_sponsors.
     */
    private class parseSponsors extends AsyncTask<String, String, String> {

        /**
         * Per-task lists. onPostExecute reads these rather than the shared fields, so it publishes
         * what this task parsed.
         */
        private ArrayList<Sponsor> parsed;
        private ArrayList<CatSponsor2> parsedCats;

        @Override
        protected String doInBackground(String... params) {
            try {
                parsed = new ArrayList<>();
                parsedCats = new ArrayList<>();
                // parseJSONgetSponsors writes into the fragment fields, so they are pointed at
                // this task's lists before it runs.
                parsedSponsors = parsed;
                parsedCatSponsors = parsedCats;
                parseJSONgetSponsors(params[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String res) {
            super.onPostExecute(res);
            // A reply can arrive after the fragment is detached. In that case no view is touched
            // and load_sponsors is not started.
            if (isAdded() && getActivity()!=null) {
                if (refreshLayout!=null)
                    refreshLayout.setRefreshing(false);

                sponsors.clear();
                sponsors.addAll(parsed);
                catSponsorArrayList.clear();
                catSponsorArrayList.addAll(parsedCats);
                sponsorCategory2Adapter.notifyDataSetChanged();
                Log.e("notisnotiss", "onActivityCreated: "+sponsors.size() );

                spinKitView.setVisibility(View.GONE);
                // For a reply whose error is not 0 the parsed list is empty, so the empty view
                // shows until load_sponsors rebuilds from the stored data.
                if (sponsors.size() == 0) {
                    noSponsors.setVisibility(View.VISIBLE);
                } else {
                    noSponsors.setVisibility(View.GONE);
                }

                // catSponsorArrayListAux is filled only by load_sponsors, so this rebuild from the
                // just-rewritten database is what refreshes the adapter's categories after a
                // fetch.
                new load_sponsors().execute();

            }
        }
    }

    /**
     * Reads stored sponsors in the background, then on the UI thread groups them under the stored
     * categories and fills the adapter's lists.
     */
    private class load_sponsors extends AsyncTask<String, String, ArrayList<Sponsor>> {

        @Override
        protected ArrayList<Sponsor> doInBackground(String... params) {
            return sponsorDAOImplem.select(eventDatabase);
        }

        @Override
        protected void onPostExecute(final ArrayList<Sponsor> sponsorsRes) {
            super.onPostExecute(sponsorsRes);

            sponsors.clear();
            catSponsorArrayListAux.clear();
            catSponsorArrayList.clear();

            // The category query runs here on the UI thread, not in doInBackground.
            catSponsorArrayList.addAll(catSponsor2DAOImplem.select(eventDatabase));

            // Fallback category for sponsors whose category is not found
            CatSponsor2 catSp = new CatSponsor2();
            catSp.setId(0);
            catSp.setName("Empty Cat");
            // The fallback sits at index 0 so the not-found branch below can reach it with get(0).
            // Because its id is 0, a sponsor whose category is 0 matches it directly.
            catSponsorArrayList.add(0, catSp);

            for (Sponsor sponsor : sponsorsRes) {
                Log.e("helo3434u", "onPostExecute: "+sponsor.getName() );
                boolean found = false;
                // A sponsor is added to every category whose id equals its category, and found
                // only records whether any matched. Example: with stored categories 3 and 7, a
                // sponsor of category 7 goes into 7, while one of category 9 goes into the
                // fallback.
                for (CatSponsor2 catSponsor : catSponsorArrayList) {
                    if (sponsor.getCategory() == catSponsor.getId()) {
                        catSponsor.getSponsors().add(sponsor);
                        found = true;
                    }
                }
                if (!found)
                    catSponsorArrayList.get(0).getSponsors().add(sponsor);
            }

            Log.e("logemessakekomess222", "onResponse: "+sponsors.size());
            Log.e("logemessakekomess333", "onResponse: "+catSponsorArrayList.size());

            // Categories with no sponsors are left out of the adapter's category list. sponsors is
            // rebuilt in category order, so a sponsor matched by two categories appears twice.
            for (CatSponsor2 catSponsor : catSponsorArrayList) {
                if (catSponsor.getSponsors().size() > 0)
                    catSponsorArrayListAux.add(catSponsor);

                for (Sponsor sponsor : catSponsor.getSponsors()) {
                    sponsors.add(sponsor);
                }
            }

            // This empty state reflects the stored data, so it can override what parseSponsors
            // showed.
            if (sponsors.size() == 0) {
                noSponsors.setVisibility(View.VISIBLE);
            } else {
                noSponsors.setVisibility(View.GONE);
            }

            sponsorCategory2Adapter.notifyDataSetChanged();
        }
    }


    /**
     * Posts the sponsor request. Volley delivers both callbacks on the main thread, so they may
     * touch views directly.
     */
    private void getSponsors() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("logemessakekomess", "onResponse: "+response);
                        new parseSponsors().execute(response);
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The error can arrive after the fragment is gone, so views and context
                        // are used only while it is attached.
                        if (getActivity() != null && isAdded()) {
                            spinKitView.setVisibility(View.GONE);

                            // This database query runs on the UI thread. With no stored sponsors
                            // there is nothing to show, so the dialog sends the user away from the
                            // screen.
                            if (sponsorDAOImplem.select(eventDatabase).size() == 0) {
                                noSponsors.setVisibility(View.VISIBLE);

                                AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
                                alert.setTitle(getString(R.string.no_internet_popup_title))
                                        .setMessage(getString(R.string.no_internet_popup_text))
                                        .setCancelable(false)
                                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            // Chooses the screen to go to: home when the home
                                            // preference is 1, otherwise explore or meetmap
                                            // depending on MapNorralixActivity.listMeetmap.
                                            public void onClick(DialogInterface dialog, int id) {

                                                Fragment fragment;

                                                if (PreferencesNorralix.getHomeActivated(getContext()) == 1) {
                                                    fragment = new MapHomeFragment();
                                                } else {
                                                    if (MapNorralixActivity.listMeetmap == true) {
                                                        fragment = new MapExploreFragment();
                                                    } else {
                                                        fragment = new MeetmapFragment();
                                                    }
                                                }

                                                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                                                transaction.replace(R.id.content_map, fragment);
                                                // The back stack entry lets Back return to this
                                                // fragment, which then fetches again as it is shown.
                                                transaction.addToBackStack(null);
                                                transaction.commit();
                                            }
                                        }).show();
                            } else {
                                // Stored sponsors exist, so only a toast is shown. The list is not
                                // reloaded here and keeps whatever it already showed.
                                noSponsors.setVisibility(View.GONE);
                                Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "sponsor_get_all");
                params.put("token", PreferencesNorralix.getToken(getContext()));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                params.put("os", "android");

                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Fills parsedSponsors and parsedCatSponsors and rewrites the stored data. It must run after
     * parseSponsors has set those fields, and it throws JSONException on any missing required key.
     */
    private void parseJSONgetSponsors(String data) throws JSONException {
        JSONObject jsonObject = new JSONObject(data);

        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");
        // Checked only for presence: getInt throws if total is absent or not a number, and the
        // value is discarded.
        jsonObject.getInt("total");
        Log.e("logemessakekoatt", "parseJSONgetAttendeesChats: "+error+" "+error_name);
        // Any other error code leaves both lists empty and the database untouched.
        if (error == 0) {

            JSONArray arraySponsor = jsonObject.getJSONArray("results");
            JSONArray arrayCatSponsor = jsonObject.getJSONArray("categories");

            Log.e("logemessakekomess444", "parseJSONgetSponsors: "+arraySponsor.length());
            for (int i = 0; i < arraySponsor.length(); i++) {

                JSONObject item = arraySponsor.getJSONObject(i);

                int id = item.getInt("id");
                String name = item.getString("name");
                String web = item.getString("web");
                String mail = item.getString("mail");
                String phone = item.getString("phone");
                String linkedin = item.getString("linkedin");
                String twitter = item.getString("twitter");
                String instagram = item.getString("instagram");
                String facebook = item.getString("facebook");
                String youtube = item.getString("youtube");
                String logo = item.getString("logo");
                int hidden = item.getInt("hidden");
                int category = item.getInt("category");
                int favorite = item.getInt("favorite");

                Sponsor sponsor = new Sponsor();
                sponsor.setId(id);
                sponsor.setName(name);
                sponsor.setWeb(web);
                sponsor.setMail(mail);
                sponsor.setPhone(phone);
                sponsor.setLinkedin(linkedin);
                sponsor.setTwitter(twitter);
                sponsor.setInstagram(instagram);
                sponsor.setFacebook(facebook);
                sponsor.setYoutube(youtube);
                sponsor.setHidden(hidden);
                sponsor.setCategory(category);
                sponsor.setLogo(logo);
                // Sort is the 1-based position in results, so the third item gets 3.
                sponsor.setSort(i+1);
                sponsor.setFavorite(favorite);

                // content is optional, but when present it must hold an en object with desc, or
                // parsing stops here.
                JSONObject content = item.optJSONObject("content");
                if (content != null) {
                    JSONObject content_en = content.getJSONObject("en");
                    sponsor.setDescription(content_en.getString("desc"));
                }

                parsedSponsors.add(sponsor);
            }

            // Stored sponsors are replaced only after every item in results has parsed, so a
            // failure inside the loop leaves the old rows in place.
            sponsorDAOImplem.delete(eventDatabase);
            for (Sponsor sponsor : parsedSponsors) {
                sponsorDAOImplem.insert(sponsor, eventDatabase);
            }

            // Categories are stored one by one as they are parsed, with no delete beforehand. A
            // failure here leaves the sponsors already replaced and the earlier categories stored.
            for (int i = 0; i < arrayCatSponsor.length(); i++) {

                JSONObject item = arrayCatSponsor.getJSONObject(i);

                int id = item.getInt("id");
                String name = item.getString("name");
                String color = item.getString("color");
                int columns = item.getInt("columns");

                CatSponsor2 catSponsor = new CatSponsor2();

                catSponsor.setId(id);
                catSponsor.setName(name);
                catSponsor.setColumns(columns);
                catSponsor.setColor(color);
                // Order is the 1-based position in categories.
                catSponsor.setOrder(i+1);

                parsedCatSponsors.add(catSponsor);
                catSponsor2DAOImplem.insert(catSponsor, eventDatabase);
            }
        }
    }

}
