/*
 * Waiting screen after registration. It shows the address from the "mail" extra and offers four
 * actions: open a mail app, go back to change the address, write to support, or have the API
 * resend the activation mail. A resend posts the address, the device language and the multievent
 * id. Only a failure produces visible feedback; a success just closes the progress dialog.
 */
package com.norralix.innova2019.loginEventsbox;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.innova2019.R;
import com.norralix.innova2019.SplashScreenActivity;
import com.norralix.innova2019.singleton.VolleySingleton;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterCheckEmailEB extends AppCompatActivity {

    private String mail="";
    private ProgressDialog PD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_check_email_eb);
        if(getSupportActionBar()!=null)
            getSupportActionBar().hide();

        TextView textView=findViewById(R.id.textview_container);
        mail=getIntent().getStringExtra("mail");
        // Appends the address, after a space, to whatever text the layout gives this view.
        textView.setText(textView.getText()+" "+mail);
        PD = new ProgressDialog(this);
        // Not cancelable while a resend is in flight; both callbacks of sendMailConfirm close it.
        PD.setCancelable(false);
        PD.setTitle(getResources().getString(R.string.app_name));
        PD.setMessage("Sending mail");

    }

    /**
     * ACTION_MAIN with CATEGORY_APP_EMAIL asks for an email app's main screen rather than a
     * compose view. Any exception is ignored, so the screen simply stays put.
     */
    public void openMail(View view) {
        try{
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_APP_EMAIL);
            startActivity(Intent.createChooser(intent, ""));}
        catch(Exception e){}
        }

    /**
     * Finishing returns to whichever activity sits below this one in the back stack.
     */
    public void changeEmail(View view) {
        finish();
    }

    /**
     * The mailto URI already targets the support address; EXTRA_EMAIL repeats it for mail apps
     * that read the extra. If launching fails, a generic toast appears.
     */
    public void contactUs(View view) {
        try{
            String [] recipients={"help@support.example"};
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                    "mailto","help@support.example", null));
            intent.putExtra(Intent.EXTRA_EMAIL, recipients);
            startActivity(Intent.createChooser(intent, "Send email..."));}
        catch (Exception e){
            Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Click handler: the dialog is shown before the asynchronous request so it spans the whole
     * wait.
     */
    public void sendMailAgain(View view) {
        PD.show();
        sendMailConfirm();
    }

    public void sendMailConfirm() {
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("sdadadsdfgds", "onResponse: "+response);
                        try {
                            parseJSONsendMailConfirm(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            PD.dismiss();
                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        PD.dismiss();
                    }

                }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("action", "send_activate_mail");
                params.put("api_key", "YOUR_API_KEY");
                params.put("mail", mail);
                // The default locale's language code, e.g. "en", presumably so the server can
                // choose the mail language.
                params.put("language", Locale.getDefault().getLanguage());
                params.put("multievent", String.valueOf(SplashScreenActivity.MULTIEVENT_ID));
                params.put("os", "android");

                return params;
            }

        };

        VolleySingleton.getInstance(this).addToRequestQueue(request);

    }

    /**
     * Needs both "error" and "error_name" keys. A missing key throws to the caller, whose catch
     * closes the dialog.
     */
    private void parseJSONsendMailConfirm(String json) throws JSONException {

        JSONObject jsonObject = new JSONObject(json);

        int error = jsonObject.getInt("error");
        String error_name= jsonObject.getString("error_name");

        if(error==0) {
            PD.dismiss();

        }else{
            Toast.makeText(this, error_name, Toast.LENGTH_SHORT).show();
            PD.dismiss();
        }
    }
}
