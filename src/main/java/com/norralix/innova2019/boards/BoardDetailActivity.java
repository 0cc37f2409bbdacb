/*
 * Shows one board's details: name, description and a public or private heading and icon, read from
 * the local database for the id in the launching intent, plus lists of the attendees and roles
 * allowed on it. onCreate fills the fixed parts and connects both RecyclerViews to adapters backed
 * by the activity's own lists. It then calls getDetailBoard, which posts a request through the
 * shared Volley queue. parseJSONgetDetailBoard turns the returned id arrays into local Attendee
 * and Roles rows, appends them to those lists and notifies the adapters. Tapping an attendee opens
 * the attendee detail screen for that attendee alone.
 */
package com.norralix.innova2019.boards;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.innova2019.CustomView.SimpleDividerItemDecoration;
import com.norralix.innova2019.DetailAttendeeActivity;
import com.norralix.innova2019.R;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.dao.AttendeeDAOImplem;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.dao.RolesDAOImplem;
import com.norralix.innova2019.model.Attendee;
import com.norralix.innova2019.model.Board;
import com.norralix.innova2019.model.Roles;
import com.norralix.innova2019.singleton.VolleySingleton;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BoardDetailActivity extends AppCompatActivity {

    private TextView title, desc;
    private ImageView close;
    private TextView title1, title2;
    private ImageView imageBoard;
    private RecyclerView recyclerUsers, recyclerRoles;
    private LinearLayout layoutUsers, layoutRoles;

    /**
     * The adapters are given these same list objects, and parseJSONgetDetailBoard appends to them
     * in place before notifying, so replacing either list with a new object would leave its
     * adapter showing stale data.
     */
    private ArrayList<Attendee> arrayListUsers = new ArrayList<>();
    private ArrayList<Roles> arrayListRoles = new ArrayList<>();
    private RecyclerView.LayoutManager layoutManagerUsers, layoutManagerRoles;

    private DetailBoardAttendeesAdapter attendeesAdapter;
    private DetailBoardRolesAdapter rolesAdapter;

    private Board board;

    /**
     * Board id taken from the "id_board" intent extra, or 0 when the extra is absent.
     */
    private int id_board;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_board_detail);

        Toolbar mToolbar = findViewById(R.id.toolbarDetailboard);
        mToolbar.setBackgroundColor(PreferencesNorralix.getColor(this));

        setSupportActionBar(mToolbar);

        title = findViewById(R.id.title_board_detail);
        desc = findViewById(R.id.desc_board_detail);
        close = findViewById(R.id.detail_board_close);

        title1 = findViewById(R.id.detail_board_title1);
        title2 = findViewById(R.id.detail_board_title2);

        imageBoard = findViewById(R.id.detail_board_image);

        layoutRoles = findViewById(R.id.linear_detail_board_roles);
        layoutUsers = findViewById(R.id.linear_detail_board_users);

        recyclerUsers = findViewById(R.id.recycler_detail_board_users);
        recyclerRoles = findViewById(R.id.recycler_detail_board_roles);

        layoutManagerUsers = new LinearLayoutManager(this);
        layoutManagerRoles = new LinearLayoutManager(this);

        id_board = getIntent().getIntExtra("id_board", 0);

        // Read synchronously on the main thread; the request later sends this row's id, not
        // id_board.
        board = new DAOFactory().createBoardsDAOImplem().selectBoard(EventDatabase.getInstance(this), id_board);

        title.setText(board.getName());
        desc.setText(board.getDesc());

        // A getPrivate value of 0 selects the public heading and icon; any other value selects the
        // private ones.
        if (board.getPrivate() == 0) {
            title1.setText(getResources().getString(R.string.detail_board_public1));
            title2.setText(getResources().getString(R.string.detail_board_public2));

            imageBoard.setImageDrawable(getResources().getDrawable(R.drawable.ic_board_public));

        } else {
            title1.setText(getResources().getString(R.string.detail_board_private1));
            title2.setText(getResources().getString(R.string.detail_board_private2));

            imageBoard.setImageDrawable(getResources().getDrawable(R.drawable.ic_board_private));
        }

        attendeesAdapter = new DetailBoardAttendeesAdapter(this, arrayListUsers, new DetailBoardAttendeesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Attendee user) {
                // Only attendees with a non-zero id open the detail screen, matching the filter
                // applied when the list is filled.
                if (user.getId() != 0) {
                    ArrayList<Attendee> attListContacts = new ArrayList<>();
                    attListContacts.clear();
                    attListContacts.add(user);

                    Intent intent = new Intent(getApplicationContext(), DetailAttendeeActivity.class);
                    Bundle bundle = new Bundle();
                    // The detail screen receives a one-element list, index 0 and a "single" value
                    // of 1; the empty bundle added below contributes no extras.
                    intent.putExtra(("indexAttendee"), 0);
                    intent.putExtra("listaAttendees", attListContacts);
                    intent.putExtra("single", 1);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });

        recyclerUsers.setLayoutManager(layoutManagerUsers);
        recyclerUsers.addItemDecoration(new SimpleDividerItemDecoration(this));
        recyclerUsers.setAdapter(attendeesAdapter);

        rolesAdapter = new DetailBoardRolesAdapter(this, arrayListRoles);

        recyclerRoles.setLayoutManager(layoutManagerRoles);
        recyclerRoles.addItemDecoration(new SimpleDividerItemDecoration(this));
        recyclerRoles.setAdapter(rolesAdapter);

        // Nested scrolling is turned off on both lists so they don't scroll on their own inside
        // the screen.
        recyclerRoles.setNestedScrollingEnabled(false);
        recyclerUsers.setNestedScrollingEnabled(false);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Sent only after both adapters exist, because the response handler notifies them.
        getDetailBoard();
    }

    /**
     * Posts form parameters with action "board_get_allowed". Volley delivers the response on the
     * main thread, where it is parsed; a JSONException is printed and the lists stay as they were,
     * and network errors are ignored, so both sections keep their layout defaults.
     */
    private void getDetailBoard() {
        String url = "https://api.events.example/api/index.php";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseJSONgetDetailBoard(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "board_get_allowed");
                params.put("board", String.valueOf(board.getId()));
                // Token and event id are read from stored preferences when Volley builds the
                // request body, not when the request is created.
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("os", "android");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Expects an object with int "error", a string "error_name" and "result", whose text is parsed
     * again as an object holding "users" and "roles" arrays of integer ids. A missing "error_name"
     * throws even though its value is unused, and a non-zero error leaves both sections untouched.
     */
    private void parseJSONgetDetailBoard(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        jsonObject.getString("error_name");
        if (error == 0) {
            JSONObject jsonObject1 = new JSONObject(jsonObject.getString("result"));

            String usersString = jsonObject1.getString("users");
            String rolesString = jsonObject1.getString("roles");

            JSONArray jsonArrayUsers = new JSONArray(usersString);
            JSONArray jsonArrayRoles = new JSONArray(rolesString);

            // An empty array hides its whole section; for example users [] and roles [4, 7] show
            // only the roles section.
            if (jsonArrayUsers.length() == 0) {
                layoutUsers.setVisibility(View.GONE);
            } else {
                layoutUsers.setVisibility(View.VISIBLE);
                // Each id is looked up in the local database and kept only if the result has a
                // non-zero id, so the list can end up shorter than the array.
                for (int i = 0; i < jsonArrayUsers.length(); i++) {
                    int idattendee = jsonArrayUsers.getInt(i);

                    Attendee attendee = new AttendeeDAOImplem().selectAttendee(EventDatabase.getInstance(getApplicationContext()), idattendee);
                    if (attendee.getId() != 0) {
                        arrayListUsers.add(attendee);
                    }
                }

                attendeesAdapter.notifyDataSetChanged();
            }

            if (jsonArrayRoles.length() == 0) {
                layoutRoles.setVisibility(View.GONE);
            } else {
                layoutRoles.setVisibility(View.VISIBLE);
                for (int i = 0; i < jsonArrayRoles.length(); i++) {
                    int idrole = jsonArrayRoles.getInt(i);

                    Roles role = new RolesDAOImplem().selectRole(EventDatabase.getInstance(getApplicationContext()), idrole);
                    // A role is kept only when its local row has a non-null color.
                    if (role.getColor() != null) {
                        arrayListRoles.add(role);
                    }
                }

                rolesAdapter.notifyDataSetChanged();
            }
        }
    }

}
