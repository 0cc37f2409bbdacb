package com.norralix.innova2019;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.singleton.VolleySingleton;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * LinkedIn sign-in (OAuth 2.0 authorization code) in a WebView. The user signs in on LinkedIn's
 * authorization page; its redirect to REDIRECT_URI carries a code, which is exchanged for an
 * access token. The token goes back as the "access_token" extra with RESULT_OK, and the caller
 * (ContainerMailActivity, JoinDynamicActivity, request 222) reads the name, picture and e-mail
 * with it. A refusal or failure finishes with RESULT_CANCELED.
 */
public class JoinLinkedin extends AppCompatActivity {

    private static final String AUTHORIZATION_URL = "https://www.linkedin.com/oauth/v2/authorization";
    private static final String ACCESS_TOKEN_URL = "https://www.linkedin.com/oauth/v2/accessToken";
    /** The app's LinkedIn credentials, placeholders like the API key of the event server. */
    private static final String CLIENT_ID = "YOUR_LINKEDIN_CLIENT_ID";
    private static final String CLIENT_SECRET = "YOUR_LINKEDIN_CLIENT_SECRET";
    private static final String REDIRECT_URI = "https://eventapp.example/linkedin/callback";
    /** Name, picture and e-mail: what the callers read afterwards. */
    private static final String SCOPE = "r_liteprofile r_emailaddress";

    private WebView webView;
    private SpinKitView spinKitView;
    private String state;
    private boolean exchanging = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_linkedin_screens);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
        }
        setTitle("LinkedIn");

        webView = findViewById(R.id.linkedin_web_view);
        spinKitView = findViewById(R.id.linkedin_spin);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return handleUrl(request.getUrl().toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleUrl(url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Some redirects only show up as a page start.
                if (handleUrl(url)) {
                    view.stopLoading();
                    return;
                }
                super.onPageStarted(view, url, favicon);
                spinKitView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (!exchanging) {
                    spinKitView.setVisibility(View.GONE);
                }
            }
        });

        state = UUID.randomUUID().toString();
        String url = Uri.parse(AUTHORIZATION_URL).buildUpon()
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("client_id", CLIENT_ID)
                .appendQueryParameter("redirect_uri", REDIRECT_URI)
                .appendQueryParameter("state", state)
                .appendQueryParameter("scope", SCOPE)
                .build().toString();
        webView.loadUrl(url);
    }

    /**
     * True when the url is the redirect back to the app, which is then handled here instead of
     * being loaded.
     */
    private boolean handleUrl(String url) {
        if (url == null || !url.startsWith(REDIRECT_URI)) {
            return false;
        }
        if (exchanging) {
            return true;
        }
        Uri uri = Uri.parse(url);
        String code = uri.getQueryParameter("code");
        String returnedState = uri.getQueryParameter("state");
        if (code == null || !state.equals(returnedState)) {
            // "error" is set when the user refuses; a wrong state is not our request.
            finishCanceled();
        } else {
            exchanging = true;
            spinKitView.setVisibility(View.VISIBLE);
            requestAccessToken(code);
        }
        return true;
    }

    private void requestAccessToken(final String code) {
        StringRequest request = new StringRequest(Request.Method.POST, ACCESS_TOKEN_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    String accessToken = new JSONObject(response).getString("access_token");
                    Intent data = new Intent();
                    data.putExtra("access_token", accessToken);
                    setResult(RESULT_OK, data);
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                    finishCanceled();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                finishCanceled();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("grant_type", "authorization_code");
                params.put("code", code);
                params.put("redirect_uri", REDIRECT_URI);
                params.put("client_id", CLIENT_ID);
                params.put("client_secret", CLIENT_SECRET);
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    private void finishCanceled() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finishCanceled();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
