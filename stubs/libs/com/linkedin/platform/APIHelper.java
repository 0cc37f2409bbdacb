// A stand-in for the LinkedIn Mobile SDK (com.linkedin.platform), which no registry serves.
// Only the members the app calls; the sign-in service itself is not rebuilt.
package com.linkedin.platform;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.linkedin.platform.errors.LIApiError;
import com.linkedin.platform.listeners.ApiListener;
import com.linkedin.platform.listeners.ApiResponse;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Sends a GET to the LinkedIn API with the session's access token, as the SDK does, and answers
 * on the main thread with the JSON body; without a session, or on a failure, with an error.
 */
public class APIHelper {

    private static APIHelper instance;

    private APIHelper() {
    }

    public static synchronized APIHelper getInstance(Context context) {
        if (instance == null) {
            instance = new APIHelper();
        }
        return instance;
    }

    public void getRequest(Context context, final String url, final ApiListener apiListener) {
        final Handler main = new Handler(Looper.getMainLooper());
        AccessToken token = LISessionManager.getInstance(context).getSession().getAccessToken();
        if (token == null) {
            main.post(() -> apiListener.onApiError(new LIApiError("not signed in")));
            return;
        }
        final String bearer = token.getValue();
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestProperty("Authorization", "Bearer " + bearer);
                connection.setRequestProperty("x-li-format", "json");
                int status = connection.getResponseCode();
                InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                if (in != null) {
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        body.write(buffer, 0, n);
                    }
                    in.close();
                }
                String text = new String(body.toByteArray(), StandardCharsets.UTF_8);
                if (status >= 400) {
                    main.post(() -> apiListener.onApiError(new LIApiError("HTTP " + status + ": " + text)));
                } else {
                    JSONObject json = new JSONObject(text);
                    main.post(() -> apiListener.onApiSuccess(new ApiResponse(json)));
                }
            } catch (Exception e) {
                main.post(() -> apiListener.onApiError(new LIApiError(e.toString())));
            }
        }, "linkedin-api").start();
    }
}
