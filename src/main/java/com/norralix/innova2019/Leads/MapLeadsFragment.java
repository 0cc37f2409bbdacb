/*
 * Shows the current event's leads in a list that is filled from a local database table and
 * refreshed from a server through Volley POST requests. When the view is created it asks the
 * server for the event's leads. A response with error 0 replaces the table in the background, and
 * an updateLeads task then reads the table into the list the adapter holds and shows or hides the
 * empty-state view. onResume and network failures run only that table read, so stored leads still
 * show without a connection. Tapping a lead opens its profile, the note dialog posts a note and
 * stores it locally once the server accepts it, and a menu item asks the server to export the
 * event's leads.
 */
package com.norralix.innova2019.Leads;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.norralix.innova2019.CustomView.SimpleDividerItemDecoration;
import com.norralix.innova2019.R;
import com.norralix.innova2019.adapter.LeadsAdapter;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.dao.AttendeeDAOImplem;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.model.Attendee;
import com.norralix.innova2019.singleton.VolleySingleton;
import com.norralix.innova2019.sqlite.EventDatabase;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapLeadsFragment extends Fragment {

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private SpinKitView spinKitView;
    private FloatingActionButton scan_lead;
    private LinearLayout no_leads;
    private LeadsAdapter leadsAdapter;

    /**
     * Staging list filled from the lead table on a background thread by updateLeads; the adapter
     * never sees it, only the LeadNM copies made from it.
     */
    private ArrayList<Lead> leadArrayList = new ArrayList<>();
    /**
     * Backing list passed to LeadsAdapter; its size also decides whether the no_leads view is
     * shown.
     */
    private ArrayList<LeadNM> scanAttendeeArrayList = new ArrayList<>();

    private boolean update;
    private DAOFactory daoFactory;
    private LeadsDAOImplem leadsDAOImplem;
    private AttendeeDAOImplem attendeeDAOImplem;
    private EventDatabase eventDatabase;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Without this flag the fragment's onPrepareOptionsMenu and onOptionsItemSelected
        // callbacks are not invoked.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        // Clearing first drops whatever the host activity inflated, so only menu_leads shows while
        // this fragment is active, and repeated prepares don't stack duplicate items.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.menu_leads, menu);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_leads, container, false);

        // The database and both DAOs are created before any listener or task that uses them can
        // run.
        eventDatabase = EventDatabase.getInstance(getActivity());
        daoFactory = new DAOFactory();
        leadsDAOImplem = daoFactory.createLeadsDAOImplem();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();

        scan_lead = view.findViewById(R.id.scan_lead_button);
        spinKitView = view.findViewById(R.id.spin_kit_leads);
        no_leads = view.findViewById(R.id.no_leads);
        recyclerView = view.findViewById(R.id.recycler_leads);

        leadsAdapter=new LeadsAdapter(getActivity(), scanAttendeeArrayList, new LeadsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final LeadNM leadNM, CircleImageView circleImageView) {
                // Looks the lead up among locally stored attendees by the same id; a result whose
                // id is 0 is treated as no match, and then the tap does nothing.
                Attendee attendee = attendeeDAOImplem.selectAttendee(eventDatabase, leadNM.getId());
                if(attendee.getId() != 0)
                {
                    ArrayList<Attendee> attendeeArrayList = new ArrayList<>();
                    attendeeArrayList.clear();
                    attendeeArrayList.add(attendee);

                    // The profile screen gets a one-element list with index 0 and single set to 1;
                    // the empty Bundle adds no extras.
                    Intent intent = new Intent(getActivity(), LeadProfileActivity.class);
                    Bundle bundle = new Bundle();
                    intent.putExtra("indexAttendee", 0);
                    intent.putExtra("listaAttendees", attendeeArrayList);
                    intent.putExtra("single", 1);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }

            @Override
            public void addNote(final LeadNM leadNM) {
                Attendee attendee = attendeeDAOImplem.selectAttendee(eventDatabase, leadNM.getId());
                // Starts empty so a lead with no stored attendee gets a blank note field.
                String note = "";
                if(attendee.getId() != 0)
                {
                    note = attendee.getNote();
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getActivity().getResources().getString(R.string.lead_add_note_title));

                LayoutInflater layoutInflater = getActivity().getLayoutInflater();
                final View valle_view = layoutInflater.inflate(R.layout.custom_alert_dialog, null);
                builder.setView(valle_view);

                final EditText input = valle_view.findViewById(R.id.custom_dialog_note_et);
                input.setText(note);
                // Puts the cursor after the existing note so typing appends to it.
                input.setSelection(input.getText().length());
                // Outlined field background: a 2-pixel border in the event color from preferences,
                // with a white fill.
                GradientDrawable gd = new GradientDrawable();
                gd.setCornerRadius(3f);
                gd.setStroke(2, PreferencesNorralix.getColor(getContext()));
                gd.setColor(getResources().getColor(R.color.white));
                input.setBackground(gd);

                builder.setPositiveButton(getActivity().getResources().getString(R.string.save_note), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String attendeeNote = input.getText().toString();
                        // The note is trimmed before sending, so input made only of whitespace is
                        // sent as an empty string.
                        changenote(leadNM.getId(), attendeeNote.trim());
                    }
                });
                builder.setNegativeButton(getActivity().getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                builder.show();
            }

        });
        layoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setAdapter(leadsAdapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));

        scan_lead.setBackgroundTintList(ColorStateList.valueOf(PreferencesNorralix.getColor(getActivity())));
        scan_lead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), NewAddLeadActivity.class);
                startActivityForResult(intent, 741);
            }
        });

        getLeads();

        update = false;

        // Volley delivers the response later on the main thread, so the spinner is hidden before
        // the request finishes; the first list shown comes from the updateLeads run in onResume.
        spinKitView.setVisibility(View.GONE);

        return view;
    }

    private void getLeads()
    {
        // Posts lead_get_event with the event id and token. A response is parsed off the main
        // thread by parseLeads, and a failure falls back to showing the stored table.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The cached leads are wiped once the response is validated, so the server
                        // list fully replaces the local table and leads removed on the server
                        // disappear here too.
                        new parseLeads().execute(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley can answer after the fragment is detached; returning here keeps the toast
                // and views from being used without an activity.
                if (!isAdded() || getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show();
                spinKitView.setVisibility(View.GONE);
                // Offline, the list is still filled from the lead table left by the last
                // successful fetch.
                new updateLeads().execute();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<>();
                params.put("action","lead_get_event");
                // All values go as form parameters of the POST body; the event id is sent as a
                // decimal string.
                params.put("event",String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("os","android");
                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    private void parseJSONgetLeads(String response) throws JSONException {
        // Runs on the parseLeads worker thread. getInt and getString throw JSONException when a
        // key is missing or has the wrong type, so a response without error or error_name ends
        // here before the table is touched.
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        jsonObject.getString("error_name");
        // When error is not 0, nothing is inserted and no refresh is started here; the stored
        // lead list is left as it was.
        if(error == 0)
        {
            JSONArray jsonArray = jsonObject.getJSONArray("results");
            // Deleting before the loop means a results array with zero entries leaves the table
            // empty; if, say, the third entry lacks "company", getString throws mid-loop and the
            // table keeps only the first two entries.
            leadsDAOImplem.delete(eventDatabase);
            for(int i = 0; i < jsonArray.length(); i++)
            {
                JSONObject data = jsonArray.getJSONObject(i);
                int id = data.getInt("id");
                String name = data.getString("name");
                String last_name = data.getString("last_name");
                String position = data.getString("position");
                String company = data.getString("company");
                String img = data.getString("image");

                Lead lead = new Lead();
                lead.setId(id);
                lead.setName(name);
                lead.setLast_name(last_name);
                lead.setPosition(position);
                lead.setCompany(company);
                lead.setImg(img);

                leadsDAOImplem.insert(lead, eventDatabase);
            }
            // AsyncTask.execute queues onto the default serial executor, so this read starts only
            // after the current parseLeads background work returns, that is, after every insert.
            new updateLeads().execute();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows whatever the lead table holds each time the fragment becomes visible, independent
        // of the network request.
        new updateLeads().execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the export item is handled here; every item, this one included, still goes on to
        // the superclass.
        if (item.getItemId() == R.id.export_leads) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            LayoutInflater li = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View add_view = li.inflate( R.layout.dialog_export_leads, null);

            builder.setView(add_view);
            // Not cancelable, so the dialog closes only through the close button, No or Yes.
            builder.setCancelable(false);
            final AlertDialog alertDialog = builder.create();

            ImageButton close = add_view.findViewById(R.id.export_leads_close);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                }
            });

            Button btn_no = add_view.findViewById(R.id.export_leads_button_no);
            btn_no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                }
            });

            Button btn_yes = add_view.findViewById(R.id.export_leads_button_yes);
            btn_yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The export request is only queued here, so the dialog closes at once without
                    // waiting for the server.
                    exportLeads();
                    alertDialog.dismiss();
                }
            });

            // Both buttons are tinted with the event color; btn_no then gets a new outlined shape,
            // which replaces its tinted background with a stroke-only border and event-colored
            // text.
            btn_yes.getBackground().setColorFilter(PreferencesNorralix.getColor(getContext()), PorterDuff.Mode.SRC_ATOP);
            btn_no.getBackground().setColorFilter(PreferencesNorralix.getColor(getContext()), PorterDuff.Mode.SRC_ATOP);

            GradientDrawable shape =  new GradientDrawable();
            shape.setStroke(2, PreferencesNorralix.getColor(getContext()));
            shape.setCornerRadius(5);
            btn_no.setBackground(shape);
            btn_no.setTextColor(PreferencesNorralix.getColor(getContext()));

            alertDialog.show();
        }

        return super.onOptionsItemSelected(item);
    }

    private void exportLeads()
    {
        // Posts lead_export for the current event. The reply is only parsed for its keys and
        // nothing is shown on success, while a network failure shows a long toast.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseJSONexportLeads(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded() || getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "lead_export");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("os", "android");
                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    private void parseJSONexportLeads(String response) throws JSONException
    {
        // Parses only to check that error and error_name exist; a missing key throws
        // JSONException, which the listener prints. Neither value changes any state.
        JSONObject jsonObject = new JSONObject(response);
        jsonObject.getInt("error");
        jsonObject.getString("error_name");
    }

    /**
     * Sends the note to the server and writes it to the local attendee table only after the server
     * answers with error 0, so a failed or rejected update leaves the stored note unchanged.
     */
    public void changenote(int id_user, final String note) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // The same detach check as the error path, applied before the database
                        // write in parseChangeNote.
                        if (!isAdded() || getActivity() == null) {
                            return;
                        }

                        try {
                            parseChangeNote(response, note, id_user);
                        } catch (JSONException | IOException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded() || getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), getResources().getString(R.string.no_internet)+"", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "attendee_update_note");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("id_user", String.valueOf(id_user));
                params.put("note", note);
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("os", "android");
                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }


    public void parseChangeNote(String json, String note, int id_user) throws JSONException, IOException {
        JSONObject jsonObject = new JSONObject(json);
        int error = jsonObject.getInt("error");
        jsonObject.getString("error_name");
        // Only error 0 writes the note into the local attendee row for id_user; any other value
        // leaves the row unchanged and shows nothing.
        if (error == 0) {
            attendeeDAOImplem.setNote(eventDatabase, id_user, note);
        }
    }

    /**
     * Reads the lead table into LeadNM rows off the main thread and swaps them into the adapter's
     * list in onPostExecute. Each run has its own rows list, so overlapping runs don't mix rows;
     * whichever finishes last decides what is shown.
     */
    private class updateLeads extends AsyncTask<String, String, String>
    {
        private final ArrayList<LeadNM> rows = new ArrayList<>();

        @Override
        protected String doInBackground(String... strings) {
            // The adapter's scanAttendeeArrayList is refilled in place, not reassigned, because the
            // adapter holds that instance; it is changed on the main thread in onPostExecute, so
            // the list never changes under a layout pass.
            leadArrayList.clear();

            leadArrayList.addAll(leadsDAOImplem.select(eventDatabase));

            // Copies each Lead field by field into a LeadNM, the type the adapter displays.
            for(Lead lead : leadArrayList)
            {
                LeadNM leadNM = new LeadNM();
                leadNM.setId(lead.getId());
                leadNM.setName(lead.getName());
                leadNM.setLast_name(lead.getLast_name());
                leadNM.setPosition(lead.getPosition());
                leadNM.setCompany(lead.getCompany());
                leadNM.setImg(lead.getImg());
                rows.add(leadNM);
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            scanAttendeeArrayList.clear();
            scanAttendeeArrayList.addAll(rows);
            // The views are touched only once the adapter exists; the list is refilled either way.
            if(leadsAdapter != null)
            {
                spinKitView.setVisibility(View.GONE);
                leadsAdapter.notifyDataSetChanged();
                if (scanAttendeeArrayList.size() > 0) {
                    no_leads.setVisibility(View.GONE);
                } else {
                    no_leads.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Parses the getLeads response on a background thread, because parseJSONgetLeads deletes and
     * inserts database rows.
     */
    private class parseLeads extends AsyncTask<String, String, String>
    {
        @Override
        protected String doInBackground(String... strings) {
            try {
                // Any JSON failure is printed and swallowed, so onPostExecute still runs and
                // refreshes the views.
                parseJSONgetLeads(strings[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
           return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // This does not refill scanAttendeeArrayList; that is done by the updateLeads queued
            // from parseJSONgetLeads, whose onPostExecute refreshes the adapter and the empty view
            // again.
            leadsAdapter.notifyDataSetChanged();
            spinKitView.setVisibility(View.GONE);

            if (scanAttendeeArrayList.size() > 0) {
                no_leads.setVisibility(View.GONE);
            } else {
                no_leads.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Loads the fall-down layout animation from resources, rebinds every row with
     * notifyDataSetChanged and schedules the animation for the next layout pass, so the rows
     * animate in as they redraw; the RecyclerView must already have an adapter.
     */
    private void runLayoutAnimation(final RecyclerView recyclerView) {
        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);

        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }
}
