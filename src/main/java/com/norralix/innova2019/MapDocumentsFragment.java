/*
 * Shows an event's documents and document folders in two lists, backed by a local database that is
 * refreshed from the server. On first display, or on any swipe refresh, a POST fetches documents.
 * Once they are stored, a second POST fetches folders, and the docs-open preference is set only
 * when both parse without exception, so later views read straight from the database. Each parse
 * runs in an AsyncTask that replaces the stored rows. Every path that finishes while the fragment
 * is attached, whether it succeeds or fails, ends in loadDocuments, which reads both tables off
 * the main thread and swaps the rows into the adapters' lists.
 */
package com.norralix.innova2019;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.innova2019.adapter.DocumentsAdapter;
import com.norralix.innova2019.adapter.DocumentsFolderAdapter;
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

public class MapDocumentsFragment extends Fragment {

    private RecyclerView recyclerViewDocuments, recyclerViewDocumentsFolder;
    private DocumentsAdapter documentsAdapter;
    private DocumentsFolderAdapter documentsFolderAdapter;
    /**
     * Both lists are handed to their adapters at construction and are later refilled in place,
     * never reassigned, with notifyDataSetChanged called after each refill.
     */
    private ArrayList<Document> documentArrayList;
    private ArrayList<DocumentFolder> documentFolderArrayList;
    private LinearLayoutManager layoutManagerDocuments, layoutManagerDocumentsFolder;
    private SpinKitView spinKitView;
    private TextView documentsFolder;
    private SwipeRefreshLayout refreshLayout;
    private EmptyPage noDocs;
    private DAOFactory daoFactory;
    private DocumentsDAOImplem documentsDAOImplem;
    private EventDatabase eventDatabase;
    private DocumentsFolderDAOImplem documentsFolderDAOImplem;

    @Override
    public void onPause(){
        super.onPause();
        if(refreshLayout!=null){
            refreshLayout.setRefreshing(false);
            refreshLayout.destroyDrawingCache();
            refreshLayout.clearAnimation();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        setHasOptionsMenu(true);
    }
    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_documents, container, false);

