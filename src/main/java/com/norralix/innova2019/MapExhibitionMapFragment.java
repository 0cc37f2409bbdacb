/*
 * Shows the event's exhibition map images as pages of a swipeable pager, with a dot indicator
 * under them. Once the host activity is created, the fragment reads the event id, token and colour
 * from preferences and posts a request for the map images. A successful response is parsed, and
 * each image is written to the local database and turned into a page. If the request fails, the
 * images saved in the database by an earlier success are shown instead. The pending request is
 * kept in a field so that tearing down the view can cancel it.
 */
package com.norralix.innova2019;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.innova2019.CustomView.ExtendedViewPager;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.dao.MapExhibitorDAOImplem;
import com.norralix.innova2019.model.MapExhibitor;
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

public class MapExhibitionMapFragment extends Fragment{
    /**
     * Static, so the pager can be reached without a fragment reference; it holds whatever the most
     * recent onActivityCreated of any instance assigned.
     */
    public static ExtendedViewPager viewPagerDetail;
    private FragmentPagerAdapter adapterViewPager;
    /**
     * Pages for the pager. The same list object is passed to each MyPagerAdapter, so the adapter's
     * count follows this list.
     */
    private List<Fragment> detailContactFragments;
    private RelativeLayout background_indicator;

    /**
     * Single endpoint for the POST; what is asked for travels in the action, event and token form
     * parameters built in getParams.
     */
    private String REGISTER_URL="https://events.example/api/index.php";

    private EmptyPage noInternet,noExhibitors;

    private SpinKitView spinKitView;

    private String tokenShared;

    private StringRequest exhibitionMapRequest;

    private DAOFactory daoFactory;
    private EventDatabase eventDatabase;
    private MapExhibitorDAOImplem mapExhibitorDAOImplem;

