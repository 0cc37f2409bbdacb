/*
 * Lists the photo galleries of the current event, fetched from a remote API and mirrored into the
 * local database. getGallery posts a request through a shared Volley queue. A successful response
 * goes to a background task that wipes the gallery and photo tables, parses the JSON, stores each
 * gallery with its photos and then swaps the result into the adapter's list on the main thread. A
 * failed request falls back to whatever galleries the database already holds. Pull-to-refresh
 * repeats the request, and when exactly one gallery comes back the fragment opens it at once
 * instead of showing a one-item list.
 */
package com.norralix.innova2019;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.innova2019.CustomView.SimpleDividerItemDecoration;
import com.norralix.innova2019.adapter.Gallery2Adapter;
import com.norralix.innova2019.api.AccesPageAPI;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.dao.GalleryDAOImplem;
import com.norralix.innova2019.dao.PhotoDAOImplem;
import com.norralix.innova2019.model.Gallery;
import com.norralix.innova2019.model.Photo;
import com.norralix.innova2019.singleton.VolleySingleton;
import com.norralix.innova2019.sqlite.EventDatabase;
import com.norralix.innova2019.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapGalleryFragment extends Fragment {

    private String REGISTER_URL = "https://api.events.example/api/index.php";

    private RecyclerView listGallery;
    /**
     * Static and public; it is reassigned each time the activity is created and built over
     * galleryArrayList, so in-place edits to that list reach it.
     */
    public static Gallery2Adapter galleryAdapter;
    /**
     * Backing list of the adapter. It is only cleared and refilled, never replaced, so the adapter
     * keeps seeing the same list, and it is edited only on the main thread.
     */
    private ArrayList<Gallery> galleryArrayList;
    private LinearLayout noInternetLayout;
    private SwipeRefreshLayout refreshLayout;

    private DAOFactory daoFactory;
    private PhotoDAOImplem photoDAOImplem;
    private GalleryDAOImplem galleryDAOImplem;
    private EventDatabase eventDatabase;
    private SpinKitView spinKitView;

    private class parseGallery extends AsyncTask<String, String, String> {
        protected String doInBackground(String... args) {
            // Both tables are emptied before parsing, so the stored copy mirrors the latest
            // response. If parsing then fails, the tables keep only the rows inserted before the
            // failure.
            galleryDAOImplem.delete(eventDatabase);
            photoDAOImplem.delete(eventDatabase);
            try {
                parseJSONgetBoards(args[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // The response can arrive after the user has left; without this check the view updates
            // and startActivity would run on a detached fragment.
            if (isAdded() && getActivity() != null) {

                // Ends the refresh indicator; pull-to-refresh stays available.
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }

                spinKitView.setVisibility(View.GONE);

                // The no-internet layout doubles as the empty state, so it also appears when the
                // server answers with zero galleries.
                if (galleryArrayList.size() > 0) {
                    noInternetLayout.setVisibility(View.GONE);
                } else {
                    noInternetLayout.setVisibility(View.VISIBLE);
                }

                galleryAdapter.notifyDataSetChanged();

                // A single gallery is opened directly in GalleryActivity, with the same
                // interaction record and extras as a tap on a list item.
                if (galleryArrayList.size() == 1) {
                    Gallery gallery = galleryArrayList.get(0);

                    AccesPageAPI accesPageAPI = new AccesPageAPI(getActivity(), 18);
                    accesPageAPI.addInteraction();

                    Intent se=new Intent(getActivity(), GalleryActivity.class);

                    Bundle val=new Bundle();

                    val.putInt("idGallery", gallery.getId());
                    val.putString("name", gallery.getName());
                    se.putExtras(val);
                    startActivity(se);
                }
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        menu.clear();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_map_gallery, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated (Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        eventDatabase = EventDatabase.getInstance(getActivity());
        daoFactory = new DAOFactory();
        photoDAOImplem = daoFactory.createPhotoDAOImplem();
        galleryDAOImplem = daoFactory.createGalleryDAOImplem();

        galleryArrayList = new ArrayList<>();
        listGallery =  (RecyclerView) getActivity().findViewById(R.id.listMapGallery);
        refreshLayout = (SwipeRefreshLayout) getActivity().findViewById(R.id.refresh_gallery);
        spinKitView = (SpinKitView) getActivity().findViewById(R.id.spin_kit_gallery);
        noInternetLayout = (LinearLayout) getActivity().findViewById(R.id.no_internet_gallery);
        noInternetLayout.setVisibility(View.GONE);

        // A pull starts a fresh request; the refresh indicator is turned off in onPostExecute once
        // parsing completes.
        refreshLayout.setOnRefreshListener(() -> getGallery());

        galleryAdapter = new Gallery2Adapter(getActivity(), galleryArrayList,
                new Gallery2Adapter.OnItemClickListener() {
            @Override
            public void onItemClick(Gallery item, View view) {
                Utils.preventTwoClick(view);

                AccesPageAPI accesPageAPI = new AccesPageAPI(getActivity(), 18);
                accesPageAPI.addInteraction();

                Intent se=new Intent(getActivity(), GalleryActivity.class);

                Bundle val=new Bundle();

                val.putInt("idGallery", item.getId());
                val.putString("name", item.getName());
                se.putExtras(val);
                startActivity(se);
            }
        });

        // The flag from SplashScreenActivity chooses the layout: 1 gives a two-column grid, and
        // any other value gives a single column with dividers between rows.
        if (SplashScreenActivity.NEW_GALLERY == 1) {
            listGallery.setLayoutManager(new GridLayoutManager(getContext(), 2));
        } else {
            listGallery.setLayoutManager(new LinearLayoutManager(getContext()));
            listGallery.addItemDecoration(new SimpleDividerItemDecoration(getContext()));
        }

        listGallery.setAdapter(galleryAdapter);

        getGallery();
    }

    private void getGallery() {
        // Sends a POST with the form parameters from getParams. The listener runs on the main
        // thread, so parsing is handed to an AsyncTask to keep database writes off it.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    new parseGallery().execute(response);
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Offline fallback: the cached galleries replace the list only when the
                    // database holds at least one; otherwise the current list is left alone.
                    if (galleryDAOImplem.select(eventDatabase).size() > 0) {
                        galleryArrayList.clear();
                        galleryArrayList.addAll(galleryDAOImplem.select(eventDatabase));
                        galleryAdapter.notifyDataSetChanged();
                    }

                    if (galleryArrayList.size() == 0) {
                        noInternetLayout.setVisibility(View.VISIBLE);
                    } else {
                        noInternetLayout.setVisibility(View.GONE);
                    }

                    spinKitView.setVisibility(View.GONE);
                }
            })

        {
            @Override
            protected Map<String, String> getParams() {
                // The server selects the list by the action name. The event id and token are read
                // from stored preferences on every request.
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "gallery_get_list");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                params.put("token", PreferencesNorralix.getToken(getContext()));

                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Runs on the background thread; the parsed galleries are copied into galleryArrayList on the
     * main thread ahead of onPostExecute, which reads the list only after parsing has finished.
     */
    private void parseJSONgetBoards(String json) throws JSONException {
        // error, error_name and total are all read before the error check, so a response lacking
        // any of them throws even when it reports an error.
        final JSONObject jsonobject = new JSONObject(json);
        final int error = jsonobject.getInt("error");
        final String error_name = jsonobject.getString("error_name");
        final int total = jsonobject.getInt("total");

        if (error == 0) {
            final JSONArray array = jsonobject.getJSONArray("results");
            final ArrayList<Gallery> parsedList = new ArrayList<>();

            // Iterates up to total, not the array length. If total is larger than the results
            // array, getJSONObject throws and only the galleries before that point are stored.
            for (int i = 0; i < total; i++) {
                ArrayList<Photo> photoArrayList = new ArrayList<Photo>();
                final JSONObject object = array.getJSONObject(i);

                Gallery gallery = new Gallery();

                int id = object.getInt("id");
                String name = object.getString("name");
                String image = object.getString("image");
                String thumb = object.getString("thumb");
                String date = object.getString("date");
                int total_photos = object.getInt("num_photos");

                gallery.setId(id);
                gallery.setName(name);
                gallery.setImage(image);
                gallery.setDate(date);
                gallery.setTotal(total_photos);
                gallery.setThumb(thumb);
                // Order is the 1-based position in the response: the third gallery gets 3, and
                // photos within a gallery are numbered the same way with j + 1.
                gallery.setOrder(i + 1);

                JSONArray photoArray = object.getJSONArray("gallery_photos");

                for (int j = 0; j < photoArray.length(); j++) {
                    final JSONObject jsonObject2 = photoArray.getJSONObject(j);

                    Photo photo = new Photo();

                    int id_photo = jsonObject2.getInt("id");
                    int user = jsonObject2.getInt("user");
                    String img = jsonObject2.getString("image");
                    String thumbPhoto = jsonObject2.getString("thumb");
                    String desc = jsonObject2.getString("description");
                    int likes = jsonObject2.getInt("likes");
                    int my_like = jsonObject2.getInt("my_like");

                    photo.setId(id_photo);
                    photo.setUser(user);
                    photo.setImage(img);
                    photo.setDesc(desc);
                    photo.setThumb(thumbPhoto);
                    photo.setLikes(likes);
                    photo.setMy_like(my_like);
                    // Each photo is linked to its gallery by the gallery's id from the response.
                    photo.setGallery(id);
                    photo.setOrder(j + 1);

                    photoArrayList.add(photo);
                    photoDAOImplem.insert(photo, eventDatabase);
                }

                gallery.setPhotoArrayList(photoArrayList);
                parsedList.add(gallery);
                // The gallery row is written after its photos, so if a later gallery fails to
                // parse, the photos and galleries already stored stay in the database.
                galleryDAOImplem.insert(gallery, eventDatabase);
            }
            // The list is built locally and copied in by a posted runnable, so the adapter's list
            // is never changed from the worker thread.
            new Handler(Looper.getMainLooper()).post(() -> {
                galleryArrayList.clear();
                galleryArrayList.addAll(parsedList);
            });
        } else {
            // The toast is shown on the main looper.
            new Handler(Looper.getMainLooper()).post(() -> {
                // Guards against the fragment having been detached by the time the posted toast
                // runs.
                if (isAdded() && getActivity() != null) {
                    Toast.makeText(getActivity(), error_name, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
