/*
 * Shows one SectionPage received as the serializable extra "page". Its title goes in the action
 * bar, and its body is rendered in a WebView inside a minimal HTML document. The up button closes
 * the screen.
 */
package com.norralix.innova2019;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.model.SectionPage;

public class SectionPageActivity extends AppCompatActivity {

    private SectionPage page;

    private WebView webView;

    private TextView textView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_section_page);

        // The extra must be present; a null page throws at the first getTitle call.
        page = (SectionPage) getIntent().getSerializableExtra("page");

        webView = (WebView) findViewById(R.id.web_view_section);

        if (getSupportActionBar()!=null){
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setTitle(page.getTitle());

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // JavaScript runs in the page body, the app cache is off, and images load automatically.
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(false);
        webSettings.setLoadsImagesAutomatically(true);

        //Para cargar un string
        String toInsert = "<!DOCTYPE html>" +
                "<html>" +
                "<head>" +
                "<title>" + page.getTitle() + "</title>" +
                "</head>" +
                "<body>" + page.getBody() + "</body>" +
                "</html>";

        // With a null base URL, relative links and resources in the body resolve against
        // about:blank.
        webView.loadDataWithBaseURL(null, toInsert, "text/html", "UTF-8", null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        int id = item.getItemId();
        if (id == android.R.id.home){
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
