/*
 * Shows one section's pages in a vertical list, with the section id taken from the fragment
 * arguments. onCreateView builds the list and adapter, then posts a form request through the
 * shared Volley queue with the action, event, token and section id. The response body goes to
 * parseSection. Its background step fills parsedPages and description, and onPostExecute moves the
 * pages into the adapter's list, refreshes it and shows or hides the title text. Tapping a page
 * logs an interaction and opens it by type: an in-app page, a web link or a file URI. If the
 * request fails before any page has loaded, a dialog replaces this fragment with another screen.
 */
package com.norralix.innova2019;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.innova2019.CustomView.SimpleDividerItemDecoration;
import com.norralix.innova2019.adapter.SectionAdapter;
import com.norralix.innova2019.api.AccesPageAPI;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.model.SectionPage;
import com.norralix.innova2019.singleton.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapSectionFragment extends Fragment {

    /**
     * Read from the "id" argument in onCreate and sent as the "section" parameter; stays 0 when
     * the fragment has no arguments.
     */
    private int id_section = 0;
    private RecyclerView recyclerView;
    /**
     * The adapter is built over this list, so its contents are replaced in place and the field is
     * never reassigned after onCreateView.
     */
    private ArrayList<SectionPage> sectionPageArrayList;
    /** Filled by the parse task off the main thread, then copied into the adapter's list on it. */
    private ArrayList<SectionPage> parsedPages;
    private SectionAdapter adapter;
    private TextView textView;
    /**
     * Set from the last successful response; an empty string hides the title view. It is written
     * on the background thread and read in onPostExecute.
     */
    private String description="";

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param id the id of the section.
     * @return A new instance of fragment MapSectionFragment.
     */
    public static MapSectionFragment newInstance(int id) {
        MapSectionFragment fragment = new MapSectionFragment();
        Bundle args = new Bundle();
        // The key "id" must match the one onCreate reads back.
        args.putInt("id", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            id_section = getArguments().getInt("id");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Needed for onPrepareOptionsMenu to be called; that method clears the menu, so this
        // screen shows no toolbar items.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_map_section, container, false);
        textView=(TextView) view.findViewById(R.id.section_title);
        // Created before the adapter and before the request, so both the adapter and the error
        // listener's size check see the same list.
        sectionPageArrayList=new ArrayList<>();
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_sections);
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getContext()));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        adapter = new SectionAdapter(this.getContext(),  sectionPageArrayList, new SectionAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(SectionPage item) {
                // Logs the tap with the page id before navigating, whatever the page type.
                new AccesPageAPI(getActivity(), 50).addInteractionContent(item.getId());
                 // Type 0 is an in-app page: the whole SectionPage is passed as an extra to
                 // SectionPageActivity.
                 if (item.getType()==0){
                    Intent i=new Intent(getContext(),SectionPageActivity.class);
                    i.putExtra("page",item);
                    startActivity(i);
                }else if (item.getType()==1){
                    String url = item.getUrl();
                    if (!url.startsWith("http://") && !url.startsWith("https://"))
                        url = "http://" + url;
                     Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(i);
                }else{
                     // Any type other than 0 or 1 opens the file field as a URI with ACTION_VIEW
                     // and no MIME type, so the system picks the app.
                     Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(item.getFile()));
                    startActivity(intent);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        // The request is sent each time the view is created, so coming back to this fragment loads
        // the pages again.
        getSections();

        return  view;
    }


    /**
     * Sends the section_get POST. On success the raw body goes to parseSection; on failure the
     * error listener decides whether to leave the screen.
     */
    private void getSections() {
        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.events-app.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("loguesito",  "onResponse: "+ response);

                        // Parsing runs off the main thread; the parsed pages and description are
                        // filled there and only shown in onPostExecute.
                        new parseSection().execute(response);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // The callback can arrive after the fragment is detached, when getContext and
                // getString would fail, so it stops here.
                if (!isAdded() || getActivity() == null) {
                    return;
                }

                // The dialog appears only while no page is shown; a failed reload after earlier
                // data keeps the list and shows nothing.
                if(sectionPageArrayList.size()==0){
                    AlertDialog.Builder builder;
                    builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(getString(R.string.no_internet_popup_title))
                            .setMessage(getString(R.string.no_internet_popup_text))
                            .setCancelable(false)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    Fragment fragment = null;

                                    // The target is the home fragment when the home preference is
                                    // 1; otherwise the static MapNorralixActivity flag chooses
                                    // between the explore and meetmap fragments.
                                    if(PreferencesNorralix.getHomeActivated(getContext())==1){
                                        fragment = new MapHomeFragment();
                                    }else{
                                        if(MapNorralixActivity.listMeetmap){
                                            fragment = new MapExploreFragment();
                                        }else{
                                            fragment = new MeetmapFragment();
                                        }
                                    }
                                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                                    transaction.replace(R.id.content_map, fragment);
                                    // Goes on the back stack, so Back returns to this section,
                                    // which then requests its pages again.
                                    transaction.addToBackStack(null);
                                    transaction.commit();
                                }
                            }).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // These become the POST form fields; event and token are read from preferences
                // when the request is sent, not when it is built.
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("action", "section_get");
                parameters.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                parameters.put("token", PreferencesNorralix.getToken(getContext()));
                parameters.put("section", String.valueOf(id_section));
                return parameters;
            }
        };

        // The request runs on the app-wide Volley queue, and its listeners are called back on the
        // main thread.
        VolleySingleton.getInstance(getContext()).addToRequestQueue(stringRequest);
    }

    /**
     * The result string is always null; the work is done by side effects on parsedPages and
     * description, and parsedPages is copied into sectionPageArrayList on the main thread.
     */
    public class parseSection extends AsyncTask< String, String, String > {

        @Override
        protected String doInBackground(String... strings) {
            try {
                // A JSON error is only printed. If it happens before parsedPages is created, the
                // field stays null; if it happens inside the loop, the pages read so far are
                // shown.
                parseJSONgetSections(strings[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute( String s ) {
            super.onPostExecute( s );

            // A null value means no new parse result. Resetting it after the copy keeps a later
            // failed parse from copying the same pages again.
            if(parsedPages!=null){
                sectionPageArrayList.clear();
                sectionPageArrayList.addAll(parsedPages);
                parsedPages = null;
            }

            // Runs even when parsedPages was null, so a failed parse simply redraws the current
            // list.
            if(adapter!=null){
                adapter.notifyDataSetChanged();
            }

            // The description persists across responses, so a failed or error response keeps the
            // previous text.
            if(!description.equals("")){
                textView.setText(description);
                textView.setVisibility(View.VISIBLE);
            }else{
                textView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Both "error" and "error_name" must be present or a JSONException is thrown; only error 0
     * changes parsedPages and description.
     */
    private void parseJSONgetSections( String response ) throws JSONException {

        JSONObject jResponse = new JSONObject(response);
        int error = jResponse.getInt("error");
        String error_name = jResponse.getString("error_name");

        if (error==0){
            // A new list each time, so repeated responses do not duplicate pages.
            parsedPages = new ArrayList<>();
            JSONObject pack = jResponse.getJSONObject("result");
            JSONArray jSections = pack.getJSONArray("pages");
            description = pack.getString("desc");

            // Each entry needs all six keys: id, title, body, type, url and file. A missing key
            // ends the parse with the pages added so far.
            for(int i = 0; i < jSections.length(); i++){

                SectionPage sP = new SectionPage();
                JSONObject r = jSections.getJSONObject(i);
                int id = r.getInt( "id" );
                String title = r.getString( "title" );
                // This local holds the page body and hides the description field only inside the
                // loop, so the section description is not changed here.
                String description = r.getString( "body" );
                int type = r.getInt("type");
                String url = r.getString( "url" );
                String file = r.getString( "file" );

                sP.setId( id );
                sP.setTitle( title );
                sP.setBody(description);
                sP.setType(type);
                sP.setUrl( url );
                sP.setFile( file );
                parsedPages.add( sP );
            }

        }
    }
}
