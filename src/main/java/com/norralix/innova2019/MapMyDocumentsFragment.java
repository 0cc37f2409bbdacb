/*
 * Shows the signed-in user's documents: it fills a local SQLite store from the server, then lists
 * what that store returns in a pull-to-refresh RecyclerView. A refresh runs as a chain.
 * getDocuments posts a request, and parseDocuments rewrites the documents table off the UI thread.
 * Its onPostExecute starts getDocumentsFolder, and parseDocumentFolders rewrites the folders table
 * and then calls loadDocuments. loadDocuments reads the rows in the background through
 * parseLoadDocuments and swaps them into the adapter's list. A stored flag records that the chain
 * has finished once, so later views can skip the network and show the stored rows straight away.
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
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.innova2019.adapter.DocumentsAdapter;
import com.norralix.innova2019.api.AccesPageAPI;
import com.norralix.innova2019.api.PreferencesApp;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.dao.DocumentsDAOImplem;
import com.norralix.innova2019.dao.DocumentsFolderDAOImplem;
import com.norralix.innova2019.model.Document;
import com.norralix.innova2019.model.DocumentFolder;
import com.norralix.innova2019.singleton.VolleySingleton;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pelvovio.norralix.com.emptypage.EmptyPage;

public class MapMyDocumentsFragment extends Fragment {

    private RecyclerView recyclerViewDocuments;
    private DocumentsAdapter documentsAdapter;
    private LinearLayoutManager layoutManagerDocuments;
    /**
     * The same list object is passed to DocumentsAdapter, so it is only cleared and refilled in
     * place and never reassigned.
     */
    private ArrayList<Document> documentArrayList;

    private SwipeRefreshLayout refreshLayout;

    private DocumentsDAOImplem documentsDAOImplem;
    private DocumentsFolderDAOImplem documentsFolderDAOImplem;

    private EventDatabase eventDatabase;

    private DAOFactory daoFactory;

    //Empty page
    private EmptyPage noDocs;

    //Load data
    private SpinKitView spinKitView;

    /**
     * Stops the pull-to-refresh spinner and its animation, so a refresh that is still running does
     * not leave the indicator spinning when the fragment comes back.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
            refreshLayout.destroyDrawingCache();
            refreshLayout.clearAnimation();
        }
    }

    /**
     * Needed so that onPrepareOptionsMenu is called for this fragment; that method then empties
     * the host's menu.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        setHasOptionsMenu(true);
    }

    /**
     * Clears every item in the activity's options menu while this screen is shown.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        //Hide menu
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_map_my_documents, container, false);

        daoFactory = new DAOFactory();
        eventDatabase = new EventDatabase(getActivity());

        //Load data
        spinKitView = rootView.findViewById(R.id.spin_kit_docs);
        refreshLayout = rootView.findViewById(R.id.swipeRefreshDocs);
        noDocs = rootView.findViewById(R.id.no_docs);

        documentsDAOImplem = daoFactory.createDocumentsDAOImplem();
        documentsFolderDAOImplem = daoFactory.createDocumentsFolderDAOImplem();

        //Docs
        documentArrayList = new ArrayList<>();
        recyclerViewDocuments = rootView.findViewById(R.id.recycler_documents);
        // A tap tries to open the document's file URI in whatever app handles ACTION_VIEW, then
        // calls addClickDoc on an AccesPageAPI built with the document's id.
        documentsAdapter = new DocumentsAdapter(getActivity(), documentArrayList, new DocumentsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Document item) {
                // Any exception from parsing the URI or starting the activity is swallowed, for
                // example when no app can handle the URI. In every case the tap still goes on to
                // addClickDoc below.
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(item.getFile()));
                    startActivity(i);
                } catch (Exception e) {
                }

                AccesPageAPI accesPageAPI = new AccesPageAPI(getActivity(), item.getId());
                accesPageAPI.addClickDoc();
            }
        });
        layoutManagerDocuments = new LinearLayoutManager(getActivity());
        recyclerViewDocuments.setAdapter(documentsAdapter);
        recyclerViewDocuments.setLayoutManager(layoutManagerDocuments);
        documentsAdapter.notifyDataSetChanged();
        recyclerViewDocuments.setNestedScrollingEnabled(false);

        //Pull to refresh
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe always goes to the server and reruns the whole documents-then-folders
                // chain. The spinner is not shown here because the refresh indicator is already
                // visible.
                getDocuments();
            }
        });

        //Load data
        Boolean docsOpen = PreferencesApp.getDocsOpen(getActivity());
        // When the flag is set, a sync has already finished at least once, so only the local rows
        // are shown. When it is not set, the spinner stays up while the first server sync runs.
        if (docsOpen) {
            loadDocuments();
        } else {
            spinKitView.setVisibility(View.VISIBLE);
            getDocuments();
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Hides the spinner before the read starts, so the view never shows the spinner and the list
     * together.
     */
    private void loadDocuments() {
        spinKitView.setVisibility(View.GONE);
        new parseLoadDocuments().execute();
    }

    /**
     * Reads this user's documents from the local database in the background and publishes them on
     * the UI thread.
     */
    private class parseLoadDocuments extends AsyncTask<String, String, String> {

        private final ArrayList<Document> loadedDocuments = new ArrayList<>();

        @Override
        protected String doInBackground(String... strings) {
            // Runs off the UI thread, so the rows are read into a separate list; the adapter's
            // list is only replaced in onPostExecute, on the UI thread.
            loadedDocuments.addAll(documentsDAOImplem.selectMyDocuments(eventDatabase));
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The task can finish after the fragment has been detached, and touching the views or
            // adapter then could fail, so nothing is updated in that case.
            if (MapMyDocumentsFragment.this.isAdded() && getActivity() != null) {
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
                documentArrayList.clear();
                documentArrayList.addAll(loadedDocuments);
                documentsAdapter.notifyDataSetChanged();
                // An empty result shows the empty page. This covers a sync that returned no
                // documents and a failed first sync that left nothing stored.
                if (documentArrayList.size() == 0) {
                    noDocs.setVisibility(View.VISIBLE);
                } else {
                    noDocs.setVisibility(View.GONE);
                }
            }
        }
    }

    /***************************
     Get docs
     ***************************/
    private void getDocuments() {
        // Posts the request through the shared Volley queue. On success the raw reply goes to
        // parseDocuments; on failure the stored rows are shown instead.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://norralix.com/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Parsing and database writes go to a background task, because Volley
                        // calls this listener on the main thread.
                        new parseDocuments().execute(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // All of this handling is skipped if the fragment is no longer attached.
                        if (MapMyDocumentsFragment.this.isAdded() && getActivity() != null) {
                            if (refreshLayout != null) {
                                refreshLayout.setRefreshing(false);
                            }
                            // The dialog only appears when the documents table is empty, meaning
                            // there is nothing offline to fall back on. Because it cannot be
                            // cancelled, the user must press Ok, which leaves this screen.
                            if (documentsDAOImplem.select(eventDatabase).size() == 0) {
                                new AlertDialog.Builder(getContext())
                                        .setTitle(getString(R.string.no_internet_popup_title))
                                        .setMessage(getString(R.string.no_internet_popup_text))
                                        .setCancelable(false)
                                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {


                                                // Picks the screen to return to. The home fragment
                                                // is chosen when the stored home setting equals 1;
                                                // otherwise MapNorralixActivity.listMeetmap decides
                                                // between the explore fragment and the Meetmap
                                                // fragment.
                                                Fragment fragment = null;
                                                if (PreferencesNorralix.getHomeActivated(getContext()) == 1) {
                                                    fragment = new MapHomeFragment();
                                                } else {
                                                    if (MapNorralixActivity.listMeetmap) {
                                                        fragment = new MapExploreFragment();
                                                    } else {
                                                        fragment = new MeetmapFragment();
                                                    }
                                                }
                                                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                                fragmentTransaction.replace(R.id.content_map, fragment);
                                                // Adding the transaction to the back stack lets Back
                                                // return to this documents screen.
                                                fragmentTransaction.addToBackStack(null);
                                                fragmentTransaction.commit();
                                            }
                                        }).show();
                            }
                            // The toast and the local reload run whether or not the dialog was
                            // shown, so any stored documents are still listed.
                            String error_name = getActivity().getResources().getString(R.string.no_internet);
                            Toast.makeText(getActivity(), "" + error_name, Toast.LENGTH_SHORT).show();
                            loadDocuments();
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "meetmap_get_documents");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("lang", Locale.getDefault().getLanguage());
                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * First step of the chain: it rewrites the documents table from the server reply, then hands
     * over to the folder request.
     */
    private class parseDocuments extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            try {

                // The table is emptied before parsing. A reply that throws JSONException therefore
                // leaves it empty, or holding only the rows inserted before the failing entry.
                documentsDAOImplem.delete(eventDatabase);
                parseJSONgetDocuments(strings[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (MapMyDocumentsFragment.this.isAdded() && getActivity() != null) {
                // The folder request starts after the documents pass, whether that pass succeeded
                // or hit a parse error.
                getDocumentsFolder();
            }
        }
    }

    /**
     * Expects an object with error, error_name, total and, when error is 0, a results array. Each
     * entry becomes one Document row. A nonzero error inserts nothing, so the table stays empty
     * after the delete above.
     */
    private void parseJSONgetDocuments(String response) throws JSONException {
        JSONObject reader = new JSONObject(response);
        int error = reader.getInt("error");
        // Neither value is used, but getString and getInt throw JSONException when the key is
        // missing, so the reply must contain both fields.
        reader.getString("error_name");
        reader.getInt("total");

        if (error == 0) {
            JSONArray jsonArray = reader.getJSONArray("results");
            // Every key read below is required. One entry without, say, "folder" aborts the loop,
            // and the entries before it remain inserted.
            for (int i = 0; i < jsonArray.length(); i++) {
                Document document = new Document();

                JSONObject json_data = jsonArray.getJSONObject(i);

                Log.d("--------------", "" + json_data.toString());

                int id = json_data.getInt("id");
                int my = json_data.getInt("my");
                String name = json_data.getString("name");
                String desc = json_data.getString("description");
                String file = json_data.getString("file");
                String format = json_data.getString("format");
                int session_id = json_data.getInt("session");
                int folder_id = json_data.getInt("folder");

                document.setId(id);
                document.setName(name);
                document.setDesc(desc);
                document.setFile(file);
                document.setFormat(format);
                document.setSession(session_id);
                document.setFolder(folder_id);
                document.setMy(my);

                // Rows are written one by one on the background thread; the UI only sees them
                // through the later call to loadDocuments.
                documentsDAOImplem.insert(document, eventDatabase);

            }
        }
    }

    /**
     * Second request of the chain. It has the same shape as getDocuments but sends a different
     * action, and its reply goes to parseDocumentFolders.
     */
    private void getDocumentsFolder() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://norralix.com/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        new parseDocumentFolders().execute(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Unlike the documents failure, this path shows no dialog. The documents
                        // table was already rewritten, so the toast is followed by showing those
                        // rows.
                        if (MapMyDocumentsFragment.this.isAdded() && getActivity() != null) {
                            if (refreshLayout != null) {
                                refreshLayout.setRefreshing(false);
                            }
                            String error_name = getActivity().getResources().getString(R.string.no_internet);
                            Toast.makeText(getActivity(), "" + error_name, Toast.LENGTH_SHORT).show();
                            loadDocuments();
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "meetmap_get_documents_folders");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("lang", Locale.getDefault().getLanguage());
                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Final step of the chain: it rewrites the folders table, then shows the documents and records
     * that a full sync has happened.
     */
    private class parseDocumentFolders extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            try {

                // The folders table is cleared before parsing, just as the documents table was.
                documentsFolderDAOImplem.delete(eventDatabase);
                parseJSONgetDocumentsFolder(strings[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (MapMyDocumentsFragment.this.isAdded() && getActivity() != null) {
                //Load docs
                loadDocuments();
                // The flag is set even when either reply carried an error code or failed to parse,
                // because this runs once the task completes, whatever the outcome.
                PreferencesApp.setDocsOpen(getActivity(), true);


            }
        }
    }

    /**
     * Turns each folder entry into a DocumentFolder row with its id, name and an order number.
     */
    private void parseJSONgetDocumentsFolder(String response) throws JSONException {
        JSONObject reader = new JSONObject(response);
        int error = reader.getInt("error");
        reader.getString("error_name");
        int total = reader.getInt("total");

        if (error == 0) {
            JSONArray jsonArray = reader.getJSONArray("results");
            // The loop count comes from the reply's total field, not from the length of the
            // results array.
            for (int i = 0; i < total; i++) {
                DocumentFolder folderDoc = new DocumentFolder();

                JSONObject json_data = jsonArray.getJSONObject(i);

                int id = json_data.getInt("id");
                String name = json_data.getString("name");

                folderDoc.setId(id);
                folderDoc.setName(name);
                // The order follows the server's position and starts at 1. For example, the third
                // entry (i = 2) is stored with order 3.
                folderDoc.setOrder(i + 1);

                documentsFolderDAOImplem.insert(folderDoc, eventDatabase);
            }
        }
    }
}
