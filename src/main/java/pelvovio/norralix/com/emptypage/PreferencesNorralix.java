/*
 * Stores an app color string in private shared preferences and turns it into a color int. The
 * string is stored without a leading hash, and getColor adds one before parsing.
 */
package pelvovio.norralix.com.emptypage;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

public class PreferencesNorralix {
    private static SharedPreferences getSettings(Context context) {
        return context.getSharedPreferences("HMPrefs", Context.MODE_PRIVATE);
    }

    /**
     * Shared Preferences Keys
     **/
    private static String KEY_APP_COLOR = "app_color";

    /**
     * Colors
     **/
    public static String getColorString(Context context) {
        return getSettings(context).getString(KEY_APP_COLOR, null);
    }

    public static int getColor(Context context) {
        int color = Color.parseColor("#3b8bec");
        try {
            // A missing value turns into "#null", which fails to parse, as does malformed text;
            // either exception leaves the default color in place.
            color = Color.parseColor("#" + getSettings(context).getString(KEY_APP_COLOR, null));
        } catch (Exception e) {
            // missing or invalid stored color: keep the default
        }
        return color;
    }

    public static void setAppColor(String color, Context context) {
        SharedPreferences.Editor editor = getSettings(context).edit();
        editor.putString(KEY_APP_COLOR, color);
        // apply commits in the background, so later reads through getSettings see the new value at
        // once while the disk write happens afterward.
        editor.apply();
    }
}
