/*
 * Sends a contact message with a subject and body to the event server. onActivityCreated looks up
 * the form views in the activity, tints them with the event colour from preferences and reports
 * the page visit. It also fills the intro text from the current event's Meetmap record, hiding it
 * when empty. The send button checks both fields, disables itself and calls sendContact, which
 * posts the form; parseJSONsendContact then clears the form on success or shows the server's error
 * text. The button is re-enabled after a parsed reply, a malformed reply or a network error.
 */
package com.norralix.innova2019;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.innova2019.api.AccesPageAPI;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.model.Meetmap;
import com.norralix.innova2019.singleton.VolleySingleton;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MapContactFragment extends Fragment {

    private EditText subject;
    private EditText message;
    private Button send;
    private TextView contact_text;
    private TextView subjectTitle;
    private TextView messageTitle;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Clears the whole options menu handed in, so no menu actions show with this fragment.
        menu.clear();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_map_contact, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        subject = (EditText) getActivity().findViewById(R.id.contact_subject);
        message = (EditText) getActivity().findViewById(R.id.contact_message);
        send = (Button) getActivity().findViewById(R.id.contact_send_message);
        contact_text = (TextView) getActivity().findViewById(R.id.contact_text);

        subjectTitle = (TextView) getActivity().findViewById(R.id.contact_subject_title);
        messageTitle = (TextView) getActivity().findViewById(R.id.contact_message_title);

        // The field backgrounds must be GradientDrawable shapes, or the cast throws
        // ClassCastException; only their 1 px stroke colour is changed here.
        GradientDrawable drawable = (GradientDrawable) subject.getBackground();
        drawable.setStroke(1, PreferencesNorralix.getColor(getContext()));

        GradientDrawable drawable2 = (GradientDrawable) message.getBackground();
        drawable2.setStroke(1, PreferencesNorralix.getColor(getContext()));

        subjectTitle.setTextColor(PreferencesNorralix.getColor(getContext()));
        messageTitle.setTextColor(PreferencesNorralix.getColor(getContext()));

        ((GradientDrawable)send.getBackground()).setColor(PreferencesNorralix.getColor(getActivity()));
        // Reports this page through AccesPageAPI with the value 24 each time the activity is
        // created.
        new AccesPageAPI(getActivity(),24).addInteraction();

        DAOFactory daoFactory = new DAOFactory();
        EventDatabase eventDatabase = EventDatabase.getInstance(getActivity());
        // Loads the Meetmap row for the event id stored in preferences; the intro text comes from
        // it.
        Meetmap meetmap = daoFactory.createMeetmapDAO().selectMeetmapById(eventDatabase, PreferencesNorralix.getIdEvent(getActivity()));

        contact_text.setText(meetmap.getContact_text());
        // The text is set first and hidden only when it is exactly empty, so whitespace-only text
        // stays visible.
        if (meetmap.getContact_text().equals("")) {
            contact_text.setVisibility(View.GONE);
        }

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The subject is checked first, so with both fields blank only the subject warning
                // shows; trimmed text decides what counts as blank.
                if (subject.getText().toString().trim().equals("")) {
                    Toast.makeText(getActivity(),
                            getResources().getString(R.string.contact_empty_subject),
                            Toast.LENGTH_SHORT).show();
                } else if (message.getText().toString().trim().equals("")) {
                    Toast.makeText(getActivity(),
                            getResources().getString(R.string.contact_empty_message),
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Disabled before sending so repeated taps cannot queue duplicate messages;
                    // every response path enables it again.
                    send.setClickable(false);
                    Toast.makeText(getActivity(),
                            getResources().getString(R.string.contact_sending_message),
                            Toast.LENGTH_SHORT).show();
                    sendContact();
                }
            }
        });
    }

    private void sendContact () {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://api.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    parseJSONsendContact(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed reply shows no message but still re-enables the button.
                    send.setClickable(true);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isAdded() && getActivity() != null) {
                    Toast.makeText(getActivity(),
                            getResources().getString(R.string.no_internet),
                            Toast.LENGTH_SHORT).show();
                }
                // Re-enabled even when detached; only the toast needs a host.
                send.setClickable(true);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "meetmap_contact");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                // The fields are read when Volley builds the body, and their trimmed values are
                // sent.
                params.put("subject", subject.getText().toString().trim());
                params.put("message", message.getText().toString().trim());
                params.put("token", String.valueOf(PreferencesNorralix.getToken(getActivity())));

                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    private void parseJSONsendContact(String response) throws JSONException {
        JSONObject obj = new JSONObject(response);
        int error = obj.getInt("error");
        // A reply lacking "error_name" throws JSONException and is handled like malformed JSON.
        String errorName = obj.getString("error_name");
        if (error == 0) {
            if (isAdded() && getActivity() != null) {
                Toast.makeText(getActivity(),
                        getResources().getString(R.string.contact_message_sent),
                        Toast.LENGTH_SHORT).show();
            }
            // The form is cleared whether or not the fragment is still attached; only the toast is
            // guarded.
            subject.setText("");
            message.setText("");
        } else if (isAdded() && getActivity() != null) {
            Toast.makeText(getActivity(), errorName, Toast.LENGTH_SHORT).show();
        }
        // Runs after both a server success and a server-reported error.
        send.setClickable(true);
    }
}
