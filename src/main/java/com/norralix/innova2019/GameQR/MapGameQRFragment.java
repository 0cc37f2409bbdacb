/*
 * Shows the event's list of QR objects from a local table that is refreshed from the server. On
 * creation a POST request is queued, and each resume starts loadMetamorfosis, which shows the
 * cached rows at once. A successful reply goes to parseMetamorfosis, which replaces the table's
 * contents on a background thread and then reloads the list through loadMetamorfosis. A failed
 * request falls back to the cached rows, or, when the table is empty, shows a dialog that leaves
 * this screen. The list object handed to the adapter is refilled in place on the main thread.
 */
package com.norralix.innova2019.GameQR;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.innova2019.CustomView.SimpleDividerItemDecoration;
import com.norralix.innova2019.MapExploreFragment;
import com.norralix.innova2019.MapHomeFragment;
import com.norralix.innova2019.MapNorralixActivity;
import com.norralix.innova2019.MeetmapFragment;
import com.norralix.innova2019.R;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.dao.AttendeeDAOImplem;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.model.Attendee;
import com.norralix.innova2019.singleton.VolleySingleton;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pelvovio.norralix.com.emptypage.EmptyPage;

public class MapGameQRFragment extends Fragment {

	private EmptyPage emptyPage;
	private TextView qr_description;
	private SwipeRefreshLayout refreshLayout;
	private RecyclerView recyclerView;

	private GameQRAdapter gameQRAdapter;
	/**
	 * Backing list shared with gameQRAdapter; both tasks clear and refill this same object rather
	 * than assigning a new one, so the adapter keeps seeing the current rows.
	 */
	private ArrayList<GameQR> gameQRArrayList;

	private DAOFactory daoFactory;
	private AttendeeDAOImplem attendeeDAOImplem;
	private GameQRDAOImplem gameQRDAOImplem;
	private Attendee attendee;

	private EventDatabase eventDatabase;

	public MapGameQRFragment() {

	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_map_game_qr, container, false);

		daoFactory = new DAOFactory();
		attendeeDAOImplem = daoFactory.createAttendeeDAO();
		gameQRDAOImplem = daoFactory.createGameQRDAOImplem();
		eventDatabase = EventDatabase.getInstance(getActivity());

		qr_description = v.findViewById(R.id.game_qr_description);

		// An empty stored QR text hides the description view entirely instead of showing a blank
		// line.
		if (!PreferencesNorralix.getQRText(getContext()).equals("")) {
			qr_description.setText(PreferencesNorralix.getQRText(getContext()));
		} else {
			qr_description.setVisibility(View.GONE);
		}

		emptyPage = v.findViewById(R.id.no_game_qr);
		refreshLayout = v.findViewById(R.id.swipeRefreshGameQR);

		gameQRArrayList = new ArrayList<>();

