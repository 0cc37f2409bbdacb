/*
 * Shows a BlankPage, passed as the "page" extra, inside a WebView with JavaScript on and the app
 * cache off. The action bar takes the event colour and an up arrow. After a 100 ms delay it loads
 * an embed URL built from the Base64 page id, the Base64 event id, the stored token and the device
 * language code.
 */
package com.norralix.innova2019;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.model.BlankPage;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

public class BlankPageEmbedActivity extends AppCompatActivity {

    private BlankPage blankPage;

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blank_page_embed);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The "page" extra must hold a BlankPage. Both the title and the id used in the URL come
        // from it.
        blankPage = (BlankPage) getIntent().getSerializableExtra("page");
        webView=(WebView)findViewById(R.id.web_view_blank_page);

        setTitle(blankPage.getTitle());

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(false);
        webSettings.setLoadsImagesAutomatically(true);

        // The load runs on the UI thread through the view's handler, 100 ms after onCreate.
        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                String event_id_base64;
                try {
                    // With Base64.DEFAULT the output ends in a newline and can carry '=' padding,
                    // and both go into the query string as they are. For example, event id 5 gives
                    // the bytes of "5", which encode to "NQ==\n".
                    event_id_base64 = Base64.encodeToString(String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())).getBytes("UTF-8"), Base64.DEFAULT);
                    String url = "https://norralix.com/app/embed/bp.php?b=" + Base64.encodeToString(String.valueOf(blankPage.getId()).getBytes("UTF-8"), Base64.DEFAULT) + "&e=" + event_id_base64 + "&t=" + PreferencesNorralix.getToken(getApplicationContext()) + "&hl=" + Locale.getDefault().getLanguage();
                    webView.loadUrl(url);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }, 100);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // After finish() the call still falls through to super and returns its value.
        if(item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
