/*
 * Shows the event's news items: it refreshes a local copy from the server every time the view is
 * created or the list is pulled down. getNews posts the request, parseNews parses the reply off
 * the UI thread and rewrites the news and image tables, and loadNews reads the news table back
 * into the adapter's list. Stored news appear at once when the table already has rows, and then
 * the server copy replaces them. The list and adapter are static fields, so each new view replaces
 * the ones set by the previous view.
 */
package com.norralix.innova2019;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.gson.Gson;
import com.norralix.innova2019.adapter.NewsAdapter;
import com.norralix.innova2019.api.AccesPageAPI;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.dao.ImageNewsDAOImplem;
import com.norralix.innova2019.dao.NewsDAOImplem;
import com.norralix.innova2019.model.ImageNews;
import com.norralix.innova2019.model.News;
import com.norralix.innova2019.singleton.VolleySingleton;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pelvovio.norralix.com.emptypage.EmptyPage;

public class MapNewsFragment extends Fragment {

    private SpinKitView spinKitView;

    //EmptyPage
    private EmptyPage noNews;

    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    //News
    public static ArrayList<News> newsArrayList;
    private NewsDAOImplem newsDAOImplem;
    private ImageNewsDAOImplem imageNewsDAOImplem;
    /**
     * Working buffer for the images of a single news item while parsing. It is cleared for each
     * item and is shared by every parse.
     */
    private ArrayList<ImageNews> imageArrayList = new ArrayList<>();

    private RecyclerView recyclerView;
    /**
     * Reassigned in each onCreateView, so it always refers to the adapter of the most recently
     * created view.
     */
    public static NewsAdapter newsAdapter;

    private SwipeRefreshLayout refreshLayout;

    private String REGISTER_URL = "https://norralix.com/api/index.php";

    /**
     * Same purpose as in the documents screen: it makes onPrepareOptionsMenu run, and that method
     * clears the menu.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        //Hide menu
        menu.clear();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_news, container, false);

        // Takes the shared database instance from getInstance rather than building a new one.
        eventDatabase = EventDatabase.getInstance(getActivity());
        daoFactory = new DAOFactory();
        newsDAOImplem = daoFactory.createNewsDAOImplem();
        imageNewsDAOImplem = daoFactory.createImageNewsDAOImplem();

        //News
        newsArrayList = new ArrayList<>();
        recyclerView = view.findViewById(R.id.recycler_view_news);
        spinKitView = view.findViewById(R.id.spin_kit_news);
        noNews = view.findViewById(R.id.no_news);

        //Pull to refresh
        refreshLayout = view.findViewById(R.id.refreshNews);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getNews();
            }
        });

        newsAdapter = new NewsAdapter(getActivity(), newsArrayList, new NewsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(News item) {

                //Access page
                AccesPageAPI accesPageAPI = new AccesPageAPI(getActivity(), 57);
                // Calls addInteractionContent with the tapped item's id on an AccesPageAPI built
                // with the fixed value 57, before opening the detail screen.
                accesPageAPI.addInteractionContent(item.getId());

                Intent detailNewsActivity = new Intent(getActivity(), DetailNewsActivity.class);
                Bundle bundle = new Bundle();
                // The whole News object is put in the extras under "news" as a Serializable, which
                // requires News to be serializable.
                bundle.putSerializable("news", item);
                detailNewsActivity.putExtras(bundle);
                startActivity(detailNewsActivity);
            }
        });
        recyclerView.setAdapter(newsAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));


        // When rows are already stored, the spinner is hidden and they are shown at once. Either
        // way, the server request below always runs.
        if (newsDAOImplem.select(eventDatabase).size() > 0) {
            spinKitView.setVisibility(View.GONE);
            loadNews();
        }

        //Refresh from server
        getNews();

        return view;
    }

    /*********************************
     Load news
     *********************************/
    private void getNews() {
        // Posts the news request through the shared Volley queue. Success leads to parseNews, and
        // failure falls back to the stored rows.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        Log.d("dddddddddddd", "" + response);
                        // A reply that arrives after the fragment has been detached is dropped, so
                        // the tables keep their current contents.
                        if (MapNewsFragment.this.isAdded() && getActivity() != null) {
                            // Both tables are emptied only once the reply has been parsed, so a
                            // reply that fails to parse keeps the stored news.
                            new parseNews().execute(response);
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure, whatever is stored is shown, the refresh indicator stops,
                        // and the empty page is made visible.
                        if (MapNewsFragment.this.isAdded() && getActivity() != null) {
                            loadNews();
                            if (refreshLayout != null) {
                                refreshLayout.setRefreshing(false);
                            }
                            noNews.setVisibility(View.VISIBLE);
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "news_get_all");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("os", "android");
                return params;
            }

        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }


