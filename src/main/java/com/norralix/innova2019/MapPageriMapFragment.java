/*
 * Shows the current event's interactive maps as swipeable pages, each page being a
 * MapInteractiveMapFragment built from one InteractiveMap. On creation it posts a form request to
 * the server; a successful reply is parsed into maps that are written to the local event database
 * and turned into pages, while a network error rebuilds the pages from the maps stored earlier.
 * Both paths feed the same fragment list into a new pager adapter and bind a circle indicator to
 * the pager, and the spinner, no-internet and no-exhibitors views are toggled to match the
 * outcome.
 */
package com.norralix.innova2019;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.gson.Gson;
import com.norralix.innova2019.CustomView.ExtendedViewPager;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.dao.InteractiveMapsDAOImplem;
import com.norralix.innova2019.model.InteractiveMap;
import com.norralix.innova2019.model.PointMap;
import com.norralix.innova2019.singleton.VolleySingleton;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pelvovio.norralix.com.emptypage.EmptyPage;

public class MapPageriMapFragment extends Fragment {

    private RelativeLayout background_indicator;

    private DAOFactory daoFactory;

    private SpinKitView spinKitView;

    private EmptyPage noExhibitors;

    private EmptyPage noInternet;

    /**
     * Single endpoint for the request; the server picks the operation from the "action" form field
     * built in getParams.
     */
    private String REGISTER_URL = "https://app.example/api/index.php";

    private String tokenShared;

    /**
     * Page list handed by reference to every MyPagerAdapter built here; the online parse clears
     * and refills it, while the offline path only appends to it.
     */
    private List<Fragment> detailContactFragments;

    private InteractiveMapsDAOImplem interactiveMapsDAOImplem;

    private EventDatabase eventDatabase;


    private int EVENT_INT;

    /**
     * Looked up in the activity's hierarchy; each response path sets a fresh adapter on it.
     */
    public static ExtendedViewPager viewPagerDetail;


    private FragmentPagerAdapter adapterViewPager;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Removes every menu item, including the activity's, while this fragment is in the menu.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        return inflater.inflate(R.layout.fragment_map_pageri_map, container, false);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views are found through the activity rather than this fragment's own view, so each id
        // must resolve in the activity's hierarchy or the later setVisibility calls throw
        // NullPointerException.
        background_indicator = (RelativeLayout) getActivity().findViewById(R.id.background_indicator_imap_exhibitors);
        noExhibitors = (EmptyPage) getActivity().findViewById(R.id.no_exhibitor_imap);
        spinKitView = getActivity().findViewById(R.id.spin_kit_exhibitor_imap);
        noInternet = (EmptyPage) getActivity().findViewById(R.id.no_internet_exhibitor_imap);

        EVENT_INT = PreferencesNorralix.getIdEvent(getActivity());

        viewPagerDetail = (ExtendedViewPager) getActivity().findViewById(R.id.viewPageriExhibitionMap);

        eventDatabase = EventDatabase.getInstance(getActivity());
        daoFactory = new DAOFactory();

        interactiveMapsDAOImplem = daoFactory.createInteractiveMapsDAOImplem();

        detailContactFragments = new ArrayList<>();

        tokenShared = PreferencesNorralix.getToken(getActivity());

