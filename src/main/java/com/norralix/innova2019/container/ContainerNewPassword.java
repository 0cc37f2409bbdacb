/*
 * Screen with one text field whose trimmed text is posted as the mail parameter of a recovery
 * request, plus an action that opens an email chooser addressed to support. onCreate loads a logo
 * and styles the field and the button with rounded outlines according to the stored event type.
 * Types 0 and 1 take the logo URL and color from different preference keys, and type 2 uses a
 * bundled drawable and color. The server's error code decides between a confirmation toast that
 * closes the screen and a toast showing the server's error_name.
 */
package com.norralix.innova2019.container;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.innova2019.R;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.singleton.VolleySingleton;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ContainerNewPassword extends AppCompatActivity {

	private EditText password;
	private Button next;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_container_new_password);
		if (getSupportActionBar() != null) getSupportActionBar().hide();

		password = findViewById(R.id.new_pw);
		next = findViewById(R.id.bt_next_npw);

		if (PreferencesNorralix.getEventType(getApplicationContext()) == 0) {
			ImageView logo = findViewById(R.id.login_logo_norralix);
			String logoHeader = PreferencesNorralix.getAppLogo(this);

			// An empty URL skips Picasso, so the layout's own image stays in place.
			if (!logoHeader.equals("")) {
				Picasso.get().load(logoHeader).into(logo);
			}

			int colr = PreferencesNorralix.getColor(getApplicationContext());

			// The field gets a 2-pixel outline in the event color with radius 40. The button below
			// gets the same color as both fill and 1-pixel stroke.
			GradientDrawable shape = new GradientDrawable();
			shape.setStroke(2, colr);
			shape.setCornerRadius(40);

			password.setBackground(shape);

			GradientDrawable shape2 = new GradientDrawable();
			shape2.setStroke(1, colr);
			shape2.setCornerRadius(40);
			shape2.setColor(colr);

			next.setBackground(shape2);
		} else if (PreferencesNorralix.getEventType(getApplicationContext()) == 1) {
			ImageView logo = findViewById(R.id.login_logo_norralix);
			String logoHeader = PreferencesNorralix.getMeLogo(this);

			if (!logoHeader.equals("")) {
				Picasso.get().load(logoHeader).into(logo);
			}

			int colr = PreferencesNorralix.getMeColor(this);

			GradientDrawable shape = new GradientDrawable();
			shape.setStroke(2, colr);
			shape.setCornerRadius(40);

			password.setBackground(shape);

			GradientDrawable shape2 = new GradientDrawable();
			shape2.setStroke(1, colr);
			shape2.setCornerRadius(40);
			shape2.setColor(colr);

			next.setBackground(shape2);
		} else if (PreferencesNorralix.getEventType(getApplicationContext()) == 2) {
			// Type 2 ignores preferences and uses fixed app resources for both logo and color.
			ImageView logo = findViewById(R.id.login_logo_norralix);
			logo.setImageDrawable(getResources().getDrawable(R.drawable.ic_eventsbox));

			GradientDrawable shape = new GradientDrawable();
			shape.setStroke(2, getResources().getColor(R.color.blackEventsBox));
			shape.setCornerRadius(40);

			password.setBackground(shape);

			GradientDrawable shape2 = new GradientDrawable();
			shape2.setStroke(1, getResources().getColor(R.color.blackEventsBox));
			shape2.setCornerRadius(40);
			shape2.setColor(getResources().getColor(R.color.blackEventsBox));

			next.setBackground(shape2);
		}
	}

	/**
	 * ACTION_SENDTO with a mailto URI offers only mail apps in the chooser. Any exception while
	 * starting it ends in an Error toast instead of a crash.
	 */
	public void problems(View view) {
		try {
			String[] TO = {"support@helpdesk.example"};
			Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
					"mailto", "support@helpdesk.example", null));
			emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
			startActivity(Intent.createChooser(emailIntent, "Send email..."));
		} catch (Exception exception) {
			Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
		}
	}

	public void send(View view) {
		recoveryPassword();
	}

	public void recoveryPassword() {
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				"https://api.example/api/index.php",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {

						try {
							parseJsonRecoeryPassword(response);
						} catch (JSONException | IOException e) {
							e.printStackTrace();
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(ContainerNewPassword.this, "Error", Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<>();
				params.put("action", "user_recovery_pass");
				// The field is read when Volley builds the request, so it holds the text present
				// at send time.
				params.put("mail", password.getText().toString().trim());
				params.put("os", "android");
				return params;
			}
		};

		VolleySingleton.getInstance(ContainerNewPassword.this.getApplicationContext()).addToRequestQueue(stringRequest);
	}

	/**
	 * Error 0 shows "Mail send" and finishes, which returns to the previous screen. Any other code
	 * shows the server's error_name and keeps the screen open for another try.
	 */
	public void parseJsonRecoeryPassword(String response) throws JSONException, IOException {
		JSONObject jsonObject = new JSONObject(response);

		int errorInt = jsonObject.getInt("error");
		String error_name = jsonObject.getString("error_name");

		if (errorInt == 0) {
			Toast.makeText(this, "Mail send", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			Toast.makeText(this, error_name, Toast.LENGTH_SHORT).show();
		}
	}
}