    /**
     * Event id read from preferences and sent as the event parameter.
     */
    private int EVENT_INT;
    @Override
    public void onAttach(Activity activity) {
        // Without setHasOptionsMenu, onPrepareOptionsMenu below would not be called for this
        // fragment.
        super.onAttach(activity);
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_map_exhibition_map, container,false);
    }

    @Override
    public void onDestroyView() {
        // Cancelling the in-flight Volley request stops its listeners from running against views
        // and an activity that are being torn down.
        if (exhibitionMapRequest != null) {
            exhibitionMapRequest.cancel();
        }
        super.onDestroyView();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Empties the menu so that no toolbar items show while this page is on screen.
        menu.clear();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // These views are looked up through the host activity, not the fragment's root, so their
        // ids must be in the activity's hierarchy by the time this runs.
        background_indicator = (RelativeLayout) getActivity().findViewById(R.id.background_indicator_map_exhibitors);
        noExhibitors = (EmptyPage) getActivity().findViewById(R.id.no_exhibitor_map);
        spinKitView = (SpinKitView) getActivity().findViewById(R.id.spin_kit_exhibitor_map);
        noInternet = (EmptyPage) getActivity().findViewById(R.id.no_internet_exhibitor_map);
        EVENT_INT = PreferencesNorralix.getIdEvent(getActivity());

        eventDatabase = EventDatabase.getInstance(getActivity());
        daoFactory = new DAOFactory();
        mapExhibitorDAOImplem = daoFactory.createMapExhibitorDAOImplem();

        viewPagerDetail = getActivity().findViewById(R.id.viewPagerExhibitionMap);

        detailContactFragments = new ArrayList<Fragment>();

        // Event id and token are stored in fields before the request is queued, because getParams
        // reads those fields when Volley sends it.
        tokenShared = PreferencesNorralix.getToken(getActivity());

        getExhibitionMap();

        background_indicator.setBackgroundColor(PreferencesNorralix.getColor(getActivity()));
    }

    private void getExhibitionMap(){
        // Success parses and caches the images. Any network or server error falls back to the
        // images cached by an earlier success.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Spinner and offline page are hidden before parsing, so they stay hidden
                        // even if parsing throws.
                        spinKitView.setVisibility(View.GONE);
                        noInternet.setVisibility(View.GONE);
                        try {
                            parseJSONgetExhibitionMap(response);
                        } catch (JSONException e) {
                            // A missing key or a short results array ends up here, and the pager
                            // is left as it was.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Offline path: pages are built from whatever an earlier successful parse
                        // inserted into the database.
                        List<MapExhibitor> mapExhibitors = new ArrayList<MapExhibitor>();
                        mapExhibitors.addAll(mapExhibitorDAOImplem.select(eventDatabase));
                        if (mapExhibitors.size() > 0) {
                            noInternet.setVisibility(View.GONE);
                            spinKitView.setVisibility(View.GONE);
                            for (MapExhibitor mapExhibitor : mapExhibitors) {
                                detailContactFragments.add(MapPhotoExhibitorFragment.newInstance(mapExhibitor));
                            }
                            // Wiring matches the online path: adapter, empty-state view,
                            // indicator, then the data-set observer.
                            adapterViewPager = new MyPagerAdapter(getChildFragmentManager(), detailContactFragments);
                            viewPagerDetail.setAdapter(adapterViewPager);
                            if (detailContactFragments.size() == 0) {
                                noExhibitors.setVisibility(View.VISIBLE);
                            } else {
                                noExhibitors.setVisibility(View.GONE);
                            }
                            CircleIndicator indicator = (CircleIndicator) getActivity().findViewById(R.id.indicator);
                            indicator.setViewPager(viewPagerDetail);
                            background_indicator.setVisibility(View.VISIBLE);

                            adapterViewPager.registerDataSetObserver(indicator.getDataSetObserver());
                        }else {
                            // Nothing cached: the offline page is shown with a toast instead of a
                            // pager.
                            spinKitView.setVisibility(View.GONE);
                            noInternet.setVisibility(View.VISIBLE);
                            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        }
                    }
                }){
            @Override
            protected Map<String,String> getParams(){
                // Sent as the form body of the POST; the int event id is turned into text.
                Map<String,String> params = new HashMap<String, String>();
                params.put("action","meetmap_get_map_exhibitors");
                params.put("event",String.valueOf(EVENT_INT));
                params.put("token",tokenShared);
                return params;
            }
        };

        // Kept so that onDestroyView can cancel the request.
        exhibitionMapRequest = stringRequest;
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Turns the response into MapExhibitor rows and pages, then rebuilds the pager; a thrown
     * JSONException skips the rebuild.
     */
    private void parseJSONgetExhibitionMap(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        // error, error_name and total are all read before error is tested, so a reply missing any
        // of them throws even when it reports a failure.
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");
        int total = jsonObject.getInt("total");
        if (error == 0 ){
            JSONArray jsonArray = jsonObject.getJSONArray("results");
            detailContactFragments.clear();
            // The loop count comes from total, not from the array length. For total 2 the items
            // get ids 0 and 1 and orders 1 and 2. A total larger than the array makes
            // getJSONObject throw.
            for (int i = 0; i < total; i++){
                JSONObject jsonSector = jsonArray.getJSONObject(i);
                String image = jsonSector.getString("image");
                MapExhibitor mapExhibitor = new MapExhibitor();
                mapExhibitor.setId(i);
                mapExhibitor.setImage(image);
                mapExhibitor.setOrder(i+1);
                // Each parsed image is stored so the error listener can show it later without a
                // connection.
                mapExhibitorDAOImplem.insert(mapExhibitor,eventDatabase);
                detailContactFragments.add(MapPhotoExhibitorFragment.newInstance(mapExhibitor));
            }
        }else {
            // On a nonzero error the list is not cleared, so the adapter built below shows any
            // pages already in it.
            Toast.makeText(getActivity(), error_name, Toast.LENGTH_SHORT).show();
        }

        // A new adapter is built on both branches, so the empty-state view and the indicator
        // always match the current list.
        adapterViewPager = new MyPagerAdapter(getChildFragmentManager(), detailContactFragments);
        viewPagerDetail.setAdapter(adapterViewPager);
        if (detailContactFragments.size() == 0){
            noExhibitors.setVisibility(View.VISIBLE);
        }else {
            noExhibitors.setVisibility(View.GONE);
        }
        CircleIndicator indicator = (CircleIndicator) getActivity().findViewById(R.id.indicator);
        indicator.setViewPager(viewPagerDetail);
        background_indicator.setVisibility(View.VISIBLE);

        adapterViewPager.registerDataSetObserver(indicator.getDataSetObserver());
    }

    /**
     * Serves a fixed list of fragments; positions index straight into that list.
     */
    public static class MyPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        public MyPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
            super(fragmentManager);
            // Clears the list that the manager's getFragments returns, before the new page list is
            // kept.
            if (fragmentManager.getFragments() != null) {
                fragmentManager.getFragments().clear();
            }
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            // Size of the shared list passed in, so items added to it change the count.
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }
}