    /**
     * Parses the reply and rewrites the tables in the background, then reloads the list on the UI
     * thread.
     */
    public class parseNews extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            try {
                // A JSONException is only printed, and onPostExecute still reloads the list from
                // the tables.
                parseJSONgetNewNews(strings[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (MapNewsFragment.this.isAdded() && getActivity() != null) {
                // This runs whatever the parse outcome, so the list always reflects what the
                // tables hold after the attempt.
                loadNews();
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
            }
        }
    }

    /**
     * Expects error, error_name, total and, when error is 0, a results array in which each entry
     * carries an images array. Every result is collected into memory first, and the tables are
     * written only after the whole array has parsed.
     */
    private void parseJSONgetNewNews(String response) throws JSONException {

        String error_name;
        JSONObject reader = new JSONObject(response);
        int error = reader.getInt("error");
        error_name = reader.getString("error_name");
        // The value is unused, but the key must be present or a JSONException is thrown.
        reader.getInt("total");

        if (error == 0) {
            // Each news item's images are stored twice: as rows in the image table, and as a JSON
            // string inside the news row.
            Gson gson = new Gson();
            ArrayList<News> parsedNews = new ArrayList<>();
            ArrayList<ImageNews> parsedImages = new ArrayList<>();
            JSONArray jsonArray = reader.getJSONArray("results");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json_data = jsonArray.getJSONObject(i);
                News news = new News();
                int id = json_data.getInt("id");
                String title = json_data.getString("title");
                String body = json_data.getString("body");
                int hidden = json_data.getInt("hidden");
                String date = json_data.getString("date");

                JSONArray images_array = json_data.getJSONArray("images");

                news.setId(id);
                news.setTitle(title);
                news.setBody(body);
                news.setDate(date);
                news.setHidden(hidden);
                // The order follows the server's position and starts at 1, so the first result
                // gets order 1.
                news.setOrder(i + 1);

                // Cleared for each news item, so every item's JSON holds only its own images and
                // not those of earlier items.
                imageArrayList.clear();

                for (int j = 0; j < images_array.length(); j++) {
                    JSONObject image_data = images_array.getJSONObject(j);

                    ImageNews imageNew = new ImageNews();

                    int id_image = image_data.getInt("id");
                    String description = image_data.getString("description");
                    String image = image_data.getString("image");

                    imageNew.setId(id_image);
                    imageNew.setDescription(description);
                    imageNew.setImage(image);

                    imageArrayList.add(imageNew);

                    // Collects the images of every item. For example, two items with 2 and 0
                    // images give 2 image rows, with image_array strings of a two-element array
                    // and "[]".
                    parsedImages.add(imageNew);
                }

                // Gson serializes the current item's images, each with its id, description and
                // image fields, into the string stored on the news row.
                news.setImage_array(gson.toJson(imageArrayList));

                parsedNews.add(news);

            }
            // Both tables are replaced together, and images are inserted before news.
            newsDAOImplem.delete(eventDatabase);
            imageNewsDAOImplem.delete(eventDatabase);
            for (ImageNews parsedImage : parsedImages) {
                imageNewsDAOImplem.insert(parsedImage, eventDatabase);
            }
            for (News parsed : parsedNews) {
                newsDAOImplem.insert(parsed, eventDatabase);
            }
        } else {
            // An error code from the server also empties both tables, so loadNews then shows the
            // empty page.
            newsDAOImplem.delete(eventDatabase);
            imageNewsDAOImplem.delete(eventDatabase);
            // Runs on a background thread, so the toast is posted to the UI thread
            final String message = "" + error_name;
            final Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }


    /**
     * Reads every stored news row on the calling thread, replaces the contents of the list shared
     * with the adapter, and updates the empty page to match. It does nothing when the fragment has
     * no activity.
     */
    public void loadNews() {
        if (getActivity() != null) {

            spinKitView.setVisibility(View.GONE);
            newsArrayList.clear();
            newsArrayList.addAll(newsDAOImplem.select(eventDatabase));

            // Zero rows show the empty page; any rows hide it.
            if (newsArrayList.size() == 0) {
                noNews.setVisibility(View.VISIBLE);
            } else if (newsArrayList.size() > 0) {
                noNews.setVisibility(View.GONE);
            }
            newsAdapter.notifyDataSetChanged();
        }
    }

}
