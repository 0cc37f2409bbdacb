/*
 * Shows the event's exhibitors in a two-column grid, fetched from the server and mirrored into the
 * local database. A Volley POST returns JSON, which the parseExhibitors task decodes in the
 * background, replacing the database rows and filling parsedExhibitors. Its onPostExecute then
 * copies that list into exhibitors, the list the adapter displays. On a network error the fragment
 * keeps its current list if the database has rows, or leaves the screen when it is empty. The
 * filter activity returns a category and a sort order, which narrow and reorder exhibitors in
 * place, with auxArrayList as the unfiltered snapshot; returning from the detail screen reloads
 * the list from the database.
 */
package com.norralix.innova2019.exhibitor;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.innova2019.MapExploreFragment;
import com.norralix.innova2019.MapHomeFragment;
import com.norralix.innova2019.MapNorralixActivity;
import com.norralix.innova2019.MeetmapFragment;
import com.norralix.innova2019.R;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.model.Sort.SortAlphabeticalExhibitors;
import com.norralix.innova2019.model.Sort.SortStandExhibitors;
import com.norralix.innova2019.singleton.VolleySingleton;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapExhibitorFragment extends Fragment {

    private DAOFactory daoFactory;
    private ExhibitorDAOImplem exhibitorDAOImplem;
    /**
     * Both DAOs are created from the factory in onCreateView and share eventDatabase as their
     * store.
     */
    private CatExhibitorDAOImplem catExhibitor2DAOImplem;

    private EventDatabase eventDatabase;

    private RecyclerView recyclerView;
    private ExhibitorAdapter exhibitorAdapter;
    private RecyclerView.LayoutManager lManager;
    /**
     * Backing list handed to exhibitorAdapter; after onCreateView it is only changed in place with
     * clear and addAll, never reassigned, so notifyDataSetChanged is enough to refresh the grid.
     */
    private ArrayList<Exhibitor> exhibitors;
    private ArrayList<CatExhibitor> catExhibitorArrayList;
    private SpinKitView spinKitView;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout noExhibitors, linearLayoutFilter;
    /**
     * Position of the tapped exhibitor within exhibitors, sent to the detail screen with the list.
     */
    private int indexExhibitor;
    private Menu myMenu;

    private RecyclerView.LayoutManager lManagerFilter;
    private RecyclerView recyclerSub;
    private CategoriaExhibitorFilterAdapter categoriaExhibitorFilterAdapter;
    /**
     * Unfiltered copy taken when a category filter is first applied; later filters and the close
     * button work from it rather than from the already narrowed list.
     */
    private ArrayList<Exhibitor> auxArrayList;
    /**
     * Filled by parseExhibitors off the main thread, then copied into exhibitors on the main thread.
     */
    private final ArrayList<Exhibitor> parsedExhibitors = new ArrayList<>();

    private ImageButton imageButton;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Without this flag the options-menu callbacks below are never called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Removes items added by the host or other fragments before inflating, so only this menu
        // shows, and of its entries only the filter one stays visible.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.map_agenda, menu);

        // Kept so onActivityResult can reach the filter item later.
        myMenu = menu;

        myMenu.findItem(R.id.menu_agenda_all).setVisible(false);
        myMenu.findItem(R.id.menu_agenda_my).setVisible(false);
        myMenu.findItem(R.id.menu_agenda_filter).setVisible(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_agenda_filter) {
            Intent i = new Intent(getActivity(), FilterExhibitorActivity.class);
            // Request code 4 marks the filter result in onActivityResult; the call still falls
            // through to the superclass.
            startActivityForResult(i, 4);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_map_exhibitor, container, false);

        linearLayoutFilter = (LinearLayout) rootView.findViewById(R.id.layoutFilterExhibitor);
        imageButton = (ImageButton) rootView.findViewById(R.id.hideFilterExhibitor);

        // The filter bar starts hidden; it is shown only in onActivityResult once a category is
        // picked.
        linearLayoutFilter.setVisibility(View.GONE);

        recyclerSub = (RecyclerView) rootView.findViewById(R.id.listFilterExhibitor);
        recyclerSub.setLayoutManager(new GridLayoutManager(getContext(), 2));

        recyclerView = (RecyclerView) rootView.findViewById(R.id.listMapExhibitors);
        noExhibitors = (LinearLayout) rootView.findViewById(R.id.no_exhibitors);

        daoFactory = new DAOFactory();
        exhibitorDAOImplem = daoFactory.createExhibitorDAOImplem();
        catExhibitor2DAOImplem = daoFactory.createCatExhibitorDAOImplem();
        eventDatabase = EventDatabase.getInstance(getActivity());

        // Undoes the category filter by restoring the snapshot and resetting the filter activity's
        // static selection to 0, the id onActivityResult treats as no category. The filter adapter
        // exists here because the bar, and so this button, only becomes visible after
        // onActivityResult has created it.
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linearLayoutFilter.setVisibility(View.GONE);
                exhibitors.clear();
                exhibitors.addAll(auxArrayList);
                FilterExhibitorActivity.idCatSelected = 0;
                categoriaExhibitorFilterAdapter.notifyDataSetChanged();
                exhibitorAdapter.notifyDataSetChanged();
            }
        });

        // Created before the adapter below, which receives this same instance.
        exhibitors = new ArrayList<>();
        catExhibitorArrayList = new ArrayList<>();
        auxArrayList = new ArrayList<>();
        spinKitView = (SpinKitView) rootView.findViewById(R.id.spin_kit_exhibitors);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshExhibitor);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Runs the full network fetch again; the refresh spinner is stopped in
                // parseExhibitors.onPostExecute.
                getExhibitors();
            }
        });

        lManager = new LinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));

        exhibitorAdapter = new ExhibitorAdapter(getContext(), exhibitors, new ExhibitorAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Exhibitor exhibitor) {
                // Finds the tapped exhibitor by id rather than by adapter position; if no id
                // matches, indexExhibitor keeps its previous value.
                int idClick = exhibitor.getId();
                for (int i = 0; i < exhibitors.size(); i++) {
                    if (exhibitors.get(i).getId() == idClick) {
                        indexExhibitor = i;
                        break;
                    }
                }

                Intent intent = new Intent(getActivity(), DetailExhibitorActivity.class);

                Bundle bundle = new Bundle();

                // Sends the whole current list, filtered and sorted as shown, plus the index, so
                // the detail screen starts at the tapped entry. Request code 5 makes
                // onActivityResult reload from the database on return.
                intent.putExtra("listaExhibitors", exhibitors);
                intent.putExtra("indexExhibitor", indexExhibitor);
                intent.putExtras(bundle);
                startActivityForResult(intent, 5);
            }

        });

        recyclerView.setAdapter(exhibitorAdapter);

        getExhibitors();

        return rootView;
    }

    /**
     * Posts form parameters through the shared Volley queue. Volley calls both listeners on the
     * main thread, so the success listener hands the body to a background task for parsing and
     * database writes.
     */
    private void getExhibitors() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("logemessakekomess", "onResponse: " + response);
                // A new task per response, since an AsyncTask instance can run only once.
                new parseExhibitors().execute(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Skips all view work if the fragment was detached while the request was in
                // flight.
                if (getActivity() != null && isAdded()) {
                    spinKitView.setVisibility(View.GONE);
                    // With no stored exhibitors nothing can be shown offline, so a non-cancelable
                    // dialog offers the only way out, replacing this fragment. With stored rows
                    // only a toast is shown and the grid keeps what it holds.
                    if (exhibitorDAOImplem.select(eventDatabase).size() == 0) {
                        noExhibitors.setVisibility(View.VISIBLE);
                        AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                                .setTitle(getString(R.string.no_internet_popup_title))
                                .setMessage(getString(R.string.no_internet_popup_text))
                                .setCancelable(false)
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Fragment fragment = null;

                                        // Picks the replacement screen: the home fragment when the
                                        // stored home flag is 1, otherwise one of two map
                                        // fragments chosen by the host activity's static
                                        // listMeetmap flag.
                                        if (PreferencesNorralix.getHomeActivated(getContext()) == 1) {
                                            fragment = new MapHomeFragment();
                                        } else if (MapNorralixActivity.listMeetmap) {
                                            fragment = new MapExploreFragment();
                                        } else {
                                            fragment = new MeetmapFragment();
                                        }
                                        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                                        fragmentTransaction.replace(R.id.content_map, fragment);
                                        // Added to the back stack so Back returns to this
                                        // fragment.
                                        fragmentTransaction.addToBackStack(null);
                                        fragmentTransaction.commit();
                                    }
                                })
                                .show();
                    } else {
                        noExhibitors.setVisibility(View.GONE);
                        Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    }
                }


            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "exhibitor_get_all");
                // Token and event id are read from stored preferences each time the request body
                // is built.
                params.put("token", PreferencesNorralix.getToken(getContext()));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                params.put("os", "android");
                return params;
            }

        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * The database is wiped before parsing, so a response that throws JSONException leaves both
     * tables and parsedExhibitors empty, or filled only up to the entry that failed.
     */
    private class parseExhibitors extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            try {

                //Deleting exhibitors
                exhibitorDAOImplem.delete(eventDatabase);
                catExhibitor2DAOImplem.delete(eventDatabase);
                // Parsed rows go to a separate list; onPostExecute copies them into the adapter's
                // list on the main thread.
                parsedExhibitors.clear();
                // Cleared each run so categories from earlier fetches do not pile up.
                catExhibitorArrayList.clear();

                parseJSONgetExhibitors(params[0]);


            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The copy happens on the main thread before the isAdded check, so the list is
            // refreshed even when the fragment is no longer attached.
            exhibitors.clear();
            exhibitors.addAll(parsedExhibitors);
            if (isAdded() && getActivity() != null) {
                if (refreshLayout != null)
                    refreshLayout.setRefreshing(false);
                exhibitorAdapter.notifyDataSetChanged();
                Log.e("notisnotiss", "onActivityCreated: " + exhibitors.size());
                spinKitView.setVisibility(View.GONE);

                Log.e("exhibitorsi3", "onPostExecute: " + exhibitors.size());
                if (exhibitors.size() == 0) {
                    Log.e("exhibitorsi34", "onPostExecute: " + exhibitors.size());
                    noExhibitors.setVisibility(View.VISIBLE);
                } else {
                    noExhibitors.setVisibility(View.GONE);
                }
                // Hiding the bar also marks the filter as inactive, so the next filter takes a
                // fresh snapshot of this new list into auxArrayList.
                linearLayoutFilter.setVisibility(View.GONE);
            }
            Log.e("exhibitorsi345", "onPostExecute: " + noExhibitors.getVisibility());
        }

    }

    /**
     * Reads integer error and string error_name; only error 0 goes on to the results and
     * categories arrays, and a missing required key throws, ending the parse at that point. Each
     * exhibitor is added to parsedExhibitors and inserted into the database, with sort set to its
     * 1-based position in the response, so the third entry gets 3.
     */
    private void parseJSONgetExhibitors(String jsonString) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonString);

        int error = jsonObject.getInt("error");
        String errorName = jsonObject.getString("error_name");
        Log.e("logemessakekoatt", "parseJSONgetAttendeesChats: " + error + " " + errorName);
        if (error == 0) {

                JSONArray jsonArrayExhibitor = jsonObject.getJSONArray("results");
                JSONArray jsonArrayCategories = jsonObject.getJSONArray("categories");

                for (int i = 0; i < jsonArrayExhibitor.length(); i++) {

                    JSONObject js2 = jsonArrayExhibitor.getJSONObject(i);
                    int id = js2.getInt("id");
                    int user = js2.getInt("user");
                    String name = js2.getString("name");
                    String web = js2.getString("web");
                    String mail = js2.getString("mail");
                    String phone = js2.getString("phone");
                    String linkedin = js2.getString("linkedin");
                    String twitter = js2.getString("twitter");
                    String instagram = js2.getString("instagram");
                    String facebook = js2.getString("facebook");
                    String logo = js2.getString("logo");
                    int hidden = js2.getInt("hidden");
                    String categories = js2.getString("categories");
                    int isFavorite = js2.getInt("favorite");
                    String stand = js2.getString("stand");

                    Exhibitor exhibitor = new Exhibitor();

                    exhibitor.setId(id);
                    exhibitor.setName(name);
                    exhibitor.setWeb(web);
                    exhibitor.setMail(mail);
                    exhibitor.setPhone(phone);
                    exhibitor.setLinkedin(linkedin);
                    exhibitor.setTwitter(twitter);
                    exhibitor.setInstagram(instagram);
                    exhibitor.setFacebook(facebook);
                    exhibitor.setHidden(hidden);
                    exhibitor.setCategories(categories);
                    exhibitor.setLogo(logo);
                    exhibitor.setSort((i + 1));
                    exhibitor.setFavorite(isFavorite);
                    exhibitor.setStand(stand);
                    exhibitor.setUser(user);

                    // content is optional; when present, its en object and that object's desc are
                    // required, and otherwise the description stays unset.
                    JSONObject jsonContent = js2.optJSONObject("content");
                    if (jsonContent != null) {
                        JSONObject jsonEn = jsonContent.getJSONObject("en");
                        String desc = jsonEn.getString("desc");
                        exhibitor.setDescription(desc);
                    }

                    parsedExhibitors.add(exhibitor);
                    exhibitorDAOImplem.insert(exhibitor, eventDatabase);
                }

                for (int i = 0; i < jsonArrayCategories.length(); i++) {
                    JSONObject js2 = jsonArrayCategories.getJSONObject(i);
                    int id = js2.getInt("id");
                    String name = js2.getString("name");
                    String color = js2.getString("color");

                    CatExhibitor catExhibitor = new CatExhibitor();

                    catExhibitor.setId(id);
                    catExhibitor.setName(name);
                    catExhibitor.setColor(color);
                    // Category order is likewise the 1-based position, so the first category gets
                    // 1.
                    catExhibitor.setOrder((i + 1));
                    catExhibitorArrayList.add(catExhibitor);
                    catExhibitor2DAOImplem.insert(catExhibitor, eventDatabase);

                }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 4) {
                // Read before the bar is shown below; when the bar is already visible, exhibitors
                // is a filtered subset and must not replace the snapshot.
                boolean filterActive = linearLayoutFilter.getVisibility() == View.VISIBLE;
                CatExhibitor catExhibitor = (CatExhibitor) data.getSerializableExtra("catSelected");
                ArrayList<CatExhibitor> catArray = new ArrayList<>();
                // A missing category or id 0 leaves the list unfiltered, but it is still sorted
                // below.
                if (catExhibitor != null && catExhibitor.getId() != 0) {
                    catArray.add(catExhibitor);

                    myMenu.findItem(R.id.menu_agenda_filter).setVisible(true);
                    linearLayoutFilter.setVisibility(View.VISIBLE);

                    categoriaExhibitorFilterAdapter = new CategoriaExhibitorFilterAdapter(catArray, getActivity());

                    recyclerSub.setAdapter(categoriaExhibitorFilterAdapter);

                    // Snapshots the current list unless a filter is already active, and keeps only
                    // the entries whose comma-separated categories contain the selected id
                    // exactly. For example, "3,12" matches id 12 but not id 1.
                    if (!filterActive) {
                        auxArrayList.clear();
                        auxArrayList.addAll(exhibitors);
                    }
                    exhibitors.clear();
                    for (Exhibitor ex : auxArrayList) {
                        String CatExhibitorOriginal = ex.getCategories();
                        String[] CatExhibitor;
                        String delimiter = ",";

                        // Split on commas without trimming, so "3, 12" yields " 12", which does
                        // not match id 12.
                        CatExhibitor = CatExhibitorOriginal.split(delimiter);

                        for (String e : CatExhibitor) {
                            Log.e("sdiajda", "onActivityResult: " + e);
                            if (e.equals(String.valueOf(catExhibitor.getId()))) {
                                exhibitors.add(ex);
                            }
                        }
                    }
                    categoriaExhibitorFilterAdapter.notifyDataSetChanged();
                }

                // An orderExhibitors of 0 or a missing extra sorts by name; any other value sorts
                // by stand, applied to the current, possibly filtered, list.
                if (data.getIntExtra("orderExhibitors", 0) == 0) {
                    Collections.sort(exhibitors, new SortAlphabeticalExhibitors());
                } else {
                    Collections.sort(exhibitors, new SortStandExhibitors());
                }

                exhibitorAdapter.notifyDataSetChanged();


            } else if(requestCode ==5){
                Log.e("eyeyabdks", "onActivityResult: " );
                // Rereads the full stored list after the detail screen closes.
                new load_exhibitors().execute();
            }
        }
    }
    /**
     * Reads all stored exhibitors off the main thread, then swaps them into the adapter's list on
     * the main thread.
     */
    private class load_exhibitors extends AsyncTask<String,String,ArrayList<Exhibitor>> {

        @Override
        protected ArrayList<Exhibitor> doInBackground(String... params) {
            return exhibitorDAOImplem.select(eventDatabase);
        }

        @Override
        protected void onPostExecute(ArrayList<Exhibitor> listExhibitor) {
            super.onPostExecute(listExhibitor);

            exhibitors.clear();
            exhibitors.addAll(listExhibitor);
            exhibitorAdapter.notifyDataSetChanged();

        }
    }

}
