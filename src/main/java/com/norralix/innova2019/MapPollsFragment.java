/*
 * Embeds the polls web page for the current event. A WebView with JavaScript enabled is set up in
 * onCreateView, and half a second later it POSTs the user's token and the Base64-encoded event id
 * to the polls URL as form data, loading the server's reply in place.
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

public class MapPollsFragment extends Fragment {

    private WebView webView;
    /**
     * Shared by every instance; postUrl sends the form body to it.
     */
    private static String polls_url = "https://app.example/app/embed/polls.php";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Without this, onPrepareOptionsMenu is not called and the menu is not cleared.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_map_polls, container, false);

        webView = view.findViewById(R.id.web_view_polls);
        // A plain WebViewClient keeps link navigation inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        WebSettings webSettings = webView.getSettings(); // get settings
        webSettings.setJavaScriptEnabled(true); // allow JS
        webSettings.setAppCacheEnabled(false);

        // Post the token and the Base64-encoded event id after a short delay
        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // The runnable can fire after the fragment is detached; the preferences then
                    // cannot be read through getActivity, so nothing is posted.
                    if (getActivity() != null && isAdded()) {
                        // The id becomes its decimal text, then Base64 with the DEFAULT flag,
                        // which adds a trailing newline: event 42 gives "NDI=" plus a newline.
                        String eventBase64 = Base64.encodeToString(String.valueOf(PreferencesNorralix.getIdEvent(getActivity())).getBytes("UTF-8"), Base64.DEFAULT);

                        // Both values are URL-encoded so "=", "+" and the newline survive the form
                        // body; the 42 example is sent as p=NDI%3D%0A.
                        String postData = "t=" + URLEncoder.encode(PreferencesNorralix.getToken(getActivity()), "UTF-8") + "&p=" + URLEncoder.encode(eventBase64, "UTF-8");
                        webView.postUrl(polls_url, postData.getBytes());
                    }
                } catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        }, 500);

        return view;
    }



}
