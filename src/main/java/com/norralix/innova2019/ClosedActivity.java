package com.norralix.innova2019;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.norralix.innova2019.api.PreferencesNorralix;

/**
 * Shown instead of the event when the settings say it is closed ("closed" == 1); "text" is the
 * event's closed message (text_closed). The event cannot be entered from here, so Back leaves the
 * app instead of returning to the loading screen that stopped for it.
 */
public class ClosedActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_closed_screens);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
        }
        setTitle(getString(R.string.app_name));

        TextView textClosed = findViewById(R.id.closed_text);
        String text = getIntent().getStringExtra("text");
        if (text == null) {
            text = "";
        }
        // The closed text can carry simple HTML from the server.
        textClosed.setText(Html.fromHtml(text));
    }

    @Override
    public void onBackPressed() {
        finishAffinity();
    }
}
