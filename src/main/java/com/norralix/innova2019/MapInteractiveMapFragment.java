/*
 * Displays one interactive map image passed in as an argument and lays a round, tappable marker
 * over it for each of its points, placed by the point's x and y as pixel margins inside a
 * RelativeLayout. Tapping a marker opens a dialog with that point's name, description, and an
 * optional picture and link button. On the first opening, while a stored flag is 0, connectivity
 * is checked: offline shows a blocking dialog that swaps in another screen, and online sets the
 * flag to 1. A second path posts a request to a server and parses the JSON on an AsyncTask worker
 * into interactiveMapArrayList, which onPostExecute then reads on the main thread to draw markers
 * for the first map in the response.
 */
package com.norralix.innova2019;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.innova2019.api.PreferencesApp;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.model.InteractiveMap;
import com.norralix.innova2019.model.PointMap;
import com.norralix.innova2019.singleton.VolleySingleton;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapInteractiveMapFragment extends Fragment {

    /**
     * Read from the fragment arguments in onCreate and dereferenced in onCreateView, so the
     * fragment must be built through newInstance or it fails before any view exists.
     */
    private InteractiveMap auxInteractiveMap;
    /**
     * Flat list with one entry per point, each carrying its parent map's id and image; written by
     * the background parse and read afterwards in onPostExecute.
     */
    private ArrayList<InteractiveMap> interactiveMapArrayList = new ArrayList<>();
    private ImageView imageMap;
    /**
     * A RelativeLayout despite the name; markers added to it are positioned only through their
     * left and top margins.
     */
    private RelativeLayout constraintLayout;
    private SpinKitView spinKitView;

    public MapInteractiveMapFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the map under the "iMap" key that onCreate reads back; with the bare constructor
     * getArguments() returns null and onCreate throws.
     */
    public static MapInteractiveMapFragment newInstance(InteractiveMap iMap) {
        MapInteractiveMapFragment fragment = new MapInteractiveMapFragment();
        Bundle args = new Bundle();
        args.putSerializable("iMap", iMap);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        auxInteractiveMap = (InteractiveMap) getArguments().getSerializable("iMap");
    }

    /**
     * Returns false when there is no active network; it calls getContext(), so it only works while
     * the fragment is attached.
     */
    public  boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_map_interactive_map, container, false);
        spinKitView = root.findViewById(R.id.spin_kit_interactive_map);
        constraintLayout = root.findViewById(R.id.layout_interactive_map);
        imageMap = root.findViewById(R.id.image_interactive_map);
        Log.e("gesuum", "onCreateView: "+auxInteractiveMap.getImage());

        // A stored flag of 0 means the check has not yet passed; it stays 0 after an offline
        // attempt, so the next opening checks again.
        if (PreferencesNorralix.getiMapLoaded(getContext()) == 0) {
            if (!isOnline()) {
                Log.e("holionline2", "onCreateView: "+isOnline());

                AlertDialog.Builder builder;
                builder = new AlertDialog.Builder(getContext());
                builder.setTitle(getString(R.string.no_internet_popup_title))
                        .setMessage(getString(R.string.no_internet_popup_text))
                        .setCancelable(false)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            // Picks the screen that replaces this one: home when that flag is 1,
                            // otherwise explore or meetmap depending on a static flag in the
                            // activity.
                            public void onClick(DialogInterface dialog, int id) {
                                Fragment myFragment;
                                if (PreferencesNorralix.getHomeActivated(getContext()) == 1) {
                                    myFragment = new MapHomeFragment();
                                } else {
                                    if (MapNorralixActivity.listMeetmap)
                                        myFragment = new MapExploreFragment();
                                    else
                                        myFragment = new MeetmapFragment();
                                }

                                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                                transaction.replace(R.id.content_map, myFragment);
                                // Added to the back stack so that Back returns from the
                                // replacement screen to this fragment.
                                transaction.addToBackStack(null);
                                transaction.commit();
                            }
                        })
                        .show();

            } else {
                Log.e("holionline", "onCreateView: "+isOnline());
                // Set only when online, so later openings skip the connectivity check entirely.
                PreferencesNorralix.setiMapLoaded(1, getContext());
            }
        }

        // An empty image string skips loading and leaves the ImageView as the layout defines it.
        if (!auxInteractiveMap.getImage().equals("")) {
            Picasso.get().load(auxInteractiveMap.getImage()).into(imageMap);
        }

        Log.e("poarrai", "onCreateView: "+auxInteractiveMap.getPointMapArrayList().size() );
        // The loop variable is final because the click listener below captures it and reads it
        // later, when the marker is tapped.
        for (final PointMap pointMap : auxInteractiveMap.getPointMapArrayList()) {
            ImageView pointView = new ImageView(getContext());
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(getResources().getColor(R.color.white));
            // The radius of 100 is larger than half of the 42-pixel marker size, so the white
            // background draws as a circle behind the icon.
            gradientDrawable.setCornerRadius(100f);
            pointView.setImageDrawable(getResources().getDrawable(R.drawable.ic_map));
            pointView.setBackground(gradientDrawable);

            pointView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    LayoutInflater inflater = (LayoutInflater)
                            getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // Inflated with no parent because the dialog supplies its own container once
                    // setView is called.
                    final View dialogLayout = inflater.inflate(R.layout.dialog_interactive_maps, null);
                    builder.setView(dialogLayout);

                    TextView title = dialogLayout.findViewById(R.id.interactive_maps_title);
                    TextView text = dialogLayout.findViewById(R.id.interactive_maps_text);
                    Button button = dialogLayout.findViewById(R.id.interactive_maps_button);
                    ImageButton close = dialogLayout.findViewById(R.id.interactive_maps_close);
                    ImageView image = dialogLayout.findViewById(R.id.interactive_maps_image);

                    title.setText(String.valueOf(pointMap.getName()));
                    text.setText(String.valueOf(pointMap.getDesc()));

                    // The link button is shown only for a non-empty URL; otherwise GONE removes it
                    // from the dialog's layout.
                    if (!pointMap.getUrl().equals("")) {
                        button.setVisibility(View.VISIBLE);
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                PreferencesApp.openUrl(pointMap.getUrl(), getContext());
                            }
                        });
                    } else {
                        button.setVisibility(View.GONE);
                    }

                    if (!pointMap.getImagePoint().equals("")) {
                        image.setVisibility(View.VISIBLE);
                        Picasso.get().load(pointMap.getImagePoint()).into(image);
                    } else {
                        image.setVisibility(View.GONE);
                    }

                    // The dialog is created before the close listener is attached so that the
                    // listener can dismiss this exact instance.
                    final AlertDialog alertDialog = builder.create();
                    close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });
                    alertDialog.show();

                }
            });


            // RelativeLayout.LayoutParams takes pixels, and the point's coordinates are used
            // unchanged: x=120 and y=80 put the marker's top-left corner 120 px right of and 80 px
            // below the layout's top-left.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(42, 42);
            params.leftMargin = pointMap.getX();
            params.topMargin = pointMap.getY();
            pointView.setLayoutParams(params);

            constraintLayout.addView(pointView, params);
        }

        return root;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Required for the system to call onPrepareOptionsMenu for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Removes every item supplied by the activity, so no options appear while this fragment is
        // visible.
        menu.clear(); // <-- Clear the upper navigator
    }

    /**
     * Posts a form request through the shared Volley queue and hides the spinner on either
     * outcome; a successful body is passed to parseMaps so that JSON parsing runs off the main
     * thread.
     */
    private void getIMaps() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://norralix.com/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        spinKitView.setVisibility(View.GONE);
                        new parseMaps().execute(response);
                        Log.e("resoponsu", "onResponse: " + response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        spinKitView.setVisibility(View.GONE);
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "imap_get_event");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                params.put("token", PreferencesNorralix.getToken(getContext()));
                params.put("os", "android");

                return params;
            }


        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Scales by screen density and rounds: 21 dp at density 2.0 gives 42 px, and 15 dp at density
     * 1.5 gives 22.5, which rounds to 23.
     */
    public static int dpToPx(int dp, Context context) {
        float px = dp * context.getResources().getDisplayMetrics().density;
        Log.e("tupix", "dpToPx: "+Math.round(px) );
        return Math.round(px);
    }

    /**
     * Flattens the response: a map with three points yields three entries that share the map's id
     * and image, and a map with no points yields none. Any missing or mistyped key throws
     * JSONException to the caller.
     */
    private void parseJSONgetInteractiveMap(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);

        int error = jsonObject.getInt("error");
        String errorName = jsonObject.getString("error_name");
        // The value is discarded, but getInt still throws when "total" is absent or not numeric,
        // which stops the parse before any results are read.
        jsonObject.getInt("total");

        if (error == 0) {
            JSONArray jsonArray = jsonObject.getJSONArray("results");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);

                int id = object.getInt("id");
                String image = object.getString("image");

                JSONArray pointsArray = object.getJSONArray("points");

                for (int j = 0; j < pointsArray.length(); j++) {
                    InteractiveMap interactiveMap = new InteractiveMap();
                    JSONObject object1 = pointsArray.getJSONObject(j);

                    int idPoint = object1.getInt("id");
                    String name = object1.getString("name");
                    String desc = object1.getString("desc");
                    String number = object1.getString("number");
                    int type = object1.getInt("type");
                    int x = object1.getInt("x");
                    int y = object1.getInt("y");

                    interactiveMap.setId(id);
                    interactiveMap.setImage(image);

                    interactiveMap.setIdPoint(idPoint);
                    interactiveMap.setName(name);
                    interactiveMap.setDesc(desc);
                    interactiveMap.setNumber(number);
                    interactiveMap.setType(type);
                    interactiveMap.setX(x);
                    interactiveMap.setY(y);

                    // Order is the map's 1-based position in "results", so every point of the
                    // second map gets order 2.
                    interactiveMap.setOrder(i + 1);
                    interactiveMapArrayList.add(interactiveMap);
                }
            }
        } else {
            // Called from doInBackground, so the toast is shown on the main looper.
            new Handler(Looper.getMainLooper()).post(() -> {
                // The fragment may have been detached by the time the posted task runs, and
                // without an activity the toast cannot be shown.
                if (isAdded() && getActivity() != null) {
                    Toast.makeText(getActivity(), errorName, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * An inner class so it can reach the fragment's list and views; doInBackground runs on a
     * worker thread and onPostExecute on the main thread.
     */
    private class parseMaps extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            String json = strings[0];

            try {
                // Cleared first so a repeated response does not add to old entries; if parsing
                // throws partway, the entries added before the error remain in the list.
                interactiveMapArrayList.clear();
                parseJSONgetInteractiveMap(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Skips drawing when the fragment is detached or nothing was parsed; in either case
            // the spinner is left as it is.
            if (isAdded() && getActivity() != null && !interactiveMapArrayList.isEmpty()) {
                int id = interactiveMapArrayList.get(0).getId();

                if (!interactiveMapArrayList.get(0).getImage().equals("")) {
                    Picasso.get().load(interactiveMapArrayList.get(0).getImage()).into(imageMap);
                }

                // Only the points of the first map are drawn
                for (final InteractiveMap interactiveMap : interactiveMapArrayList) {
                    Log.e("interactivexy", "onPostExecute: " + interactiveMap.toString());

                    // The parse appends each map's points as one contiguous run, so the loop stops
                    // at the first different id: ids 5, 5, 7, 5 draw only the first two.
                    if (id != interactiveMap.getId()) {
                        break;
                    }
                    ImageView pointView = new ImageView(getContext());
                    GradientDrawable gradientDrawable = new GradientDrawable();
                    gradientDrawable.setColor(getResources().getColor(R.color.white));
                    gradientDrawable.setCornerRadius(100f);
                    pointView.setImageDrawable(getResources().getDrawable(R.drawable.ic_map));
                    pointView.setBackground(gradientDrawable);

                    pointView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            LayoutInflater inflater = (LayoutInflater)
                                    getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            final View dialogLayout = inflater.inflate(R.layout.dialog_interactive_maps, null);
                            builder.setView(dialogLayout);

                            TextView title = dialogLayout.findViewById(R.id.interactive_maps_title);
                            TextView text = dialogLayout.findViewById(R.id.interactive_maps_text);
                            Button button = dialogLayout.findViewById(R.id.interactive_maps_button);
                            ImageButton close = dialogLayout.findViewById(R.id.interactive_maps_close);

                            // The cast requires the button's background in the dialog layout to be
                            // a GradientDrawable; it is then tinted with the stored color.
                            GradientDrawable gradientDrawable = (GradientDrawable) button.getBackground();
                            gradientDrawable.setColor(PreferencesNorralix.getColor(getContext()));
                            button.setBackground(gradientDrawable);

                            title.setText(String.valueOf(interactiveMap.getName()));
                            button.setVisibility(View.VISIBLE);

                            final AlertDialog alertDialog = builder.create();
                            close.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alertDialog.dismiss();
                                }
                            });
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            });
                            alertDialog.show();
                        }
                    });


                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(42, 42);
                    // The stored coordinates are shifted 26 px up and left, so x=100 and y=60
                    // become margins of 74 and 34.
                    params.leftMargin = interactiveMap.getX()-26;
                    params.topMargin = interactiveMap.getY()-26;

                    pointView.setLayoutParams(params);

                    constraintLayout.addView(pointView, params);
                }
                // Reached only after drawing, inside the guard above.
                spinKitView.setVisibility(View.GONE);

            }
        }
    }

}
