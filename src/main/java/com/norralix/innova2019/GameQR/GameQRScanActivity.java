/*
 * Runs a camera QR scanner and reports each newly read code to the event server, then records a
 * successful scan in the local game_qr table and shows the outcome in a dialog. The Play Services
 * barcode detector reads frames from a CameraSource drawn into cameraView. Detections are handed
 * to the UI thread, filtered through curr_qr, and sent by scanMetamorfosis as a Volley POST.
 * parseJSONgetScannerAttendee acts on the server's error code, and the dialog buttons clear
 * curr_qr so the scanner accepts the next code. When launched with type 1, the screen closes with
 * RESULT_OK after a successful scan is acknowledged.
 */
package com.norralix.innova2019.GameQR;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.norralix.innova2019.api.PreferencesApp;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.singleton.VolleySingleton;
import com.norralix.innova2019.sqlite.EventDatabase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GameQRScanActivity extends AppCompatActivity {
    private SurfaceView cameraView;
    private TextView text_scan;
    /**
     * Holds the last code sent to the server, or is empty when the scanner is free. A detection
     * equal to it is ignored, which stops the detector's repeated reports of the same code in view
     * from sending duplicate requests. The error and dialog paths reset it to empty so the same
     * code can be scanned again.
     */
    private String curr_qr = "";

    private com.norralix.innova2019.sqlite.EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private GameQRDAOImplem gameQRDAOImplem;

    /**
     * Copied from the launching intent's "type" extra, 0 when absent; 1 makes the screen return
     * RESULT_OK and finish after a successful scan is acknowledged.
     */
    private int type = 0;

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();
        // The action bar's up arrow, enabled in onCreate, closes this screen.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_qrscan);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(GameQRScanActivity.this)));
        }

        Intent intent = getIntent();
        type = intent.getIntExtra("type", 0);

        eventDatabase = EventDatabase.getInstance(this);
        daoFactory = new DAOFactory();
        gameQRDAOImplem = daoFactory.createGameQRDAOImplem();

        setTitle("");
        cameraView = findViewById(R.id.camera_view_scanner);
        text_scan = findViewById(R.id.detail_scan_text);

        // Only QR_CODE is decoded; the camera source feeds frames from the device camera into this
        // detector, whose processor below receives the results.
        final BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(this).setBarcodeFormats(Barcode.QR_CODE).build();
        final CameraSource cameraSource = new CameraSource.Builder(this, barcodeDetector).setAutoFocusEnabled(true).build();

        cameraView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                try
                {
                    // Without camera permission the preview is not started; onCreate asks for it
                    // and the screen is built again once it is granted.
                    if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                    {
                        return;
                    }
                    cameraSource.start(cameraView.getHolder());
                }
                catch (IOException E)
                {
                    Log.e("CAMERA SOURCE", E.getMessage());
                }
            }
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Stops the camera when the preview surface goes away, for example when the screen
                // is left; surfaceCreated starts it again when the surface returns.
                cameraSource.stop();
            }
        });

        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {}

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                // receiveDetections runs off the main thread, so the barcode is read and acted on
                // inside text_scan.post, which runs on the UI thread where curr_qr, the database
                // and the dialogs are used.
                final SparseArray<Barcode> barcodes = detections.getDetectedItems();
                if (barcodes.size() != 0)
                {
                    text_scan.post(new Runnable() {
                        @Override
                        public void run() {
                            // Only the first detected barcode is used when several are in the
                            // frame; an empty value or the code already in curr_qr is dropped.
                            // Example: the same code reported over 30 frames sends one request,
                            // because curr_qr already holds it after the first.
                            String str = barcodes.valueAt(0).displayValue;
                            if(!str.equals("")) {
                                if(!curr_qr.equals(str)) {
                                    curr_qr = str;
                                    scanMetamorfosis(str);
                                }
                            }
                        }
                    });
                }
            }
        });
        // Asked only when not yet granted; the result handler does not check request code 1.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // On grant the activity is rebuilt, so onCreate runs again and the new surface's
        // surfaceCreated passes its permission check and starts the camera. A denial leaves the
        // screen without a preview.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            recreate();
        }
    }

    /**
     * Posts the scanned text to the events API with the session token and event id from
     * PreferencesNorralix. Volley delivers both callbacks on the main thread; a failed request or
     * an unparseable reply clears curr_qr so the same code can be tried again.
     */
    private void scanMetamorfosis(final String qr) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.events.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    parseJSONgetScannerAttendee(response, qr);
                } catch (JSONException e) {
                    e.printStackTrace();
                    curr_qr = "";
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                curr_qr = "";
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "qr_object_scan");
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("object", qr);
                params.put("os", "android");

                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Both "error" and "error_name" must be present, or getInt or getString throws JSONException
     * and onResponse clears curr_qr. Error 0 is a successful scan, 2 an unknown code and 3 one
     * already scanned; any other value shows nothing and leaves curr_qr set.
     */
    private void parseJSONgetScannerAttendee(String JSONstr, String qr) throws JSONException {
        JSONObject json = new JSONObject(JSONstr);
        int error = json.getInt("error");
        String error_name = json.getString("error_name");

        if(error == 0) {
            // The scan is marked locally only when the code matches a row in game_qr, with id 0
            // meaning no match. insert writes the whole row back with replace, so of the values
            // read only scanned changes.
            GameQR gameQR = gameQRDAOImplem.selectGameQR(eventDatabase, qr);

            if(gameQR.getId() != 0) {
                String title = gameQR.getTitle();
                gameQR.setScanned(1);
                gameQRDAOImplem.insert(gameQR, eventDatabase);
            }

            String title = gameQR.getTitle();
            String text = getString(R.string.game_qr_scanned);

            // When the row has a url, GameQROpenUrl is started with it and type 1, and the dialog
            // is still shown with an open-link button for the same url.
            if(!gameQR.getUrl().equals("")) {
                Intent intent = new Intent(getApplicationContext(), GameQROpenUrl.class);
                intent.putExtra("url", gameQR.getUrl());
                intent.putExtra("type", 1);
                startActivity(intent);

                alertDialog(title, text, error, gameQR.getUrl());
            } else {
                alertDialog(title, text, error, "");
            }
        } else if(error == 2) {
            alertDialog("", getString(R.string.game_qr_invalid), error, "");
        } else if(error == 3) {
            alertDialog("", getString(R.string.qr_already_scanned), error, "");
        }
    }

    /**
     * Builds a non-cancelable dialog on the dialog_export_leads layout with its close icon hidden.
     * Only the Ok button, or the link button when url is not empty, dismisses it. error decides
     * what Ok does next.
     */
    public void alertDialog(String title, String text, int error, final String url){
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = factory.inflate(R.layout.dialog_export_leads, null);
        alert.setView(view);
        alert.setCancelable(false);

        ImageView imageView = (ImageView) view.findViewById(R.id.export_leads_icon);
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_game_qr));

        TextView text_title = (TextView) view.findViewById(R.id.export_leads_title_text);
        text_title.setText(title);

        TextView text_message = (TextView) view.findViewById(R.id.export_leads_text);
        text_message.setText(text);

        final AlertDialog alertDialog = alert.create();

        ImageButton export_leads_close = (ImageButton) view.findViewById(R.id.export_leads_close);
        export_leads_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        export_leads_close.setVisibility(View.GONE);

        Button button_no = (Button) view.findViewById(R.id.export_leads_button_no);
        button_no.setText("Ok");
        button_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(error == 0) {
                    ArrayList<GameQR> gameQRS = gameQRDAOImplem.select(eventDatabase);
                    ArrayList<GameQR> gameQRS2 = gameQRDAOImplem.selectCompleted(eventDatabase);

                    // Completion is when the count of all rows equals the count with scanned 1.
                    // Example: 6 codes with 6 scanned opens the congratulations dialog, while 6
                    // with 4 scanned does not. An empty table gives 0 and 0 and also counts as
                    // complete. The completion branch leaves curr_qr for that dialog to clear.
                    if(gameQRS.size() == gameQRS2.size())
                        alertMetamorfosisCompleted();
                    else {
                        curr_qr = "";
                        // Launched with type 1, the screen ends after Ok and hands RESULT_OK to
                        // its caller; otherwise scanning continues.
                        if(type == 1) {
                            Intent returnIntent = new Intent();
                            setResult(Activity.RESULT_OK, returnIntent);
                            finish();
                        }
                    }
                } else
                    curr_qr = "";

                alertDialog.dismiss();
            }
        });

        Button button_yes = (Button) view.findViewById(R.id.export_leads_button_yes);
        button_yes.setText(getString(R.string.open_link));

        if(!url.equals("")) {
            button_yes.setVisibility(View.VISIBLE);
        } else {
            button_yes.setVisibility(View.GONE);
        }

        button_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The url is checked with URLUtil.isValidUrl before PreferencesApp.openUrl gets
                // it; an invalid one only shows a toast. Either way the scanner is freed and the
                // dialog closed.
                if(URLUtil.isValidUrl(url)) {
                    PreferencesApp.openUrl(url, GameQRScanActivity.this.getApplicationContext());
                } else {
                    Toast.makeText(GameQRScanActivity.this, "Invalid url", Toast.LENGTH_SHORT).show();
                }
                curr_qr = "";
                alertDialog.dismiss();
            }
        });

        button_yes.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
        button_no.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);

        // button_no's tinted background is then replaced by this outline in the same color, a 2 px
        // stroke with 5 px corners, and its text takes that color too.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setStroke(2, PreferencesNorralix.getColor(getApplicationContext()));
        gradientDrawable.setCornerRadius(5);

        button_no.setBackground(gradientDrawable);
        button_no.setTextColor(PreferencesNorralix.getColor(getApplicationContext()));

        alertDialog.show();
    }

    /**
     * Shown when every game_qr row is scanned. Its close icon and Ok button do the same thing:
     * free the scanner, dismiss, and with type 1 return RESULT_OK and finish.
     */
    public void alertMetamorfosisCompleted(){
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = factory.inflate(R.layout.dialog_congratulations, null);
        alert.setView(view);
        alert.setCancelable(false);

        final AlertDialog alertDialog = alert.create();
        ImageButton congratulations_close = (ImageButton) view.findViewById(R.id.congratulations_close);
        congratulations_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                curr_qr = "";
                alertDialog.dismiss();

                if(type == 1) {
                    Intent returnIntent = new Intent();
                    setResult(Activity.RESULT_OK, returnIntent);
                    finish();
                }
            }
        });

        Button button_ok = (Button) view.findViewById(R.id.congratulations_button_ok);
        button_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                curr_qr = "";
                alertDialog.dismiss();

                if(type == 1) {
                    Intent returnIntent = new Intent();
                    setResult(Activity.RESULT_OK, returnIntent);
                    finish();
                }
            }
        });

        button_ok.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
        alertDialog.show();
    }
}
