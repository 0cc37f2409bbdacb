/*
 * Shows a ranking wall of attendees, built from ids the server returns and matched against
 * attendees already stored locally. onCreateView queues a POST request and onResume loads the
 * cached wall; a successful reply goes through parseWall, which rewrites the wall table in the
 * background and then runs loadWall. A failed request just runs loadWall over the cached ids.
 * loadWall maps each stored id to a local attendee and refills the list and the empty-state view
 * on the main thread. Tapping an attendee opens its detail screen.
 */
package com.norralix.innova2019.GameQR;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.innova2019.DetailAttendeeActivity;
import com.norralix.innova2019.R;
import com.norralix.innova2019.adapter.AttendeeAdapter;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.dao.AttendeeDAOImplem;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.model.Attendee;
import com.norralix.innova2019.singleton.VolleySingleton;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapGameWallFragment extends Fragment {

	private ListView listView;
	/**
	 * Static, so every instance of this fragment shares it; each onCreateView replaces it with a
	 * new list that the new adapter wraps.
	 */
	public static ArrayList<Attendee> attendeeArrayList;
	private AttendeeAdapter attendeeAdapter;
	private LinearLayout linearLayout;

	private DAOFactory daoFactory;
	private AttendeeDAOImplem attendeeDAOImplem;
	private GameWallDAOImplem gameWallDAOImplem;

	private EventDatabase eventDatabase;

	public MapGameWallFragment() {

	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_map_game_wall, container, false);

		eventDatabase = EventDatabase.getInstance(getActivity());

		daoFactory = new DAOFactory();
		attendeeDAOImplem = daoFactory.createAttendeeDAO();
		gameWallDAOImplem = daoFactory.createGameWallDAOImplem();

		attendeeArrayList = new ArrayList<>();

		linearLayout = v.findViewById(R.id.no_game_qr_ranking);

		listView = v.findViewById(R.id.list_view_wall);
		attendeeAdapter = new AttendeeAdapter(getActivity(), attendeeArrayList, R.layout.item_listview_contacts, getActivity());
		listView.setAdapter(attendeeAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Attendee attendee = (Attendee) parent.getItemAtPosition(position);

				// The detail screen receives a one-element list with index 0 and single set to 1,
				// so it shows only the tapped attendee.
				ArrayList attendees = new ArrayList();
				attendees.clear();
				attendees.add(attendee);

				Intent intent = new Intent(getActivity(), DetailAttendeeActivity.class);
				Bundle b = new Bundle();
				intent.putExtra("indexAttendee", 0);
				intent.putExtra("listaAttendees", attendees);
				intent.putExtra("single", 1);
				intent.putExtras(b);
				startActivity(intent);
			}
		});

		getWall();

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Runs on every resume to show the cached wall before or without a network reply.
		new loadWall().execute();
	}

	private void getWall() {

		StringRequest postRequest = new StringRequest(Request.Method.POST, "https://events.example/api/index.php",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// The callback may arrive after the fragment is detached; parsing is
						// skipped then because the follow-up steps need an attached fragment.
						if(getActivity() != null && MapGameWallFragment.this.isAdded()) {
                            new parseWall().execute(response);
                        }
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (getActivity() != null && isAdded()) {
							// Unlike the QR list there is no dialog here; an empty cache just
							// shows the empty-state layout.
							new loadWall().execute();
						}
					}
				}
		) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> parameters = new HashMap<>();

				// Form fields of the POST body; no platform field is sent for this action.
				parameters.put("action", "qr_object_ranking_completeds");
				parameters.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
				parameters.put("token", PreferencesNorralix.getToken(getActivity()));

				return parameters;
			}
		};

		VolleySingleton.getInstance(getActivity()).addToRequestQueue(postRequest);
	}

	private void parseJSONgetWall(String json) throws JSONException {

		JSONObject jsonObject = new JSONObject(json);
		int error = jsonObject.getInt("error");
		jsonObject.getString("error_name");

		if (error == 0) {
			JSONArray mensajes = jsonObject.getJSONArray("results");

			for (int i = 0; i < mensajes.length(); i++) {
				JSONObject obj = mensajes.getJSONObject(i);
				GameWall gameWall = new GameWall();

				// Only the attendee id under uid is kept from each result; the ranking order is
				// whatever order the table returns.
				int id = obj.getInt("uid");

				gameWall.setId(id);
				gameWallDAOImplem.insert(gameWall, eventDatabase);
			}
		}
	}

	private class loadWall extends AsyncTask<String, String, String> {

		private final ArrayList<Attendee> loaded = new ArrayList<>();

		@Override
		protected String doInBackground(String... aurls) {

			// Example: stored ids 7 and 12, where the lookup for 12 returns an attendee with id 0,
			// yields a list holding only attendee 7.
			List<GameWall> gameWalls = gameWallDAOImplem.select(eventDatabase);

			// Only attendees known locally are shown
			for (GameWall gameWall : gameWalls) {
				Attendee attendee = attendeeDAOImplem.selectAttendee(eventDatabase, gameWall.getId());
				// A returned attendee with id 0 is treated as absent and left out, so the wall
				// only lists attendees present in the local attendee table.
				if (attendee.getId() != 0) {
					loaded.add(attendee);
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(String unused) {
			super.onPostExecute(unused);

			if (getActivity() != null && isAdded()) {
				attendeeArrayList.clear();
				attendeeArrayList.addAll(loaded);
				attendeeAdapter.notifyDataSetChanged();

				// The empty-state layout shows only when no stored id matched a local attendee.
				if (attendeeArrayList.size() > 0) {
					linearLayout.setVisibility(View.GONE);
				} else {
					linearLayout.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	private class parseWall extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... aurls) {

			try {
				// The old wall is deleted before parsing, so a reply with a nonzero error code or
				// a JSONException leaves it partly filled or empty; the exception is only printed.
				gameWallDAOImplem.delete(eventDatabase);
				parseJSONgetWall(aurls[0]);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String unused) {
			super.onPostExecute(unused);

			if (getActivity() != null && isAdded()) {
				// Runs whether or not parsing succeeded, so the screen always reflects the table's
				// current state.
				new loadWall().execute();
			}
		}
	}
}
