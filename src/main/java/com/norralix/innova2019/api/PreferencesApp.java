/*
 * Keeps one boolean flag per app section (agenda, docs, surveys, esurveys, meetings, meeting
 * slots, notifications, tickets) in the private "menuOpen" SharedPreferences file. Each getter
 * reads its key with false as the default, and each setter writes through addValue. resetOpen sets
 * every flag to false. openUrl opens a web address in a Custom Tab tinted with the colour from
 * PreferencesNorralix.
 */
package com.norralix.innova2019.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.webkit.URLUtil;

import androidx.browser.customtabs.CustomTabsIntent;

public class PreferencesApp {

    private static String PREF_FILE_OPEN = "menuOpen";
    private static String KEY_AGENDA = "agenda";
    private static String KEY_DOCS = "docs";
    private static String KEY_SURVEYS = "surveys";
    private static String KEY_ESURVEYS= "esurveys";
    private static String KEY_MEETINGS= "meet";
    private static String KEY_MEETING_SLOTS= "meet_slots";
    private static String KEY_NOTIS= "notis";
    private static String KEY_TICKETS= "tickets";

    /**
     * All flags share this one file, so a key added here must not reuse an existing key name or it
     * will overwrite that flag.
     */
    private static SharedPreferences getSettings(Context context) {
        return context.getSharedPreferences(PREF_FILE_OPEN, Context.MODE_PRIVATE);
    }

    private static void addValue(String KEY, boolean value, Context context){
        SharedPreferences settings = getSettings(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(KEY, value);
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // getter called straight after sees the new value.
        editor.apply();
    }

    /**
     * Calls every setter, so a new flag needs a line here too or it will survive a reset.
     */
    public static void resetOpen(Context context){
        setAgendaOpen(context, false);
        setDocsOpen(context, false);
        setSurveysOpen(context, false);
        setESurveysOpen(context, false);
        setMeetsOpen(context, false);
        setMeetSlotsOpen(context, false);
        setNotisOpen(context, false);
        setTicketsOpen(context, false);
    }

    /**
     * A key that was never written reads as false, the same as after resetOpen.
     */
    public static boolean getAgendaOpen(Context context){
        SharedPreferences settings = getSettings(context);
        return settings.getBoolean(KEY_AGENDA, false);
    }

    public static void setAgendaOpen(Context context, boolean value){
        addValue(KEY_AGENDA, value, context);
    }

    public static boolean getDocsOpen(Context context){
        SharedPreferences settings = getSettings(context);
        return settings.getBoolean(KEY_DOCS, false);
    }

    public static void setDocsOpen(Context context, boolean value){
        addValue(KEY_DOCS, value, context);
    }


    public static boolean getSurveysOpen(Context context){
        SharedPreferences settings = getSettings(context);
        return settings.getBoolean(KEY_SURVEYS, false);
    }

    public static void setSurveysOpen(Context context, boolean value){
        addValue(KEY_SURVEYS, value, context);
    }

    public static boolean getESurveysOpen(Context context){
        SharedPreferences settings = getSettings(context);
        return settings.getBoolean(KEY_ESURVEYS, false);
    }

    public static void setESurveysOpen(Context context, boolean value){
        addValue(KEY_ESURVEYS, value, context);
    }

    public static boolean getMeetsOpen(Context context){
        SharedPreferences settings = getSettings(context);
        return settings.getBoolean(KEY_MEETINGS, false);
    }

    public static void setMeetsOpen(Context context, boolean value){
        addValue(KEY_MEETINGS, value, context);
    }

    public static boolean getMeetSlotsOpen(Context context){
        SharedPreferences settings = getSettings(context);
        return settings.getBoolean(KEY_MEETING_SLOTS, false);
    }

    public static void setMeetSlotsOpen(Context context, boolean value){
        addValue(KEY_MEETING_SLOTS, value, context);
    }

    public static boolean getNotisOpen(Context context){
        SharedPreferences settings = getSettings(context);
        return settings.getBoolean(KEY_NOTIS, false);
    }

    public static void setNotisOpen(Context context, boolean value){
        addValue(KEY_NOTIS, value, context);
    }

    public static boolean getTicketsOpen(Context context){
        SharedPreferences settings = getSettings(context);
        return settings.getBoolean(KEY_TICKETS, false);
    }

    public static void setTicketsOpen(Context context, boolean value){
        addValue(KEY_TICKETS, value, context);
    }

    /**
     * url must not be null, since equals is called on it. An empty or invalid address returns
     * without opening anything or reporting back.
     */
    public static void openUrl(String url, Context context) {
        if (url.equals(""))
            return;

        if (URLUtil.isValidUrl(url)) {

            final CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            int colorInt = PreferencesNorralix.getColor(context);
            builder.setToolbarColor(colorInt);
            CustomTabsIntent customTabsIntent = builder.build();
            // FLAG_ACTIVITY_NEW_TASK lets the tab start from any Context, including one that is
            // not an Activity.
            customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            customTabsIntent.launchUrl(context, Uri.parse(url));
        }
    }
}
