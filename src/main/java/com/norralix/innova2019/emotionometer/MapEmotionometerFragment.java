/*
 * Shows the datasets of one chart and lets the user place a point on an open one. onCreateView
 * reads the mode, builds the adapter over chartArrayList and dataChartArrayList, and calls
 * getChart. getChart posts a chart_get request, and parseChart parses the reply into the parsed
 * lists off the main thread. Its onPostExecute then copies them into the adapter's lists and
 * refreshes the view. A released touch opens a confirmation dialog; yes calls setPoint, and once
 * parseSetPoint has handled the reply getChart runs again so the new point shows. The menu item
 * replaces this fragment with one in the other mode.
 */
package com.norralix.innova2019.emotionometer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.norralix.innova2019.R;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.singleton.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapEmotionometerFragment extends Fragment {

    private LinearLayout linearLayout;
    /**
     * The same list objects are handed to the adapter, and they are changed only on the main
     * thread, in parseChart.onPostExecute.
     */
    private ArrayList<Chart> chartArrayList = new ArrayList<>();
    private ArrayList<DataChart> dataChartArrayList = new ArrayList<>();
    /** Filled by the parse task off the main thread, then copied into the adapter's lists on it. */
    private final ArrayList<Chart> parsedCharts = new ArrayList<>();
    private final ArrayList<DataChart> parsedDataCharts = new ArrayList<>();
    private EmocionometroAdapter emocionometroAdapter;
    private RecyclerView recyclerView;
    /**
     * 1 is results mode, which shows every point; any other value shows only the user's own point.
     */
    private int showResults = 0;

    /** Used by the framework to re-create the fragment; the mode comes back from its arguments. */
    public MapEmotionometerFragment()
    {
    }

    /**
     * The mode goes into both the field and the arguments, so a fragment rebuilt through the
     * no-argument constructor still gets it back in onCreateView.
     */
    public MapEmotionometerFragment(int showResults)
    {
        this.showResults=showResults;
        Bundle args = new Bundle();
        args.putInt("showResults", showResults);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The arguments take precedence over the field, since they are the only copy that survives
        // re-creation.
        if (getArguments() != null) {
            showResults = getArguments().getInt("showResults");
        }
        View view = inflater.inflate(R.layout.fragment_map_emotionometer, container, false);
        linearLayout = view.findViewById(R.id.linearEmotionFrag);
        recyclerView = view.findViewById(R.id.recycler_emotion);
        // Confirming sends the chart id, the dataset id and the touched coordinates to setPoint;
        // the negative button just closes the dialog.
        emocionometroAdapter = new EmocionometroAdapter(showResults, chartArrayList, dataChartArrayList, getContext(), new EmocionometroAdapter.OnItemClickListener() {
            @Override
            public void setMood(final Chart chart, final DataChart dataChart, final int x, final int y) {
                new AlertDialog.Builder(getContext())
                        .setTitle("\u00bfQuieres enviar tu voto?")
                        .setMessage("")
                        .setCancelable(false)
                        .setPositiveButton(getContext().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                setPoint(chart.getId(),dataChart.getId(),x,y);
                            }
                        })
                        .setNegativeButton(getContext().getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).show();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(emocionometroAdapter);
        // The adapter is attached before the request starts, so data that arrives later needs only
        // a notify.
        getChart();
        return view;
    }

    /**
     * Sends a form POST through the shared Volley queue; a reply goes to parseChart, and a failure
     * shows a toast.
     */
    public void getChart() {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://events.example/api/index.php", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                Log.e("responsoerd", "onResponse: " + response);
                new parseChart().execute(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley may answer after the fragment has left its activity, and getResources()
                // on a detached fragment throws, hence the check first.
                if (!isAdded() || getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), "" + getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The chart requested is always "1"; the event id and the token are read from the
                // stored preferences.
                params.put("action", "chart_get");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                params.put("chart", String.valueOf("1"));
                params.put("token", PreferencesNorralix.getToken(getContext()));
                params.put("os","android");


                return params;
            }

        };

        // Adding request to volley request queue
        VolleySingleton.getInstance(getContext()).addToRequestQueue(strReq);
    }

    /**
     * Sends one point for a dataset; x and y are the view coordinates from the touch, sent as
     * decimal strings.
     */
    public void setPoint(final int id_chart, final int dataset, final int x, final int y) {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://events.example/api/index.php", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                Log.e("responsoerd", "onResponse: " + response);

                // The reply is parsed off the main thread, and the chart is then reloaded in
                // onPostExecute.
                new parseSetPoint().execute(response);




            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded() || getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), "" + getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "chart_add_point");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                params.put("chart", String.valueOf(id_chart));
                params.put("dataset", String.valueOf(dataset));
                params.put("x", String.valueOf(x));
                params.put("y", String.valueOf(y));
                params.put("token", PreferencesNorralix.getToken(getContext()));
                params.put("os","android");

                return params;
            }

        };

        // Adding request to volley request queue
        VolleySingleton.getInstance(getContext()).addToRequestQueue(strReq);
    }

    private class parseSetPoint extends AsyncTask<String, String, String> {

        public parseSetPoint(){
        }

        @Override
        protected String doInBackground(String... parametros) {
            try {
                // A reply that is not valid JSON only prints a stack trace; onPostExecute still
                // runs and reloads.
                parseJSONsetPoint(parametros[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * The reload happens whether or not the server reported an error, as long as the fragment
         * is still attached.
         */
        protected void onPostExecute(String resul) {
            super.onPostExecute(resul);

            if (isAdded() && getActivity() != null) {

                getChart();
            }
        }

    }

    /**
     * Parses a chart_get reply into parsedCharts and parsedDataCharts off the main thread; the
     * adapter's lists are swapped only in onPostExecute.
     */
    private class parseChart extends AsyncTask<String, String, String> {

        public parseChart(){
        }

        @Override
        protected String doInBackground(String... parametros) {
            try {
                // Cleared before parsing so that a reload replaces the rows instead of appending
                // to them. The adapter's lists are left alone off the main thread.
                parsedCharts.clear();
                parsedDataCharts.clear();
                parseJSONgetChart(parametros[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the main thread. The copy happens even if parsing failed: an error value other
         * than 0 leaves both lists empty, and a JSONException halfway through the datasets keeps
         * the datasets already parsed but no Chart, so those rows bind to the adapter's fallback
         * Chart.
         */
        protected void onPostExecute(String resul) {
            super.onPostExecute(resul);

            chartArrayList.clear();
            chartArrayList.addAll(parsedCharts);
            dataChartArrayList.clear();
            dataChartArrayList.addAll(parsedDataCharts);
            // The lists are updated even when the fragment is detached, but the adapter is
            // notified only while it is attached.
            if (isAdded() && getActivity() != null) {
                emocionometroAdapter.notifyDataSetChanged();
            }
        }

    }

    public void parseJSONsetPoint(String resul) throws JSONException {

        JSONObject json = new JSONObject(resul);
        int error = json.getInt("error");
        String error_name = json.getString("error_name");


    }

    /**
     * Expects one chart under "result", with its datasets. Each dataset becomes a DataChart whose
     * id_chart is the chart's id. Its point objects are turned into "x,y" strings and stored as
     * JSON, so [{"x":10,"y":20}] becomes ["10,20"], which getPointsArray decodes again.
     */
    public void parseJSONgetChart(String resul) throws JSONException {

        JSONObject json = new JSONObject(resul);
        int error = json.getInt("error");
        String error_name = json.getString("error_name");
        // When error is not 0, nothing is added and both parsed lists stay empty.
        if (error == 0) {

            Gson gson = new Gson();

            Chart chart = new Chart();
            JSONObject result = json.getJSONObject("result");
            int id = result.getInt("id");
            String name = result.getString("name");
            String image = result.getString("image");
            int image_width = result.getInt("image_width");
            int image_height = result.getInt("image_height");

            JSONArray datasets = result.getJSONArray("datasets");
            for(int i =0 ; i< datasets.length(); i++)
            {
                JSONObject dataset = datasets.getJSONObject(i);
                ArrayList<String> points = new ArrayList<>();

                DataChart datachart = new DataChart();
                int data_id = dataset.getInt("id");
                String data_name = dataset.getString("name");
                int data_closed = dataset.getInt("closed");
                int data_show_values = dataset.getInt("show_values");
                JSONArray data_points = dataset.getJSONArray("points");
                for(int j = 0; j < data_points.length(); j++)
                {
                    JSONObject point = data_points.getJSONObject(j);
                    int dot_x = point.getInt("x");
                    int dot_y = point.getInt("y");
                    points.add(dot_x+","+dot_y);
                }

                // optJSONObject gives null when "my_point" is missing or not an object, leaving
                // my_point empty, so the adapter still accepts a touch.
                JSONObject my_points = dataset.optJSONObject("my_point");
                if(my_points!=null)
                {
                    int my_dot_x = my_points.getInt("x");
                    int my_dot_y = my_points.getInt("y");
                    datachart.setMy_point(my_dot_x+","+my_dot_y);
                }


                datachart.setId(data_id);
                datachart.setId_chart(id);
                datachart.setName(data_name);
                datachart.setClosed(data_closed);
                datachart.setShow_values(data_show_values);
                datachart.setPoints(gson.toJson(points));
                parsedDataCharts.add(datachart);
            }
            // The chart is added only after all its datasets parsed, so a failure inside the loop
            // leaves parsedCharts empty.
            chart.setId(id);
            chart.setName(name);
            chart.setImage(image);
            chart.setImage_width(image_width);
            chart.setImage_height(image_height);
            parsedCharts.add(chart);

        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Needed for the framework to call onPrepareOptionsMenu on this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Clearing first drops items added elsewhere and keeps repeated prepares from adding the
        // same items twice.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.menu_moodmeter, menu);
        // The title names the mode that tapping the item will switch to, not the mode now shown.
        if(showResults==1)
        {
            MenuItem mi = menu.findItem(R.id.showResults);
            mi.setTitle("Mis puntos");
        }
        else
        {
            MenuItem mi = menu.findItem(R.id.showResults);
            mi.setTitle("Resultados");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()==R.id.showResults) {

            // Toggles the mode: 1 becomes 0, and any other value becomes 1.
            int show = 0;
            if (showResults == 1) {show=0;}
            else {show=1;}

            MapEmotionometerFragment mapEmotionometerFragment = new MapEmotionometerFragment(show);

            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // The new fragment replaces this one in content_map and goes on the back stack, so
            // pressing back returns to the previous mode.
            fragmentTransaction.replace(R.id.content_map, mapEmotionometerFragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }


        return super.onOptionsItemSelected(item);
    }
}
