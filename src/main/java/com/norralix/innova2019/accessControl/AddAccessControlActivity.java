package com.norralix.innova2019.accessControl;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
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

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Access control scanner: reads an attendee's badge QR with the camera and registers the access
 * with access_control_add. The reply's error decides the banner: 0 green with the attendee's
 * name (and the access is stored in the table "access", which the list reloads on return),
 * 2 red "not found", 3 red "already registered". The same code is not sent twice in a row.
 */
public class AddAccessControlActivity extends AppCompatActivity {

    private static final int CAMERA_REQUEST = 31;

    private SurfaceView cameraView;
    private TextView text_scan;
    private LinearLayout layout_text;
    private CameraSource cameraSource;

    private EventDatabase eventDatabase;
    private AccessControlDAOImplem accessControlDAOImplem;
    private AttendeeDAOImplem attendeeDAOImplem;

    /** Last code sent; it goes back to "" a few seconds after the answer. */
    private String curr_qr = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_access_control_screens);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
        }
        setTitle(getString(R.string.access_control_title_screens));

        eventDatabase = EventDatabase.getInstance(this);
        DAOFactory daoFactory = new DAOFactory();
        accessControlDAOImplem = daoFactory.createAccessControlDAOImplem();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();

        cameraView = findViewById(R.id.access_control_camera);
        text_scan = findViewById(R.id.access_control_scan_text);
        layout_text = findViewById(R.id.access_control_scan_layout);

        BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(this)
                .setBarcodeFormats(Barcode.QR_CODE)
                .build();
        cameraSource = new CameraSource.Builder(this, barcodeDetector)
                .setAutoFocusEnabled(true)
                .build();

        cameraView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                startCamera();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                cameraSource.stop();
            }
        });

        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {
            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                final SparseArray<Barcode> barcodes = detections.getDetectedItems();
                if (barcodes.size() != 0) {
                    text_scan.post(new Runnable() {
                        @Override
                        public void run() {
                            String qr_scanned = barcodes.valueAt(0).displayValue;
                            if (!curr_qr.equals(qr_scanned)) {
                                curr_qr = qr_scanned;
                                addAccess(qr_scanned);
                            }
                        }
                    });
                }
            }
        });

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST);
        }
    }

    private void startCamera() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            cameraSource.start(cameraView.getHolder());
        } catch (IOException e) {
            Log.e("CAMERA SOURCE", "" + e.getMessage());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_REQUEST && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && cameraView.getHolder().getSurface() != null && cameraView.getHolder().getSurface().isValid()) {
            startCamera();
        }
    }

    private void addAccess(final String code) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseJSONaddAccess(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            curr_qr = "";
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                curr_qr = "";
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "access_control_add");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("code", code);
                params.put("os", "android");
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Error 0 carries result {user, date}.
     */
    private void parseJSONaddAccess(String response) throws JSONException {
        JSONObject reader = new JSONObject(response);
        int error = reader.getInt("error");
        layout_text.setVisibility(View.VISIBLE);
        if (error == 0) {
            JSONObject result = reader.getJSONObject("result");
            AccessControl accessControl = new AccessControl();
            accessControl.setUser(result.getInt("user"));
            accessControl.setDate(result.getString("date"));
            accessControlDAOImplem.insert(accessControl, eventDatabase);

            Attendee attendee = attendeeDAOImplem.selectAttendee(eventDatabase, accessControl.getUser());
            String name = attendee.getId() != 0 ? attendee.getName(this) + " " + attendee.getLastName(this) : "";
            text_scan.setText(getString(R.string.access_control_ok_screens) + " " + name);
            layout_text.setBackgroundColor(getResources().getColor(R.color.green_scanner));
        } else if (error == 3) {
            text_scan.setText(getString(R.string.access_control_already_screens));
            layout_text.setBackgroundColor(getResources().getColor(R.color.red_scanner));
        } else {
            text_scan.setText(getString(R.string.access_control_not_found_screens));
            layout_text.setBackgroundColor(getResources().getColor(R.color.red_scanner));
        }

        // The banner stays three seconds; then the same code may be scanned again.
        text_scan.postDelayed(new Runnable() {
            @Override
            public void run() {
                layout_text.setVisibility(View.GONE);
                curr_qr = "";
            }
        }, 3000);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
