package com.norralix.innova2019.GameQR;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.innova2019.R;
import com.norralix.innova2019.api.PreferencesNorralix;

/**
 * Opens the link of a scanned QR object ("url") inside the app after a successful scan. "type" 1
 * means it comes from the QR hunt scanner, whose result dialog stays underneath.
 */
public class GameQROpenUrl extends AppCompatActivity {

    private WebView webView;
    private SpinKitView spinKitView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_qr_open_url_screens);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
        }

        String url = getIntent().getStringExtra("url");
        int type = getIntent().getIntExtra("type", 0);

        if (type == 1) {
            setTitle(getString(R.string.game_qr_scanned));
        }

        webView = findViewById(R.id.game_qr_web_view);
        spinKitView = findViewById(R.id.game_qr_web_spin);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDomStorageEnabled(true);

        // Links followed inside the page stay in this WebView.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                spinKitView.setVisibility(View.GONE);
            }
        });

        spinKitView.setVisibility(View.VISIBLE);
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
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
