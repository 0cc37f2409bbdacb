/*
 * Scans QR codes with the camera, asks the user to accept a data-consent dialog, then registers
 * the scanned code as a lead for the current event on the server. onCreate connects a QR-only
 * barcode detector to a camera source, whose preview runs on the SurfaceView while its surface
 * exists. Each detection is moved to the UI thread, where curr_qr filters out repeats before the
 * consent dialog opens. Accepting sends the code through Volley, and the JSON reply sets a green
 * or red banner, stores a Lead locally and may open the attendee's profile. A delayed task then
 * hides the banner and clears curr_qr so that code can be scanned again.
 */
package com.norralix.innova2019.Leads;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.norralix.innova2019.R;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.dao.AttendeeDAOImplem;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.model.Attendee;
import com.norralix.innova2019.singleton.VolleySingleton;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewAddLeadActivity extends AppCompatActivity {

    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private LeadsDAOImplem leadsDAOImplem;
    private AttendeeDAOImplem attendeeDAOImplem;

    private TextView text_scan;
    private SurfaceView cameraView;
    private LinearLayout layout_text;

    /**
     * Last code that opened a dialog; "" means none yet, so any scanned code differs from it. The
     * detection callback reads and sets it, and the delayed reset task clears it, both on the UI
     * thread.
     */
    private String curr_qr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_add_lead);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ColorDrawable colorDrawable = new ColorDrawable(PreferencesNorralix.getColor(NewAddLeadActivity.this));
            getSupportActionBar().setBackgroundDrawable(colorDrawable);
        }
        setTitle("Scan");

        curr_qr = "";

        eventDatabase = EventDatabase.getInstance(this);
        daoFactory = new DAOFactory();
        leadsDAOImplem = daoFactory.createLeadsDAOImplem();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();

        cameraView = (SurfaceView) findViewById(R.id.camera_view_scanner);
        text_scan = (TextView) findViewById(R.id.detail_scan_text);
        layout_text = (LinearLayout) findViewById(R.id.layout_scan_text);

        // Restricting the formats to QR_CODE means other barcode types never reach
        // receiveDetections.
        final BarcodeDetector barcodeDetector =
                new BarcodeDetector.Builder(this)
                        .setBarcodeFormats(Barcode.QR_CODE)
                        .build();

        final CameraSource cameraSource = new CameraSource.Builder(this, barcodeDetector)
                .setAutoFocusEnabled(true)
                .build();

        // The camera's lifetime follows the preview surface: it starts when the surface is created
        // and stops when it is destroyed, so leaving the screen stops the preview.
        cameraView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                try {
                    // Without camera permission the preview stays blank; onCreate asks for it
                    // and the screen is built again once it is granted.
                    if (ActivityCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    cameraSource.start(cameraView.getHolder());
                } catch (IOException ie) {
                    Log.e("CAMERA SOURCE", ie.getMessage());
                }
            }

            @Override
            public void surfaceChanged (SurfaceHolder holder,int format, int width, int height){

            }

            @Override
            public void surfaceDestroyed (SurfaceHolder holder){
                cameraSource.stop();
            }
        });

        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {

            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                // The processor is called from the detector's own thread for each frame, so all
                // dialog and view work is posted through text_scan.post to run on the main thread.
                final SparseArray<Barcode> barcodes = detections.getDetectedItems();
                if (barcodes.size() != 0) {
                    text_scan.post(new Runnable() {
                        @Override
                        public void run() {
                            // When several codes are in frame, only the first detected item is
                            // used.
                            final String qr_scanned = barcodes.valueAt(0).displayValue;
                            // The detector reports the same code frame after frame while it stays
                            // in view, so comparing with curr_qr opens one dialog per code. For
                            // example, holding code "A" in view gives one dialog; moving to code
                            // "B" opens another, even if A's dialog is still open.
                            if (!curr_qr.equals(qr_scanned)){
                                curr_qr = qr_scanned;
                                AlertDialog.Builder builder = new AlertDialog.Builder(NewAddLeadActivity.this);
                                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                View convertView = inflater.inflate(R.layout.dialog_data_confirmation, null);
                                builder.setView(convertView);
                                // Because the dialog is not cancelable, Back and taps outside do
                                // not close it; only the close button or an accepted send dismiss
                                // it.
                                builder.setCancelable(false);
                                final AlertDialog alertDialog = builder.create();

                                final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.data_confirmation_checkbox);
                                TextView textConfirmation = (TextView) convertView.findViewById(R.id.data_confirmation_text);
                                // For event id 5002 the layout text is shown as it is. For other
                                // events the "%empresa%" placeholder becomes "Eventapp" and the
                                // text is parsed as HTML. In both cases LinkMovementMethod makes
                                // the links in the text tappable.
                                if (PreferencesNorralix.getIdEvent(getApplicationContext()) == 5002){
                                    textConfirmation.setMovementMethod(LinkMovementMethod.getInstance());
                                } else {
                                    textConfirmation.setText(Html.fromHtml(textConfirmation.getText().toString().replace("%empresa%","Eventapp")));
                                    textConfirmation.setMovementMethod(LinkMovementMethod.getInstance());
                                }

                                ImageButton closeModal = (ImageButton) convertView.findViewById(R.id.data_confirmation_close);
                                closeModal.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Closing leaves curr_qr set to this code, so the same
                                        // code will not reopen the dialog until a different code
                                        // has been scanned.
                                        alertDialog.dismiss();
                                    }
                                });

                                Button sendAccept = (Button) convertView.findViewById(R.id.data_confirmation_button);
                                sendAccept.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The request is sent only once the consent box is ticked;
                                        // otherwise a toast appears and the dialog stays open.
                                        if (checkBox.isChecked()){
                                            getScannerAttendee(qr_scanned);
                                            alertDialog.dismiss();
                                        } else {
                                            Toast.makeText(NewAddLeadActivity.this, getApplicationContext().getResources().getString(R.string.data_confirmation_accept), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                                sendAccept.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);

                                alertDialog.show();
                            }
                        }
                    });
                }
            }
        });
        // Uses request code 1, but onRequestPermissionsResult does not check the code.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked. recreate rebuilds the activity, so surfaceCreated runs
        // again with the permission granted and starts the camera. A denial leaves the preview
        // blank with no message.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            recreate();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The action bar's up arrow closes this screen and returns to the previous activity.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void getScannerAttendee(final String scanned_data){
        // Form-encoded POST. Volley calls getParams when it builds the request body, so the event
        // id and token are read at send time. Network or HTTP errors only show the no_internet
        // toast and do not clear curr_qr.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://eventapp.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("uuuuuuuuuuuuuuuuu", response + "");
                        try {
                            // A malformed reply only prints a stack trace and leaves the banner
                            // and curr_qr unchanged.
                            parseJSONgetScannerAttendee(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "lead_add");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("os", "android");
                params.put("lead", scanned_data);
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    private void parseJSONgetScannerAttendee(String response) throws JSONException {
        JSONObject reader = new JSONObject(response);
        // An error value of 0 means success; a missing "error" key throws JSONException, which
        // onResponse catches.
        int error = reader.getInt("error");
        reader.getString("error_name");
        if (error == 0) {
            JSONObject result = reader.getJSONObject("result");
            int id = result.getInt("id");
            String name = result.getString("name");
            String last_name = result.getString("last_name");
            String position = result.getString("position");
            String company = result.getString("company");
            String img = result.getString("image");

            if (layout_text.getVisibility() == View.GONE) {
                layout_text.setVisibility(View.VISIBLE);
            }
            text_scan.setText(getResources().getString(R.string.lead_success));
            layout_text.setBackgroundColor(getResources().getColor(R.color.green_scanner));

            // The Lead is built from the result fields and saved before the attendee lookup, which
            // uses the same id.
            Lead lead = new Lead();
            lead.setId(id);
            lead.setName(name);
            lead.setLast_name(last_name);
            lead.setPosition(position);
            lead.setCompany(company);
            lead.setImg(img);

            leadsDAOImplem.insert(lead, eventDatabase);

            Attendee attendee = attendeeDAOImplem.selectAttendee(eventDatabase, lead.getId());
            // The profile opens only when the local attendee lookup returns a non-zero id;
            // otherwise the banner alone reports success.
            if (attendee.getId() != 0){
                Intent intent = new Intent(NewAddLeadActivity.this, LeadProfileActivity.class);
                Bundle bundle = new Bundle();
                intent.putExtra("singleAttendee", attendee);
                intent.putExtras(bundle);
                startActivity(intent);
            }

        } else {
            String message = "Error";
            // Codes 3 and 4 share the not-found message and 6 means already scanned; any other
            // non-zero code shows the literal "Error".
            switch (error) {
                case 3:
                case 4:
                    message = getResources().getString(R.string.lead_not_found);
                    break;
                case 6:
                    message = getResources().getString(R.string.lead_already_scanned);
                    break;
            }
            if (layout_text.getVisibility() == View.GONE) {
                layout_text.setVisibility(View.VISIBLE);
            }
            text_scan.setText(message);
            layout_text.setBackgroundColor(getResources().getColor(R.color.red_scanner));
        }

        if (layout_text.getVisibility() == View.VISIBLE) {
            // Hide the result banner and allow the same code to be scanned again
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    layout_text.setVisibility(View.GONE);
                    curr_qr = "";
                }
            };

            // Handler() binds to the looper of the calling thread. Volley delivers responses on
            // the main thread, so the runnable runs on the UI thread after 3000 ms.
            Handler handler = new Handler();
            handler.postDelayed(runnable, 3000);
        }
    }

    public void openPrivacy(View view) {
        // The implicit VIEW intent hands the privacy URL to whichever installed app handles it,
        // usually a browser.
        Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse("https://eventapp.example/app_privacy.php"));
        startActivity(viewIntent);
    }
}