        // Every field the callbacks read is assigned above this call; the reply arrives later on
        // the main thread through Volley.
        getExhibitionMap();
        background_indicator.setBackgroundColor(PreferencesNorralix.getColor(getActivity()));
    }


    /**
     * Queues the POST and returns at once; the spinner stays visible until one of the two
     * listeners hides it.
     */
    private void getExhibitionMap() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // A reply can arrive after the fragment is detached, when getActivity is
                        // null and getChildFragmentManager is unusable, so the result is dropped.
                        if (!isAdded() || getActivity() == null) {
                            return;
                        }

                        // Stored maps are replaced only once the parse reaches the server's maps,
                        // so a body that fails to parse keeps them for the next offline load.
                        spinKitView.setVisibility(View.GONE);
                        noInternet.setVisibility(View.GONE);

                        // Any JSONException, including a missing key or a "total" larger than the
                        // results array, ends here and shows the no-internet view.
                        try {

                            parseJSONgetExhibitionMap(response);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            noInternet.setVisibility(View.VISIBLE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        if (!isAdded() || getActivity() == null) {
                            return;
                        }

                        // Offline: fall back to the maps stored locally
                        ArrayList<InteractiveMap> tempList = new ArrayList<>();

                        // Reads the maps saved by the last successful parse.
                        tempList.addAll(interactiveMapsDAOImplem.select(eventDatabase));

                        Log.e("imaptest", "onErrorResponse: " + tempList.size());

                        if (tempList.size() > 0) {
                            // Each pass appends one page and then rebuilds the adapter and
                            // indicator over the whole list, so with three stored maps the third
                            // pass leaves a pager of count 3; noExhibitors is always hidden here
                            // because the list holds at least one page.
                            for (InteractiveMap im : tempList) {

                                detailContactFragments.add(MapInteractiveMapFragment.newInstance(im));
                                noInternet.setVisibility(View.GONE);
                                spinKitView.setVisibility(View.GONE);


                                adapterViewPager = new MyPagerAdapter(getChildFragmentManager(), detailContactFragments);
                                viewPagerDetail.setAdapter(adapterViewPager);

                                if(detailContactFragments.size() == 0){
                                    noExhibitors.setVisibility(View.VISIBLE);
                                }else{
                                    noExhibitors.setVisibility(View.GONE);
                                }

                                CircleIndicator indicator = (CircleIndicator)getActivity().findViewById(R.id.indicatoriMap);
                                indicator.setViewPager(viewPagerDetail);

                                background_indicator.setVisibility(View.VISIBLE);

                                adapterViewPager.registerDataSetObserver(indicator.getDataSetObserver());
                            }

                        } else {

                            // Nothing stored and no network: the pager is left without an adapter
                            // and the user gets the no-internet view and a toast.
                            spinKitView.setVisibility(View.GONE);
                            noInternet.setVisibility(View.VISIBLE);

                            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();

                        }

                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                // Values are read from preferences when Volley builds the body, not taken from
                // EVENT_INT or tokenShared.
                Map<String, String> parameters = new HashMap<String, String>();

                parameters.put("action", "imap_get_event");
                parameters.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                parameters.put("token", PreferencesNorralix.getToken(getContext()));
                parameters.put("os", "android");
                return parameters;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Scratch list reused for every map; it is cleared per map and serialized to JSON before the
     * next clear, so each map's stored string holds only its own points.
     */
    ArrayList<PointMap> pointsArray = new ArrayList<>();

    private void parseJSONgetExhibitionMap(String response) throws JSONException {
        JSONObject main = new JSONObject(response);

        // "error" and "total" are read before the branch, so a reply missing either throws even
        // when it reports an error.
        int error = main.getInt("error");
        main.getString("error_name");
        int total = main.getInt("total");

        JSONArray results;

        // When "error" is non-zero, neither the stored maps nor the page list are touched; on a
        // first load the list is empty, so the no-exhibitors view appears below.
        if (error == 0) {

            Gson gson = new Gson();

            results = main.getJSONArray("results");
            // The old maps are deleted only after the results array was found, and the page list
            // is cleared so that pages are not doubled on a repeat load.
            interactiveMapsDAOImplem.delete(eventDatabase);
            detailContactFragments.clear();

            // The server's "total" bounds the loop instead of results.length(): total 2 with three
            // results keeps the first two, and total 4 with three throws on i = 3.
            for (int i = 0; i < total; i++) {

                JSONObject main_result = results.getJSONObject(i);

                InteractiveMap interactiveMap = new InteractiveMap();

                int id = main_result.getInt("id");
                String image = main_result.getString("image");

                JSONArray points = main_result.getJSONArray("points");

                interactiveMap.setId(id);
                interactiveMap.setImage(image);
                // Order is the one-based position in the server's array, so i = 0 stores order 1.
                interactiveMap.setOrder(i + 1);

                pointsArray.clear();

                for (int c = 0; c < points.length(); c++) {

                    PointMap pointMap = new PointMap();

                    JSONObject point_object = points.getJSONObject(c);

                    int idPoint = point_object.getInt("id");
                    String name = point_object.getString("name");
                    String desc = point_object.getString("desc");
                    String number = point_object.getString("number");
                    int type = point_object.getInt("type");
                    int x = point_object.getInt("x");
                    int y = point_object.getInt("y");
                    String imagePoint = point_object.getString("image");
                    String url = point_object.getString("url");

                    pointMap.setIdPoint(idPoint);
                    pointMap.setName(name);
                    pointMap.setDesc(desc);
                    pointMap.setNumber(number);
                    pointMap.setType(type);
                    pointMap.setX(x);
                    pointMap.setY(y);
                    pointMap.setImagePoint(imagePoint);
                    pointMap.setUrl(url);

                    pointsArray.add(pointMap);
                }

                // Points are kept on the map as one JSON string produced by Gson, not as objects.
                interactiveMap.setPointsArray(gson.toJson(pointsArray));

                interactiveMapsDAOImplem.insert(interactiveMap, eventDatabase);

                detailContactFragments.add(MapInteractiveMapFragment.newInstance(interactiveMap));
            }
        }

        // Runs for every error value, so the pager always gets an adapter over the current list
        // once a reply parses.
        adapterViewPager = new MyPagerAdapter(getChildFragmentManager(), detailContactFragments);
        viewPagerDetail.setAdapter(adapterViewPager);

        if(detailContactFragments.size() == 0){
            noExhibitors.setVisibility(View.VISIBLE);
        }else{
            noExhibitors.setVisibility(View.GONE);
        }

        CircleIndicator indicator = (CircleIndicator)getActivity().findViewById(R.id.indicatoriMap);
        indicator.setViewPager(viewPagerDetail);

        background_indicator.setVisibility(View.VISIBLE);

        // Registering the indicator's observer lets its dots follow later changes in the adapter's
        // count.
        adapterViewPager.registerDataSetObserver(indicator.getDataSetObserver());

    }


    /**
     * Keeps the caller's list itself, not a copy, so getCount and getItem reflect whatever that
     * list holds when the pager asks.
     */
    public static class MyPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        public MyPagerAdapter(FragmentManager fragmentManager, List<Fragment> detailContactFragments1) {
            super(fragmentManager);
            if (fragmentManager.getFragments() != null) {
                fragmentManager.getFragments().clear();
            }

            this.fragments = detailContactFragments1;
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

}
