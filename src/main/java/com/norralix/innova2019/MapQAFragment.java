/*
 * Shows a web-based Q&A page inside a WebView and leaves the options menu empty. The page is
 * requested with a POST carrying the session token and the base64-encoded event id, sent 500 ms
 * after the view is created. If the fragment is no longer attached by then, nothing is loaded.
 */
package com.norralix.innova2019;

import android.content.Context;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.norralix.innova2019.api.PreferencesNorralix;

import java.net.URLEncoder;

public class MapQAFragment extends Fragment {

    private WebView webView;
    String qa_url = "https://events-platform.example/app/embed/qa/qa.php";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Clearing leaves no options-menu items while this fragment is shown.
        menu.clear();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_map_qa, container, false);

        webView = rootView.findViewById(R.id.web_view_qa);
        WebViewClient webViewClient = new WebViewClient();
        // A plain WebViewClient keeps link navigation inside this WebView.
        webView.setWebViewClient(webViewClient);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(false);

        // After the 500 ms delay the fragment may be gone, so the runnable checks it is still
        // attached before reading preferences.
        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (getActivity() != null && isAdded()) {

                        int id = PreferencesNorralix.getIdEvent(getActivity());

                        // The event id's decimal digits are encoded as UTF-8 bytes, then base64.
                        String encodeByte = Base64.encodeToString(String.valueOf(id).getBytes("UTF-8"), Base64.DEFAULT);

                        // Builds a form-encoded body, with t holding the token and p the encoded
                        // id; both are URL-encoded because base64 can contain "+", "/", "=" and
                        // line breaks.
                        String postData = "t=" + URLEncoder.encode(PreferencesNorralix.getToken(getActivity()), "UTF-8") + "&p=" + URLEncoder.encode(encodeByte, "UTF-8");
                        webView.postUrl(qa_url, postData.getBytes());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, 500);


        return rootView;
    }


}
