/*
 * Handles a link opened into the app whose query carries a code and a code UID. It trades these
 * with the backend either for a login token or for an account activation, then sends the user to
 * the next screen. onCreate reads the c, cuid and page parameters and calls activateAccount when
 * page is "activate", otherwise getToken. Both requests post to the same endpoint through the
 * shared Volley queue, and their replies go to a parse method. On success the stored event type
 * picks the next step: types 1 and 2 open an event list, and type 0 runs isJoined, whose reply is
 * turned into a join state and a screen. One progress dialog stays up across this chain;
 * errorInternet and errorActivatingAccount show dialogs whose OK button opens
 * ContainerMailActivity.
 */
package com.norralix.innova2019.container;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.innova2019.DynamicJoin.JoinDynamicActivity;
import com.norralix.innova2019.EventsActivity;
import com.norralix.innova2019.EventsBoxActivity;
import com.norralix.innova2019.PendingActivity;
import com.norralix.innova2019.R;
import com.norralix.innova2019.SplashScreenMapActivity;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.dao.MeetmapDAOImplem;
import com.norralix.innova2019.model.Meetmap;
import com.norralix.innova2019.singleton.VolleySingleton;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ContainerMagicLinkActivity extends AppCompatActivity {

	private DAOFactory daoFactory;
	private MeetmapDAOImplem meetmapDAOImplem;
	private EventDatabase eventDatabase;
	/**
	 * Loaded only when the event type is 0, and read again in the x == 0 branch of
	 * parseJsonIsJoined.
	 */
	private Meetmap meetmap;

	/**
	 * These default to empty, so a query parameter that is missing stays empty and fails the check
	 * in onCreate.
	 */
	private String code = "";
	private String code_uid = "";
	private String page = "";

	private ProgressDialog PD;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_container_magic_link);
		if (getSupportActionBar() != null) getSupportActionBar().hide();

		// The event is looked up in the local database only for type 0, because only that type
		// goes on to isJoined and its join-mode checks.
		if (PreferencesNorralix.getEventType(getApplicationContext()) == 0) {
			daoFactory = new DAOFactory();

			eventDatabase = EventDatabase.getInstance(this);
			meetmapDAOImplem = daoFactory.createMeetmapDAO();

			meetmap = meetmapDAOImplem.selectMeetmapById(eventDatabase, PreferencesNorralix.getIdEvent(this));
		}

		Uri uri = getIntent().getData();
		if (uri != null) {
			if (uri.getQueryParameter("c") != null) {
				code = uri.getQueryParameter("c");
			}

			if (uri.getQueryParameter("cuid") != null) {
				code_uid = uri.getQueryParameter("cuid");
			}

			if (uri.getQueryParameter("page") != null) {
				page = uri.getQueryParameter("page");
			}

			if (getSupportActionBar() != null) getSupportActionBar().hide();
		}

		// The dialog cannot be cancelled by the user, so it stays up until a response or error
		// callback dismisses it.
		PD = new ProgressDialog(this);
		PD.setCancelable(false);
		PD.setTitle(getResources().getString(R.string.app_name));

		// Both code and code_uid must be present, and page only selects the request. For example,
		// c, cuid and page=activate lead to activateAccount, while c and cuid with no page lead to
		// getToken. If either value is missing, only a toast is shown.
		if (!code.equals("") && !code_uid.equals("")) {
			PD.show();
			if (page.equals("activate")) {
				PD.setMessage("Activating account ...");
				activateAccount();
			} else {
				PD.setMessage("Logging in ...");
				getToken();
			}
		} else {
			Toast.makeText(ContainerMagicLinkActivity.this, "Error magic link", Toast.LENGTH_SHORT).show();
		}
	}

	private void getToken() {
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				"https://api.example/api/index.php",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							parseJsonGetToken(response);
						} catch (JSONException e) {
							e.printStackTrace();
							PD.dismiss();
							errorInternet(2);
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						PD.dismiss();
						errorInternet(2);
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<>();
				params.put("action", "user_get_token");
				params.put("code", code);
				params.put("code_uid", code_uid);
				params.put("os", "android");
				return params;
			}
		};

		VolleySingleton.getInstance(ContainerMagicLinkActivity.this.getApplicationContext()).addToRequestQueue(stringRequest);
	}

	/**
	 * A missing key or malformed text throws JSONException up to the listener, which dismisses the
	 * dialog and shows the no-internet dialog. Error 0 stores the token and user id first, because
	 * isJoined reads both from preferences when it sends its request. Errors 1 to 3 show the
	 * expired-link dialog, and any other error shows no_internet.
	 */
	public void parseJsonGetToken(String response) throws JSONException {
		JSONObject jsonObject = new JSONObject(response);

		int errorInt = jsonObject.getInt("error");
		String error_name = jsonObject.getString("error_name");

		if (errorInt == 0) {
			String token = jsonObject.getString("token");
			int id_user = jsonObject.getInt("id");
			PreferencesNorralix.setToken(ContainerMagicLinkActivity.this, token);
			PreferencesNorralix.setId(id_user, ContainerMagicLinkActivity.this);

			// An event type other than 0, 1 or 2 leaves the success path with nothing opened.
			if (PreferencesNorralix.getEventType(getApplicationContext()) == 0) {
				isJoined();
			} else if (PreferencesNorralix.getEventType(getApplicationContext()) == 1) {
				startActivity(new Intent(getApplicationContext(), EventsActivity.class));
			} else if (PreferencesNorralix.getEventType(getApplicationContext()) == 2) {
				startActivity(new Intent(getApplicationContext(), EventsBoxActivity.class));
			}
		} else if (errorInt == 1 || errorInt == 2 || errorInt == 3) {
			PD.dismiss();
			errorInternet(1);
		} else {
			PD.dismiss();
			errorInternet(2);
		}
	}

	private void activateAccount() {
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				"https://api.example/api/index.php",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Logs the raw server reply at debug level before it is parsed.
						Log.d("uuuuuuuuuuuuuuuactacc", "" + response);

						try {
							parseJsonActivateAccount(response);
						} catch (JSONException e) {
							e.printStackTrace();
							PD.dismiss();
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						PD.dismiss();
						errorInternet(2);
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<>();
				params.put("action", "user_activate");
				params.put("code", code);
				params.put("code_uid", code_uid);
				params.put("os", "android");
				// The activation token is read from a separate preference that is filled before
				// this link is opened.
				params.put("token", PreferencesNorralix.getTokenActivate(getApplicationContext()));
				return params;
			}
		};

		VolleySingleton.getInstance(ContainerMagicLinkActivity.this.getApplicationContext()).addToRequestQueue(stringRequest);
	}

	public void parseJsonActivateAccount(String response) throws JSONException {
		JSONObject jsonObject = new JSONObject(response);

		int errorInt = jsonObject.getInt("error");
		String error_name = jsonObject.getString("error_name");

		if (errorInt == 0) {
			// Copies the activation token into the login token. This must happen before isJoined,
			// whose request sends getToken.
			PreferencesNorralix.setToken(ContainerMagicLinkActivity.this.getApplicationContext(), PreferencesNorralix.getTokenActivate(ContainerMagicLinkActivity.this.getApplicationContext()));

			if (PreferencesNorralix.getEventType(getApplicationContext()) == 0) {
				isJoined();
			} else if (PreferencesNorralix.getEventType(getApplicationContext()) == 1) {
				startActivity(new Intent(getApplicationContext(), EventsActivity.class));
			} else if (PreferencesNorralix.getEventType(getApplicationContext()) == 2) {
				startActivity(new Intent(getApplicationContext(), EventsBoxActivity.class));
			}
		} else {
			PD.dismiss();
			errorActivatingAccount();
		}
	}


	private void isJoined() {
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				"https://api.example/api/index.php",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {

						try {
							parseJsonIsJoined(response);
						} catch (JSONException e) {
							e.printStackTrace();
							PD.dismiss();
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						PD.dismiss();
						errorInternet(2);
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<>();
				params.put("action", "attendee_get");
				// The event id, token and user id are read from preferences at send time. They
				// come from the values the parse methods stored just before this call.
				params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(ContainerMagicLinkActivity.this.getApplicationContext())));
				params.put("token", PreferencesNorralix.getToken(ContainerMagicLinkActivity.this.getApplicationContext()));
				params.put("user", PreferencesNorralix.getId(ContainerMagicLinkActivity.this.getApplicationContext()));
				params.put("os", "android");
				return params;
			}
		};

		VolleySingleton.getInstance(ContainerMagicLinkActivity.this.getApplicationContext()).addToRequestQueue(stringRequest);
	}

	/**
	 * The error, total and error_name keys are all required, even when total is 0. Otherwise
	 * JSONException only dismisses the dialog. A total of 0 means no attendee record came back, so
	 * the stored join mode decides the outcome.
	 */
	public void parseJsonIsJoined(String response) throws JSONException {
		JSONObject jsonObject = new JSONObject(response);

		int errorInt = jsonObject.getInt("error");
		int total = jsonObject.getInt("total");
		String error_name = jsonObject.getString("error_name");

		if (total == 0) {
			if (errorInt == 0) {
				// Reads the event from the database again instead of using the meetmap field. Join
				// mode 0 opens JoinDynamicActivity with a fade and closes this screen.
				if (meetmapDAOImplem.selectMeetmapById(eventDatabase, PreferencesNorralix.getIdEvent(this.getApplicationContext())).getJoin_mode() == 0) {
					startActivity(new Intent(getApplicationContext(), JoinDynamicActivity.class));
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
					finish();
				} else {
					// Clearing the token, QR and user id signs the user out before the not-joined
					// dialog closes the screen.
					PreferencesNorralix.setToken(this, "");
					PreferencesNorralix.setQR(this, "");
					PreferencesNorralix.setId(0, this);

					AlertDialog.Builder dial = new AlertDialog.Builder(this);
					dial.setCancelable(false);
					dial.setTitle(getResources().getString(R.string.app_name))
							.setMessage(getResources().getString(R.string.not_joined))
							.setPositiveButton(getResources().getString(R.string.dialog_accept),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface idialog, int which) {
											finish();
										}
									}).show();
				}
			}
		} else {
			if (errorInt == 0) {
				JSONObject result = jsonObject.getJSONObject("result");

				// Join state derived from attendee status and register validation
				int x = 0;

				int status = result.getInt("status");
				int register = result.getInt("register_validated");

				// A status or register value not listed here leaves x at 0, so it takes the same
				// branch as status 0.
				if (status == 0) {
					x = 0;
				} else if (status == 1) {
					if (register == 0) {
						x = 2;
					} else if (register == 1) {
						x = 3;
					} else if (register == 2) {
						x = 4;
					}
				} else if (status == 2) {
					x = 2;
				} else if (status == 3) {
					x = 1;
				}

				// x maps to a stored state and a screen. 0 gives state 3 and a join screen, 1
				// gives state 1 and the map splash, 2 gives state 2 and the pending screen, and 3
				// gives state 4 and a join screen. 4 shows a rejection dialog and leaves the state
				// unchanged.
				if (x == 0) {
					// A join mode other than 0 or 1 sets no state and opens nothing.
					if (meetmap.getJoin_mode() == 0) {
						PreferencesNorralix.setState(3, this);
						Intent intent = new Intent(this, JoinDynamicActivity.class);
						intent.putExtra("token", PreferencesNorralix.getToken(this));
						startActivity(intent);
					} else if (meetmap.getJoin_mode() == 1) {
						PreferencesNorralix.setToken(this, "");
						PreferencesNorralix.setQR(this, "");
						PreferencesNorralix.setId(0, this);

						AlertDialog.Builder dial = new AlertDialog.Builder(this);
						dial.setCancelable(false);
						dial.setTitle(getResources().getString(R.string.app_name))
								.setMessage(getResources().getString(R.string.not_joined))
								.setPositiveButton(getResources().getString(R.string.dialog_accept),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface idialog, int which) {
												// In this dialog, OK opens ContainerMailActivity
												// instead of closing the screen as the total == 0
												// dialog does.
												Intent intent = new Intent(getApplicationContext(), ContainerMailActivity.class);
												startActivity(intent);
											}
										}).show();
					}
				} else if (x == 1) {
					PreferencesNorralix.setState(1, this);
					startActivity(new Intent(this, SplashScreenMapActivity.class));
					finish();
				} else if (x == 2) {
					PreferencesNorralix.setState(2, this);
					startActivity(new Intent(this, PendingActivity.class));
				} else if (x == 3) {
					PreferencesNorralix.setState(4, this);
					Intent intent = new Intent(this, JoinDynamicActivity.class);
					intent.putExtra("token", PreferencesNorralix.getToken(this));
					startActivity(intent);
				} else if (x == 4) {
					AlertDialog.Builder dial = new AlertDialog.Builder(this);
					dial.setCancelable(false);
					dial.setTitle(getResources().getString(R.string.app_name))
							.setMessage(getResources().getString(R.string.join_rejected_text))
							.setPositiveButton(getResources().getString(R.string.dialog_accept),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface idialog, int which) {
											finish();
										}
									}).show();
				}
			}
		}

		// Runs after whichever branch ran, including a nonzero error where nothing else happens.
		// It ends the progress dialog shown in onCreate.
		PD.dismiss();
	}

	public void errorActivatingAccount() {
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						Intent intent = new Intent(getApplicationContext(), ContainerMailActivity.class);
						startActivity(intent);
						break;
				}
			}
		};

		new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.app_name))
				.setMessage(getResources().getString(R.string.ml_error_activate))
				.setPositiveButton("OK", dialogClickListener)
				.setCancelable(false)
				.show();
	}

	/**
	 * Type 1 shows the expired-link title and text, and any other value shows the app name with
	 * no_internet. The dialog cannot be cancelled, so OK, which opens ContainerMailActivity, is
	 * the only way out.
	 */
	public void errorInternet(int type) {
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						Intent intent = new Intent(getApplicationContext(), ContainerMailActivity.class);
						startActivity(intent);
						break;
				}
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setPositiveButton("OK", dialogClickListener).setCancelable(false);

		if (type == 1) {
			builder.setTitle(getString(R.string.ml_expired_title)).setMessage(getString(R.string.ml_expired_desc));
		} else {
			builder.setTitle(getResources().getString(R.string.app_name))
					.setMessage(getResources().getString(R.string.no_internet));
		}

		builder.show();
	}
}
