/*
 * Turns a notification tap into navigation. The event id arrives as text and is parsed, then
 * stored as the current event through PreferencesNorralix. The held EventDatabase instance is
 * cleared before MapNorralixActivity opens with the same type tag. An empty event or an unknown
 * type falls back to the splash screen.
 */
package com.norralix.innova2019.notifications;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.norralix.innova2019.MapNorralixActivity;
import com.norralix.innova2019.R;
import com.norralix.innova2019.SplashScreenActivity;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.sqlite.EventDatabase;

/**
 * Entry point opened from a notification: reads the "event" and "type" extras, then routes to
 * MapNorralixActivity or back to SplashScreenActivity, always finishing itself.
 */
public class NotisActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notis);

        String type = getIntent().getStringExtra("type");
        String event = getIntent().getStringExtra("event");
        // An empty event string leaves nothing to open, so the splash screen starts and the return
        // skips the parsing and routing below.
        if(event.equals("")){
            Intent rin = new Intent(NotisActivity.this, SplashScreenActivity.class);
            startActivity(rin);
            finish();
            return;
        }
        // The id is carried as a string extra, so "42" becomes 42 before it is saved.
        int event_id = Integer.parseInt(event);
        Log.d("notiiiiiiiiiiiiii",event_id+" - "+type);
        Intent gotoEvent = new Intent(getApplicationContext(), MapNorralixActivity.class);
        // The three known types differ only in the tag forwarded to MapNorralixActivity.
        switch (type) {
            case "noti":
                // Nulling the static mInstance drops the held EventDatabase reference before the
                // stored event id changes.
                EventDatabase.mInstance = null;
                PreferencesNorralix.setIdEvent(event_id, NotisActivity.this);
                gotoEvent.putExtra("type", "noti");
                startActivity(gotoEvent);
                finish();
                break;
            case "meet":
                EventDatabase.mInstance = null;
                PreferencesNorralix.setIdEvent(event_id, NotisActivity.this);
                gotoEvent.putExtra("type", "meet");
                startActivity(gotoEvent);
                finish();
                break;
            case "1to1":
                EventDatabase.mInstance = null;
                PreferencesNorralix.setIdEvent(event_id, NotisActivity.this);
                gotoEvent.putExtra("type", "1to1");
                startActivity(gotoEvent);
                finish();
                break;
            default:
                Intent rin = new Intent(NotisActivity.this, SplashScreenActivity.class);
                startActivity(rin);
                finish();
                break;
        }
    }
}