        daoFactory = new DAOFactory();
        eventDatabase = EventDatabase.getInstance(getActivity());
        documentsFolder = (TextView) view.findViewById(R.id.documents_folder);
        spinKitView = (SpinKitView) view.findViewById(R.id.spin_kit_docs);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshDocs);
        noDocs = (EmptyPage) view.findViewById(R.id.no_docs);

        documentsDAOImplem = daoFactory.createDocumentsDAOImplem();
        documentsFolderDAOImplem = daoFactory.createDocumentsFolderDAOImplem();

        documentArrayList = new ArrayList<>();
        documentFolderArrayList = new ArrayList<>();
        recyclerViewDocuments = (RecyclerView) view.findViewById(R.id.recycler_documents);
        documentsAdapter = new DocumentsAdapter(getActivity(), documentArrayList, new DocumentsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Document document) {
                // Opens the document's file address in whichever app handles it. Any failure, such
                // as no app being able to view it, is swallowed, and the click is still reported
                // to the server below.
                try{
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(document.getFile()));
                    startActivity(intent);
                }catch (Exception e){

                }
                new AccesPageAPI(getActivity(), document.getId()).addClickDoc();
            }
        });
        layoutManagerDocuments = new LinearLayoutManager(getActivity());
        recyclerViewDocuments.setAdapter(documentsAdapter);
        recyclerViewDocuments.setLayoutManager(layoutManagerDocuments);
        documentsAdapter.notifyDataSetChanged();
        recyclerViewDocuments.setNestedScrollingEnabled(false);

        recyclerViewDocumentsFolder = (RecyclerView) view.findViewById(R.id.recycler_documents_folder);
        documentsFolderAdapter = new DocumentsFolderAdapter(getActivity(), documentFolderArrayList, new DocumentsFolderAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(DocumentFolder documentFolder) {
                // Folder contents open in MapDocumentsActivity, which receives the folder's id and
                // name as the "id" and "title" extras.
                Intent intent = new Intent(getActivity(), MapDocumentsActivity.class);
                intent.putExtra("id", documentFolder.getId());
                intent.putExtra("title", documentFolder.getName());
                startActivity(intent);
            }
        });
        layoutManagerDocumentsFolder = new LinearLayoutManager(getActivity());
        recyclerViewDocumentsFolder.setAdapter(documentsFolderAdapter);
        recyclerViewDocumentsFolder.setLayoutManager(layoutManagerDocumentsFolder);
        documentsFolderAdapter.notifyDataSetChanged();
        recyclerViewDocumentsFolder.setNestedScrollingEnabled(false);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull always goes back to the server, even when the docs-open flag would let
                // creation read the cache.
                getDocuments();
            }
        });

        if(PreferencesApp.getDocsOpen(getActivity())){
            loadDocuments();
        }
        else{
            spinKitView.setVisibility(View.VISIBLE);
            getDocuments();
        }

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void loadDocuments(){
        // Hides the first-load spinner. Each finished network path lands here, so the spinner
        // shown in onCreateView is cleared once a fetch ends while the fragment is attached.
        spinKitView.setVisibility(View.GONE);
        new parseLoadDocuments().execute();
    }

    /**
     * Reads documents and folders on a background thread into task-owned lists, then copies them
     * into the adapters' lists in onPostExecute, so those lists are only changed on the main
     * thread.
     */
    private class parseLoadDocuments extends AsyncTask<String, String, String> {
        private final ArrayList<Document> loadedDocuments = new ArrayList<>();
        private final ArrayList<DocumentFolder> loadedFolders = new ArrayList<>();
        @Override
        protected String doInBackground(String... params) {
            loadedDocuments.addAll(documentsDAOImplem.selectDocumentsNoFolders(eventDatabase));
            loadedFolders.addAll(documentsFolderDAOImplem.select(eventDatabase));
            return null;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The task can finish after the fragment has been removed, and touching its views then
            // would act on a detached fragment, so in that case the result is dropped.
            if(isAdded()&&getActivity()!=null){
                documentArrayList.clear();
                documentFolderArrayList.clear();
                documentArrayList.addAll(loadedDocuments);
                documentFolderArrayList.addAll(loadedFolders);
                if(refreshLayout!=null){
                    refreshLayout.setRefreshing(false);
                }
                // The folders heading is shown only when there is at least one folder.
                if(documentFolderArrayList.size() == 0){
                    documentsFolder.setVisibility(View.GONE);
                }
                else{
                    documentsFolder.setVisibility(View.VISIBLE);
                }
                documentsAdapter.notifyDataSetChanged();
                documentsFolderAdapter.notifyDataSetChanged();
                // The empty page appears only when both lists are empty, so a folder with no loose
                // documents still counts as content.
                if(documentArrayList.size() == 0 && documentFolderArrayList.size() == 0){
                    noDocs.setVisibility(View.VISIBLE);
                }
                else{
                    noDocs.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Posts the documents request, and parseDocuments parses the response off the main thread. On
     * a network error, it stops the refresh indicator, shows the no-internet toast and falls back
     * to whatever rows the database already holds.
     */
    private void getDocuments() {
        StringRequest request = new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                new parseDocuments().execute(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if(isAdded()&&getActivity()!=null){
                    if(refreshLayout!=null){
                        refreshLayout.setRefreshing(false);
                    }
                    Toast.makeText(getActivity(), ""+getActivity().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    loadDocuments();
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "meetmap_get_documents");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("lang", Locale.getDefault().getLanguage());

                params.put("os", "android");

                return params;
            }
        };
        // The request goes onto the queue held by VolleySingleton, and Volley delivers the
        // listener callbacks on the main thread.
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    private class parseDocuments extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            try{
                // Old rows are removed before inserting, so documents deleted on the server
                // disappear locally. A response with a nonzero error or a parse failure leaves the
                // stored rows untouched.
                parseJSONgetDocuments(params[0]);
            }catch (JSONException e){
                e.printStackTrace();
                return "error";
            }
            return null;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(isAdded()&&getActivity()!=null){
                // Folders are fetched only after the documents were stored. On a parse failure or
                // a server error, the folder request is skipped and the existing local rows are
                // shown, which leaves the docs-open flag unset so the next view retries the
                // server.
                if(result == null){
                    getDocumentsFolder();
                }
                else{
                    loadDocuments();
                }
            }
        }
    }

    /**
     * Expects an object with "error", "error_name" and a "results" array. A missing key, a wrong
     * type or a nonzero error throws JSONException, which the caller catches before any delete.
     */
    private void parseJSONgetDocuments(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");
        if (error == 0) {
            JSONArray jsonArray = jsonObject.getJSONArray("results");
            ArrayList<Document> documents = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                Document document = new Document();
                JSONObject jsonDate = jsonArray.getJSONObject(i);
                int documents_id = jsonDate.getInt("id");
                String documents_name = jsonDate.getString("name");
                String documents_desc = jsonDate.getString("description");
                String documents_file = jsonDate.getString("file");
                String documents_format = jsonDate.getString("format");
                int documents_session = jsonDate.getInt("session");
                int documents_folder = jsonDate.getInt("folder");
                int documents_my = jsonDate.getInt("my");
                document.setId(documents_id);
                document.setName(documents_name);
                document.setDesc(documents_desc);
                document.setFile(documents_file);
                document.setFormat(documents_format);
                document.setSession(documents_session);
                document.setFolder(documents_folder);
                document.setMy(documents_my);
                // Order records the position in the server's array, starting at 1: the third
                // entry, at i = 2, gets order 3, so the stored rows keep the server's sequence.
                document.setOrder(i+1);
                documents.add(document);
            }
            documentsDAOImplem.delete(eventDatabase);
            for (Document stored : documents) {
                documentsDAOImplem.insert(stored, eventDatabase);
            }
        } else {
            // The server's error_name becomes the exception message, which parseDocuments only
            // prints before falling back to the cached rows.
            throw new JSONException(error_name);
        }
    }

    /**
     * Second step of the sync, started only from parseDocuments after the documents were stored.
     * Its error listener does the same as the one in getDocuments: it stops the indicator, shows
     * the toast and shows the cached rows.
     */
    private void getDocumentsFolder() {
        StringRequest request = new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                new parseDocumentFolders().execute(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if(isAdded()&&getActivity()!=null){
                    if(refreshLayout!=null){
                        refreshLayout.setRefreshing(false);
                    }
                    Toast.makeText(getActivity(), ""+getActivity().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    loadDocuments();
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "meetmap_get_documents_folders");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("lang", Locale.getDefault().getLanguage());

                params.put("os", "android");

                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    private class parseDocumentFolders extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            try{
                parseJSONgetDocumentsFolder(params[0]);
            }catch (JSONException e){
                e.printStackTrace();
                return "error";
            }
            return null;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // loadDocuments runs whatever the outcome, so the screen reflects what is stored. The
            // docs-open flag is set only when the folder parse returned normally, and from then on
            // onCreateView reads the database instead of fetching.
            if(isAdded()&&getActivity()!=null){
                loadDocuments();
                if(result == null){
                    PreferencesApp.setDocsOpen(getActivity(), true);
                }
            }
        }
    }

    /**
     * A nonzero error here returns without touching the stored folders and without throwing,
     * unlike the documents parser. parseDocumentFolders therefore treats it as success and sets
     * the docs-open flag.
     */
    private void parseJSONgetDocumentsFolder(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");
        if (error == 0) {
            JSONArray jsonArray = jsonObject.getJSONArray("results");
            ArrayList<DocumentFolder> folders = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                DocumentFolder documentFolder = new DocumentFolder();
                JSONObject jsonDate = jsonArray.getJSONObject(i);
                int menu_id = jsonDate.getInt("id");
                String menu_name = jsonDate.getString("name");
                documentFolder.setId(menu_id);
                documentFolder.setName(menu_name);
                // Folders get the same 1-based order as documents: the first entry gets 1, the
                // second 2, and so on.
                documentFolder.setOrder(i+1);
                folders.add(documentFolder);
            }
            // Stored folders are replaced only after every entry has parsed, because a bad entry
            // throws before this delete and the previous folders are kept.
            documentsFolderDAOImplem.delete(eventDatabase);
            for (DocumentFolder stored : folders) {
                documentsFolderDAOImplem.insert(stored, eventDatabase);
            }
        }
    }

}
