package com.norralix.innova2019;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.github.ybq.android.spinkit.SpinKitView;
import com.linkedin.platform.AccessToken;
import com.linkedin.platform.LISessionManager;
import com.linkedin.platform.errors.LIAuthError;
import com.linkedin.platform.listeners.AuthListener;
import com.linkedin.platform.utils.Scope;
import com.norralix.innova2019.api.PreferencesNorralix;

/**
 * LinkedIn sign-in through the LinkedIn SDK session. When the member is signed in, their access
 * token goes back as the "access_token" extra with RESULT_OK, and the caller
 * (ContainerMailActivity, JoinDynamicActivity, request 222) reads the name, picture and e-mail
 * with it. A refusal or failure finishes with RESULT_CANCELED.
 */
public class JoinLinkedin extends AppCompatActivity {

    private SpinKitView spinKitView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_linkedin_screens);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
        }
        setTitle("LinkedIn");

        spinKitView = findViewById(R.id.linkedin_spin);
        spinKitView.setVisibility(View.VISIBLE);

        LISessionManager.getInstance(getApplicationContext()).init(this,
                Scope.build(Scope.R_BASICPROFILE, Scope.R_EMAILADDRESS), new AuthListener() {
                    @Override
                    public void onAuthSuccess() {
                        AccessToken accessToken = LISessionManager.getInstance(getApplicationContext()).getSession().getAccessToken();
                        Intent data = new Intent();
                        data.putExtra("access_token", accessToken.getValue());
                        setResult(RESULT_OK, data);
                        finish();
                    }

                    @Override
                    public void onAuthError(LIAuthError error) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        finishCanceled();
                    }
                }, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LISessionManager.getInstance(getApplicationContext()).onActivityResult(this, requestCode, resultCode, data);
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
