/*
 * Shows an ESurvey, passed as the "esurvey" extra, in a WebView. The survey URL carries the raw
 * survey id, the Base64 event id, h=0 and the stored token. JavaScript, automatic window opening,
 * plugins and file access are turned on. Back and the up arrow both return RESULT_OK with an empty
 * intent, and a failed page load shows a toast.
 */
package com.norralix.innova2019;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.model.ESurvey;

import java.io.UnsupportedEncodingException;

public class DetailESurveyActivity extends AppCompatActivity {

    private ESurvey eSurvey;

    private WebView webView;

    private String url_survey = "";

    /**
     * Stays empty if encoding fails, so the "e" parameter would be sent blank.
     */
    private String id_base64 = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_esurvey);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
        }

        try {
            id_base64 = Base64.encodeToString(String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())).getBytes("UTF-8"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        eSurvey = (ESurvey) getIntent().getSerializableExtra("esurvey");
        // The survey id goes in as a plain number, while the event id is Base64 with the trailing
        // newline that Base64.DEFAULT adds.
        url_survey = "https://norralix.com/app/embed/surveys/survey.php?s=" + eSurvey.getId() + "&e=" + id_base64 + "&h=0&t=" + PreferencesNorralix.getToken(getApplicationContext());

        webView=(WebView)findViewById(R.id.web_view_esurvey);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setAllowFileAccess(true);
        // With a WebViewClient set, links open inside this WebView instead of in an external
        // browser.
        webView.setWebViewClient(new Callback());
        webView.loadUrl(url_survey);

        setTitle(eSurvey.getName());
    }

    @Override
    public void onBackPressed() {
        // The result is set before finishing so the caller's onActivityResult receives RESULT_OK.
        // super.onBackPressed then finishes the activity again, and the log runs after that.
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
        super.onBackPressed();
        Log.e("surveuyhome2", "onOptionsItemSelected: " );
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow returns the same result as Back, then falls through to super.
        if(item.getItemId() == android.R.id.home) {
            Log.e("surveuyhome", "onOptionsItemSelected: " );
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public class Callback extends WebViewClient{

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Toast.makeText(getApplicationContext(), "Failed loading web!", Toast.LENGTH_SHORT).show();
        }
    }
}