		recyclerView = v.findViewById(R.id.recycler_view_metamorfosis);
		// The click listener is empty, so tapping a row has no effect.
		gameQRAdapter = new GameQRAdapter(getActivity(), gameQRArrayList, new GameQRAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(GameQR item) {

			}
		});
		recyclerView.setAdapter(gameQRAdapter);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
		recyclerView.setNestedScrollingEnabled(false);

		// Starts the network refresh; onResume, which runs after this, separately shows whatever
		// rows are already cached while the request is pending.
		getMetamorfosis();

		LinearLayout layout = v.findViewById(R.id.scan_metamorfosis);
		// The scan button is drawn at 80% opacity over the event colour stored in preferences.
		layout.setAlpha(0.8f);
		layout.setBackgroundColor(PreferencesNorralix.getColor(getContext()));
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), GameQRScanActivity.class);
				startActivity(intent);
			}
		});

		// Pull-to-refresh repeats the same request; the spinner is stopped only in
		// loadMetamorfosis.onPostExecute, reached after a successful parse or after an error with
		// cached rows.
		refreshLayout.setOnRefreshListener(
				this::getMetamorfosis
		);

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Reloads from the table on every resume, so a return from GameQRScanActivity shows the
		// table's current rows without a new request.
		new loadMetamorfosis().execute();
	}

	private void getMetamorfosis() {

		StringRequest postRequest = new StringRequest(Request.Method.POST, "https://events.example/api/index.php",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {

						// Volley calls back on the main thread possibly after the fragment is
						// detached; the guard skips parsing then, since later steps need the
						// activity and views.
						if(getActivity() != null && isAdded()) {
                            new parseMetamorfosis().execute(response);
                        }
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

						if(getActivity() != null && isAdded()) {

                            // Without cached items, tell the user and go back to the main screen
                            if (gameQRDAOImplem.select(eventDatabase).size() == 0) {
                                // Not cancelable, so the only way out is the Ok button, which
                                // always moves away from this screen.
                                new AlertDialog.Builder(getContext())
                                        .setTitle(getString(R.string.no_internet_popup_title))
                                        .setMessage(getString(R.string.no_internet_popup_text))
                                        .setCancelable(false)
                                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                                Fragment fragment;
                                                // Target choice: home fragment when the home
                                                // preference equals 1, otherwise the explore
                                                // fragment when MapNorralixActivity.listMeetmap is
                                                // true, otherwise MeetmapFragment.
                                                if (PreferencesNorralix.getHomeActivated(getContext()) == 1) {
                                                    fragment = new MapHomeFragment();
                                                } else if (MapNorralixActivity.listMeetmap == true) {
                                                    fragment = new MapExploreFragment();
                                                } else {
                                                    fragment = new MeetmapFragment();
                                                }

                                                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                                                transaction.replace(R.id.content_map, fragment);
                                                // Kept on the back stack, so Back returns to this
                                                // fragment, whose onCreateView then sends the
                                                // request again.
                                                transaction.addToBackStack(null);
                                                transaction.commit();
                                            }
                                        })
                                        .show();
                            } else {
                                // Cached rows exist, so they are shown despite the failed request.
                                new loadMetamorfosis().execute();
                            }
                        }
					}
				}
		) {
			@Override
			protected Map<String, String> getParams() {
				// Sent as form fields of the POST body: the action name, the stored event id, the
				// session token and the platform.
				Map<String, String> parameters = new HashMap<>();

				parameters.put("action", "qr_object_get_list");
				parameters.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
				parameters.put("token", PreferencesNorralix.getToken(getActivity()));
				parameters.put("os", "android");

				return parameters;
			}
		};

		VolleySingleton.getInstance(getActivity()).addToRequestQueue(postRequest);
	}

	private void parseJSONgetMetamorfosis(String json) throws JSONException {

		JSONObject jsonObject = new JSONObject(json);
		// Only an error code of 0 processes results; any other code leaves the table as
		// parseMetamorfosis emptied it.
		int error = jsonObject.getInt("error");
		// The value is discarded, but the call still requires the key, so a reply without it
		// throws JSONException before any row is inserted.
		jsonObject.getString("error_name");

		if (error == 0) {
			JSONArray mensajes = jsonObject.getJSONArray("results");

			// Each result becomes one GameQR row; for example a reply with two results stores two
			// rows with the five fields id, name, scan, code and url. A result missing any of
			// these keys throws and stops the loop, keeping the rows already inserted.
			for (int i = 0; i < mensajes.length(); i++) {

				JSONObject obj = mensajes.getJSONObject(i);
				GameQR gameQR = new GameQR();

				int id = obj.getInt("id");
				String title = obj.getString("name");
				int scanned = obj.getInt("scan");
				String code = obj.getString("code");
				String url = obj.getString("url");

				gameQR.setId(id);
				gameQR.setTitle(title);
				gameQR.setScanned(scanned);
				gameQR.setCode(code);
				gameQR.setUrl(url);

				gameQRDAOImplem.insert(gameQR, eventDatabase);
			}
		}
	}

	/**
	 * Reads the whole table off the main thread and swaps it into the adapter's list on the main
	 * thread.
	 */
	private class loadMetamorfosis extends AsyncTask<String, String, String> {

		private ArrayList<GameQR> loaded;

		@Override
		protected String doInBackground(String... aurls) {

			// Collected into a task-local list so the adapter's list is never modified from the
			// background thread.
			loaded = new ArrayList<>(gameQRDAOImplem.select(eventDatabase));

			return null;
		}

		@Override
		protected void onPostExecute(String unused) {
			super.onPostExecute(unused);

            if(getActivity() != null && isAdded()) {
                gameQRArrayList.clear();
                gameQRArrayList.addAll(loaded);
                gameQRAdapter.notifyDataSetChanged();
            }

			// The empty page shows exactly when the list holds zero rows after the reload.
			if (gameQRArrayList.size() == 0) {
				emptyPage.setVisibility(View.VISIBLE);
			} else {
				emptyPage.setVisibility(View.GONE);
			}

			if(refreshLayout != null) {
				refreshLayout.setRefreshing(false);
			}
		}
	}

    private class parseMetamorfosis extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... aurls) {

			try {
				// The delete comes first, so after a JSONException the table holds only rows
				// inserted before the failure, possibly none; the exception is only printed and
				// the reload still runs.
				gameQRDAOImplem.delete(eventDatabase);
				// The list is emptied on the main thread once parsing ends, so it holds no rows
				// deleted from the table while the reload runs.
				parseJSONgetMetamorfosis(aurls[0]);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
        }

        @Override
        protected void onPostExecute(String unused) {
            super.onPostExecute(unused);

            if(getActivity() != null && isAdded()) {
                gameQRArrayList.clear();
                gameQRAdapter.notifyDataSetChanged();
                // Rereads the freshly written table so the list matches what was stored.
                new loadMetamorfosis().execute();
            }
        }
    }
}
