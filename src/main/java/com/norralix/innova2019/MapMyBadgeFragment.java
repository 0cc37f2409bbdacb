/*
 * Shows the signed-in attendee's badge. It reads the attendee from the local database by the id
 * stored in preferences and fills in the photo, full name and company. It then posts to the events
 * API for the attendee's QR payload, saves that payload in preferences and renders it off the main
 * thread with generateQR into the qr view. When the request fails, it falls back to the payload
 * saved earlier, or shows a no-internet toast if none is saved. The views must be looked up before
 * getQrPublic runs, because its callbacks write into qr.
 */
package com.norralix.innova2019;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.dao.AttendeeDAOImplem;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.model.Attendee;
import com.norralix.innova2019.singleton.VolleySingleton;
import com.norralix.innova2019.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MapMyBadgeFragment extends Fragment {

    private FrameLayout frameLayout;
    private ImageView photo;
    private ImageView qr;
    private TextView name;
    private TextView company;

    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private AttendeeDAOImplem attendeeDAOImplem;
    private Attendee attendee;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Without this flag the framework would not call onPrepareOptionsMenu for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Removes every item, so the badge screen shows none of the host activity's menu entries.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_map_my_badge, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // By this point the fragment's inflated layout is part of the activity's view hierarchy,
        // so lookups through the activity find these views.
        photo = getActivity().findViewById(R.id.my_badge_photo);
        qr = getActivity().findViewById(R.id.my_badge_qr);
        name = getActivity().findViewById(R.id.my_badge_name);
        company = getActivity().findViewById(R.id.my_badge_company);

        frameLayout = getActivity().findViewById(R.id.frame_layout_my_badge);
        frameLayout.setBackgroundColor(PreferencesNorralix.getColor(getActivity()));



        eventDatabase = EventDatabase.getInstance(getActivity());
        daoFactory = new DAOFactory();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        // The stored id is a string; Integer.parseInt throws NumberFormatException if it is not
        // numeric.
        attendee = attendeeDAOImplem.selectAttendee(eventDatabase,Integer.parseInt(PreferencesNorralix.getId(getActivity())));

        // An id of 0 is treated as no attendee found, and then no views are filled and no QR
        // request is sent.
        if (attendee.getId() != 0){

            // An empty image path falls back to the bundled flat avatar.
            if (!attendee.getImg(getActivity()).equals("")){
                Picasso.get().load(attendee.getImg(getActivity())).into(photo);
            } else {
                photo.setImageDrawable(getActivity().getResources().getDrawable(R.mipmap.ic_flat_avatar));
            }
            name.setText(attendee.getName(getActivity()) + " " + attendee.getLastName(getActivity()));
            company.setText(attendee.getCompany(getActivity()));
            getQrPublic();
        }


    }

    private void getQrPublic(){
        String url = "https://events-api.example/api/index.php";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The response can arrive after the fragment is detached, and
                        // getActivity() would then be null, so parsing only happens while the
                        // fragment is attached.
                        if (isAdded() && getActivity()!=null) {
                            try {
                                parseJSONgetQrPublic(response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isAdded() && getActivity()!=null) {
                            // Offline fallback: an empty saved payload means no QR has ever been
                            // fetched, so there is nothing to draw.
                            if (PreferencesNorralix.getQR(getActivity()).equals("")){
                                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                            } else {
                                new generateQR().execute(PreferencesNorralix.getQR(getActivity()));
                            }
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley's StringRequest sends these pairs as the form-encoded POST body.
                Map<String, String> parameters = new HashMap<>();
                parameters.put("action", "attendee_get_qr_public");
                parameters.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                parameters.put("token", PreferencesNorralix.getToken(getActivity()));
                parameters.put("os", "android");
                return parameters;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    private void parseJSONgetQrPublic(String response) throws JSONException {
        JSONObject obj = new JSONObject(response);

        // The reply carries an int error, an error_name and a result string that itself holds JSON
        // text, parsed again below. Any missing key throws JSONException, which onResponse
        // catches.
        int error = obj.getInt("error");
        String error_name = obj.getString("error_name");
        String results = obj.getString("result");

        if (error == 0){

            JSONObject jsonObject = new JSONObject(results);

            String idqr = jsonObject.getString("qr");

            // The payload is saved even when it is empty, which replaces any earlier one, so a
            // later network failure would show the no-internet toast instead.
            PreferencesNorralix.setQR(getActivity(),idqr);

            if (!idqr.equals("")){
                new generateQR().execute(idqr);
            }

        } else{
            // Any nonzero error code shows the server's error_name as is.
            Toast.makeText(getActivity(), ""+ error_name, Toast.LENGTH_SHORT).show();
        }

    }




   /**
    * Encodes a string into a QR bitmap. doInBackground runs on a worker thread, and onPostExecute
    * runs on the UI thread.
    */
   private class generateQR extends AsyncTask<String, String, Bitmap> {


        @Override
        protected Bitmap doInBackground(String... params) {

            BitMatrix result = null;
            QRCodeWriter writer = new QRCodeWriter();
            int width = 0;
            int height = 0;

            try {

                // The requested 512 by 512 size is read back from the returned BitMatrix below
                // rather than assumed.
                result = writer.encode(params[0], BarcodeFormat.QR_CODE, 512, 512);

            } catch (WriterException e) {
                e.printStackTrace();
            }

            if (result != null) {
                width = result.getWidth();
            }

            if (result != null) {
                height = result.getHeight();
            }

            // RGB_565 is enough here because only black and white pixels are written.
            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    // A set module becomes black and an unset one white. For example, a matrix
                    // that is true at (3,5) gives a black pixel at x=3, y=5.
                    bmp.setPixel(x, y, result.get(x, y)? Color.BLACK : Color.WHITE);
                }
            }

            return bmp;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // Runs on the UI thread, so the ImageView can be updated directly.
            qr.setImageBitmap(result);
        }

    }

}
