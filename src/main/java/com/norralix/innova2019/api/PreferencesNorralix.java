/*
 * Keeps the app's user, session, branding and per-event settings in Android SharedPreferences
 * through static getter/setter pairs, so any component holding a Context reads and writes the same
 * values. Most values live in one global file named "HMPrefs". Unread counters, meeting slot
 * counts and most permission flags go to a second file whose name is "HMPrefs" followed by the
 * current event id, so the value last passed to setIdEvent decides which per-event file later
 * calls reach. Every setter writes through apply, which updates the in-memory map at once and
 * persists to disk in the background. Colors, the auto-increment id and a Gson-encoded list of
 * Join objects get extra work on the way in or out.
 */
package com.norralix.innova2019.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norralix.innova2019.DynamicJoin.Join;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Class to get and set data of shared preferences
 */
public class PreferencesNorralix {
    /**
     * Key names for stored entries. Which file an entry lands in is decided by the accessor that
     * uses the key (getSettings or getSettingsEvent), not by where it is declared here. Changing a
     * key's text leaves data saved under the old text unreachable, so existing installs would read
     * defaults.
     */
    private static String KEY_STATE = "state";
    /**
     * Unlike the other keys, this one is public, so code outside the class can name the same
     * entry.
     */
    public static final String KEY_EVENT_TYPE = "key_event_type";
    private static final String KEY_QR_TEXT = "keyqrtext";
    private static final String KEY_GAMIFICATION_TITLE = "key_gamification_title";
    private static final String KEY_SPEAKER_TITLE = "key_speaker_title";
    /**
     * Holds the next number getAutoID will hand out, not the last one returned.
     */
    private static String KEY_AUTO_ID = "auto_id";
    private static String KEY_APP_COLOR = "app_color";
    private static String KEY_APP_LOGO = "app_logo";
    private static String KEY_ME_LOGO = "me_logo";
    private static String KEY_ME_COLOR = "me_color";
    private static String KEY_EVENT = "multi_event";
    /**
     * Only a suffix: setAccessCode and getAccessCode put the event id in front of it, giving one
     * flag per event inside the global file.
     */
    private static String KEY_ACCESS_CODE = "access_code";
    private static String KEY_FIRST_TIME = "first_time";
    private static String KEY_FIRST_TIME_NOTIS = "first_time_noti";
    private static String KEY_HOME_ACTIVATED = "home_activated";
    private static String KEY_NETWORKING_ACTIVATED = "networking_activated";
    /**
     * The current event id. It also forms the per-event file name in getSettingsEvent and the
     * last-update keys, so it must be set before any per-event value is read or written, or those
     * calls reach the entries for event 0.
     */
    private static String KEY_ID_EVENT = "id_event";
    private static String KEY_ME_FORCE_UPDATE = "me_force_update";
    private static String KEY_QR = "qr";
    private static String KEY_TOKEN = "token1";
    private static String KEY_NAME_LINKEDIN = "key_name_linkedin";
    private static String KEY_LAST_NAME_LINKEDIN = "key_last_name_linkedin";
    private static String KEY_IMAGE_LINKEDIN = "key_image_linkedin";
    private static String KEY_EMAIL_LINKEDIN = "key_email_linkedin";
    private static String KEY_TOKEN_ACTIVATE = "token_activate";
    private static String KEY_TOKEN_QUASATIA = "token_quasatia";
    /**
     * Saved as a String even though setId takes an int; see getId and setId.
     */
    private static String KEY_ID = "id";
    private static String KEY_USER_EVENTS_LOADED = "get_user_events";
    private static String KEY_BOARD = "board";
    private static String KEY_MEET = "meet";
    private static String KEY_MESSAGE = "message";
    private static String KEY_NOTI = "noti";
    private static String KEY_1TO1 = "1to1";
    /**
     * Unread and pending counters. The notification, message, board and meeting counters and their
     * _MIGA twins go to the per-event file, while both ATTENDEES_NEW_COUNT keys stay in the global
     * file.
     */
    private static String NOTIS_NO_READ = "notis_no_read";
    private static String MESSAGES_NO_READ = "messages_no_read";
    private static String BOARD_NO_READ = "board_no_read";
    private static String MEETS_SLOTS_PENDING = "meetings";
    private static String MAX_SLOTS = "slots";
    private static String MEETINGS_NO_READ = "meetings_no_read";
    private static String ATTENDEES_NEW_COUNT = "attendees_new_count";
    private static String NOTIS_NO_READ_MIGA = "notis_no_read_miga";
    private static String MESSAGES_NO_READ_MIGA = "messages_no_read_miga";
    private static String BOARD_NO_READ_MIGA = "board_no_read_miga";
    private static String MEETINGS_NO_READ_MIGA = "meetings_no_read_miga";
    private static String ATTENDEES_NEW_COUNT_MIGA = "attendees_new_count_miga";
    /**
     * Feature permission flags. All of them except KEY_PERMS_SOCIAL_NETWORKS are kept per event.
     */
    private static String KEY_PERMS_NOTES = "perms_notes";
    private static String KEY_PERMS_FAVS = "perms_favs";
    private static String KEY_PERMS_MESSAGES = "perms_messages";
    private static String KEY_PERMS_NOTIS = "perms_notis";
    private static String KEY_PERMS_BOARDS = "perms_boards";
    private static String KEY_PERMS_MEETINGS = "perms_meetings";
    private static String KEY_PERMS_MEETING_SLOTS = "perms_meeting_slots";
    private static String KEY_PERMS_SOCIAL_NETWORKS = "perms_social_networks";
    private static String KEY_NUM_ATT = "num_att";
    /**
     * Holds the JSON text written by setDynamicFields.
     */
    private static String KEY_DYNAMIC_FIELDS = "dynamic_fields";
    private static String LAST_ID_READED = "last_id_readed";
    private static String ATTENDEES_NEW = "attendees_new";
    private static String INTERACTIVE_MAPS_LOADED = "imap_loaded";
    private static String FILTER_ATTENDEES = "filter_attendees";
    private static String FILTER_DELEGATES = "filter_delegates";

    /**
     * Opens the global preferences file. MODE_PRIVATE keeps it readable only by this app, and the
     * platform reuses one instance per file name, so the many calls here share the same in-memory
     * map.
     */
    private static SharedPreferences getSettings(Context context) {
        return context.getSharedPreferences("HMPrefs", Context.MODE_PRIVATE);
    }

    /**
     * An unset state reads as 0, so 0 cannot be told apart from a stored 0.
     */
    public static int getState(Context context) {
        return getSettings(context).getInt(KEY_STATE, 0);
    }

    /**
     * apply returns nothing and does not report a write failure. A read right after still sees the
     * new value because the in-memory map is updated first.
     */
    public static void setState(int state, Context context) {
        SharedPreferences.Editor edit = getSettings(context).edit();
        edit.putInt(KEY_STATE, state);
        edit.apply();
    }

    public static int getEventType(Context context) {
        return getSettings(context).getInt(KEY_EVENT_TYPE, 0);
    }

    public static void setEventType(int state, Context context) {
        SharedPreferences.Editor edit = getSettings(context).edit();
        edit.putInt(KEY_EVENT_TYPE, state);
        edit.apply();
    }

    /**
     * Returns the stored value and saves that value plus one for the next call. On a fresh install
     * the first call returns 0 and stores 1, and the second returns 1 and stores 2. Past
     * Integer.MAX_VALUE the stored value wraps to Integer.MIN_VALUE by Java int arithmetic.
     */
    public static int getAutoID(Context context) {
        int id = getSettings(context).getInt(KEY_AUTO_ID, 0);
        setAutoID(id + 1, context);
        return id;
    }

    /**
     * Overwrites the counter directly, so passing a lower number makes getAutoID hand out values
     * it has already returned.
     */
    public static void setAutoID(int autoID, Context context) {
        SharedPreferences.Editor edit = getSettings(context).edit();
        edit.putInt(KEY_AUTO_ID, autoID);
        edit.apply();
    }

    /**
     * Like most string getters here, this returns "" when nothing is stored rather than null, so
     * callers need no null check but cannot tell an unset entry from a stored empty string.
     */
    public static String getQRText(Context context) {
        return getSettings(context).getString(KEY_QR_TEXT, "");
    }

    public static void setQRText(Context context, String textQR) {
        SharedPreferences.Editor edit = getSettings(context).edit();
        edit.putString(KEY_QR_TEXT, textQR);
        edit.apply();
    }

    /**
     * A separate token entry from KEY_TOKEN and KEY_TOKEN_ACTIVATE. Each has its own getter and
     * setter and none of them updates another.
     */
    public static String getTokenQuasatia(Context context) {
        return getSettings(context).getString(KEY_TOKEN_QUASATIA, "");
    }

    public static void setTokenQuasatia(Context context, String token) {
        SharedPreferences.Editor edit = getSettings(context).edit();
        edit.putString(KEY_TOKEN_QUASATIA, token);
        edit.apply();
    }

    public static String getAppLogo(Context context) {
        return getSettings(context).getString(KEY_APP_LOGO, "");
    }

    public static void setAppLogo(Context context, String appLogo) {
        SharedPreferences.Editor edit = getSettings(context).edit();
        edit.putString(KEY_APP_LOGO, appLogo);
        edit.apply();
    }

    public static String getMeLogo(Context context) {
        return getSettings(context).getString(KEY_ME_LOGO, "");
    }

    public static void setMeLogo(Context context, String meLogo) {
        SharedPreferences.Editor edit = getSettings(context).edit();
        edit.putString(KEY_ME_LOGO, meLogo);
        edit.apply();
    }

    /**
     * Stored as a String, not a boolean, so any meaning of its value is left to the caller.
     */
    public static String getMeForceUpdate(Context context) {
        return getSettings(context).getString(KEY_ME_FORCE_UPDATE, "");
    }

    public static void setMeForceUpdate(Context context, String force_update) {
        SharedPreferences.Editor edit = getSettings(context).edit();
        edit.putString(KEY_ME_FORCE_UPDATE, force_update);
        edit.apply();
    }

    public static String getQR(Context context) {
        return getSettings(context).getString(KEY_QR, "");
    }

    public static void setQR(Context context, String qr) {
        SharedPreferences.Editor edit = getSettings(context).edit();
        edit.putString(KEY_QR, qr);
        edit.apply();
    }

    /**
     * Defaults to 0. With no event chosen, getSettingsEvent therefore opens "HMPrefs0", and the
     * last-update keys end in "_0".
     */
    public static int getIdEvent(Context context) {
        return getSettings(context).getInt(KEY_ID_EVENT, 0);
    }

    public static void setIdEvent(int idEvent, Context context) {
        SharedPreferences.Editor edit = getSettings(context).edit();
        edit.putInt(KEY_ID_EVENT, idEvent);
        edit.apply();
    }

    /**
     * Unlike the other string getters, this one returns null when no color is stored. It gives the
     * raw text without the "#" that getColor adds.
     */
    public static String getColorString(Context context) {
        return getSettings(context).getString(KEY_APP_COLOR, null);
    }

    /**
     * Builds "#" plus the stored text and lets Color.parseColor decode it. A stored "ff0000"
     * becomes "#ff0000" and parses. An unset value becomes "#null" and a value saved with its own
     * hash becomes "##ff0000". parseColor rejects both, and the catch returns the fixed fallback
     * color instead of throwing.
     */
    public static int getColor(Context context) {
        try {
            return Color.parseColor("#" + getSettings(context).getString(KEY_APP_COLOR, null));
        } catch (Exception e) {
            return Color.parseColor("#3b8bec");
        }
    }

    /**
     * Expects hex digits without a leading "#", in the six-digit RGB or eight-digit ARGB form that
     * getColor can parse once it adds the hash.
     */
    public static void setAppColor(String colorBase, Context context) {
        SharedPreferences.Editor edit = getSettings(context).edit();
        edit.putString(KEY_APP_COLOR, colorBase);
        edit.apply();
    }

    public static void setMeColor(String colorBase, Context context) {
        SharedPreferences.Editor edit = getSettings(context).edit();
        edit.putString(KEY_ME_COLOR, colorBase);
        edit.apply();
    }

    /**
     * Same parse-and-fallback path as getColor, but it reads the separate KEY_ME_COLOR entry, so
     * it never falls back to the app color, only to the fixed one.
     */
    public static int getMeColor(Context context) {
        try {
            return Color.parseColor("#" + getSettings(context).getString(KEY_ME_COLOR, null));
        } catch (Exception e) {
            return Color.parseColor("#3b8bec");
        }
    }

    /**
     * Always stores true under the event id joined to the suffix, for example event 42 gives key
     * "42access_code". No method here stores false, so once set the flag stays set for that event.
     */
    public static void setAccessCode(int idEvent, Context context) {
        SharedPreferences.Editor edit = getSettings(context).edit();
        edit.putBoolean(idEvent + KEY_ACCESS_CODE, true);
        edit.apply();
    }

    /**
     * Returns false for any event whose flag was never set, because no entry exists under that
     * key.
     */
    public static boolean getAccessCode(int idEvent, Context context) {
        return getSettings(context).getBoolean(idEvent + KEY_ACCESS_CODE, false);
    }

    /**
     * An int rather than a boolean, so callers can store more than two stages. It is unset, and so
     * 0, on a fresh install.
     */
    public static int getFirstTime(Context context) {
        return getSettings(context).getInt(KEY_FIRST_TIME, 0);
    }

    public static void setFirstTime(int first_time, Context context) {
        SharedPreferences.Editor edit = getSettings(context).edit();
        edit.putInt(KEY_FIRST_TIME, first_time);
        edit.apply();
    }

    public static String getTitleEvent(Context context) {
        return getSettings(context).getString(KEY_EVENT, "");
    }

    public static void setTitleEvent(Context context, String titleEvent) {
        SharedPreferences.Editor edit = getSettings(context).edit();
        edit.putString(KEY_EVENT, titleEvent);
        edit.apply();
    }

    /**
     * Defaults to 0, so the home screen flag reads as off until a value is stored.
     */
    public static int getHomeActivated(Context context) {
        return getSettings(context).getInt(KEY_HOME_ACTIVATED, 0);
    }

    public static void setHomeActivated(Context context, int active) {
        SharedPreferences.Editor edit = getSettings(context).edit();
        edit.putInt(KEY_HOME_ACTIVATED, active);
        edit.apply();
    }

    /**
     * The only int flag here that defaults to 1, so networking reads as on until 0 is stored.
     */
    public static int getNetworkingActivated(Context context) {
        return getSettings(context).getInt(KEY_NETWORKING_ACTIVATED, 1);
    }

    public static void setNetworkingActivated(Context context, int networking) {
        SharedPreferences.Editor edit = getSettings(context).edit();
        edit.putInt(KEY_NETWORKING_ACTIVATED, networking);
        edit.apply();
    }

    /**
     * Re-reads the event id from the global file on every call, so the file name follows the
     * latest setIdEvent. For example, id 12 opens "HMPrefs12". Files for earlier events are left
     * in place, so switching back to an event brings its counters and permissions back.
     */
    private static SharedPreferences getSettingsEvent(Context context) {
        return context.getSharedPreferences("HMPrefs" + getIdEvent(context), Context.MODE_PRIVATE);
    }

    /**
     * Kept in the global file, so the same value is returned whichever event is current.
     */
    public static String getToken(Context context) {
        return getSettings(context).getString(KEY_TOKEN, "");
    }

    public static void setToken(Context context, String token) {
        SharedPreferences.Editor edit = getSettings(context).edit();
        edit.putString(KEY_TOKEN, token);
        edit.apply();
    }

    /**
     * The four LinkedIn profile values are independent entries, each defaulting to "", with no
     * check that they were saved together.
     */
    public static String getNameLinkedin(Context context) {
        return getSettings(context).getString(KEY_NAME_LINKEDIN, "");
    }

    public static void setNameLinkedin(Context context, String name) {
        SharedPreferences.Editor edit = getSettings(context).edit();
        edit.putString(KEY_NAME_LINKEDIN, name);
        edit.apply();
    }

    public static String getLastNameLinkedin(Context context) {
        return getSettings(context).getString(KEY_LAST_NAME_LINKEDIN, "");
    }

    public static void setLastNameLinkedin(Context context, String last_name) {
        SharedPreferences.Editor edit = getSettings(context).edit();
        edit.putString(KEY_LAST_NAME_LINKEDIN, last_name);
        edit.apply();
    }

    public static String getImageLinkedin(Context context) {
        return getSettings(context).getString(KEY_IMAGE_LINKEDIN, "");
    }

    public static void setImageLinkedin(Context context, String image) {
        SharedPreferences.Editor edit = getSettings(context).edit();
        edit.putString(KEY_IMAGE_LINKEDIN, image);
        edit.apply();
    }

    public static String getEmailLinkedin(Context context) {
        return getSettings(context).getString(KEY_EMAIL_LINKEDIN, "");
    }

    public static void setEmailLinkedin(Context context, String email) {
        SharedPreferences.Editor edit = getSettings(context).edit();
        edit.putString(KEY_EMAIL_LINKEDIN, email);
        edit.apply();
    }

    public static String getTokenActivate(Context context) {
        return getSettings(context).getString(KEY_TOKEN_ACTIVATE, "");
    }

    public static void setTokenActivate(Context context, String tokenActivate) {
        SharedPreferences.Editor edit = getSettings(context).edit();
        edit.putString(KEY_TOKEN_ACTIVATE, tokenActivate);
        edit.apply();
    }

    /**
     * Per-event counter. After setIdEvent changes, this reads the new event's file and returns 0
     * until that event gets its own value.
     */
    public static int getNotisNoRead(Context context){
        return getSettingsEvent(context).getInt(NOTIS_NO_READ, 0);
    }

    public static void setNotisNoRead(Context context, int notisNoRead) {
        SharedPreferences.Editor edit = getSettingsEvent(context).edit();
        edit.putInt(NOTIS_NO_READ, notisNoRead);
        edit.apply();
    }

    public static int getMessagesNoRead(Context context){
        return getSettingsEvent(context).getInt(MESSAGES_NO_READ, 0);
    }

    public static void setMessagesNoRead(Context context, int messagesNoRead) {
        SharedPreferences.Editor edit = getSettingsEvent(context).edit();
        edit.putInt(MESSAGES_NO_READ, messagesNoRead);
        edit.apply();
    }

    public static int getBoardsNoRead(Context context){
        return getSettingsEvent(context).getInt(BOARD_NO_READ, 0);
    }

    public static void setBoardsNoRead(Context context, int boardsNoRead) {
        SharedPreferences.Editor edit = getSettingsEvent(context).edit();
        edit.putInt(BOARD_NO_READ, boardsNoRead);
        edit.apply();
    }

    public static int getMeetingsNoRead(Context context){
        return getSettingsEvent(context).getInt(MEETINGS_NO_READ, 0);
    }

    public static void setMeetingsNoRead(Context context, int meetingsNoRead) {
        SharedPreferences.Editor edit = getSettingsEvent(context).edit();
        edit.putInt(MEETINGS_NO_READ, meetingsNoRead);
        edit.apply();
    }

    /**
     * Stored in the global file, unlike the other unread counters, so it does not change when the
     * current event changes.
     */
    public static int getNewAtteCount(Context context){
        return getSettings(context).getInt(ATTENDEES_NEW_COUNT, 0);
    }

    public static void setNewAtteCount(int newAtteCount, Context context) {
        SharedPreferences.Editor edit = getSettings(context).edit();
        edit.putInt(ATTENDEES_NEW_COUNT, newAtteCount);
        edit.apply();
    }

    /**
     * Adds four counters from the current event's file to the global new-attendee count. For
     * example, notifications 2, boards 0, meetings 1, messages 3 and new attendees 4 give 10. Only
     * the _MIGA counters are summed. The plain counters are left out, and each term is a separate
     * read that costs one preferences lookup.
     */
    public static int getTotalNoRead(Context context) {
        return PreferencesNorralix.getNotisNoReadMiga(context) + PreferencesNorralix.getBoardsNoReadMiga(context) +
                PreferencesNorralix.getMeetingsNoReadMiga(context) + PreferencesNorralix.getMessagesNoReadMiga(context) +
                PreferencesNorralix.getNewAtteCountMiga(context);
    }

    /**
     * The _MIGA counters are separate entries from the plain ones with similar names. Setting one
     * never changes the other.
     */
    public static int getNotisNoReadMiga(Context context){
        return getSettingsEvent(context).getInt(NOTIS_NO_READ_MIGA, 0);
    }

    public static void setNotisNoReadMiga(Context context, int notisNoRead) {
        SharedPreferences.Editor edit = getSettingsEvent(context).edit();
        edit.putInt(NOTIS_NO_READ_MIGA, notisNoRead);
        edit.apply();
    }

    public static int getMessagesNoReadMiga(Context context){
        return getSettingsEvent(context).getInt(MESSAGES_NO_READ_MIGA, 0);
    }

    public static void setMessagesNoReadMiga(Context context, int messagesNoRead) {
        SharedPreferences.Editor edit = getSettingsEvent(context).edit();
        edit.putInt(MESSAGES_NO_READ_MIGA, messagesNoRead);
        edit.apply();
    }

    public static int getBoardsNoReadMiga(Context context){
        return getSettingsEvent(context).getInt(BOARD_NO_READ_MIGA, 0);
    }

    public static void setBoardsNoReadMiga(Context context, int boardsNoRead) {
        SharedPreferences.Editor edit = getSettingsEvent(context).edit();
        edit.putInt(BOARD_NO_READ_MIGA, boardsNoRead);
        edit.apply();
    }

    public static int getMeetingsNoReadMiga(Context context){
        return getSettingsEvent(context).getInt(MEETINGS_NO_READ_MIGA, 0);
    }

    public static void setMeetingsNoReadMiga(Context context, int meetingsNoRead) {
        SharedPreferences.Editor edit = getSettingsEvent(context).edit();
        edit.putInt(MEETINGS_NO_READ_MIGA, meetingsNoRead);
        edit.apply();
    }

    /**
     * Reads the global file, so this term of getTotalNoRead stays the same across events while the
     * other four follow the current event.
     */
    public static int getNewAtteCountMiga(Context context){
        return getSettings(context).getInt(ATTENDEES_NEW_COUNT_MIGA, 0);
    }

    public static void setNewAtteCountMiga(int newAtteCount, Context context) {
        SharedPreferences.Editor edit = getSettings(context).edit();
        edit.putInt(ATTENDEES_NEW_COUNT_MIGA, newAtteCount);
        edit.apply();
    }

    /**
     * Returns the id as text with a default of "0". Callers that need a number must parse it, and
     * "0" stands for no stored id.
     */
    public static String getId(Context context) {
        return getSettings(context).getString(KEY_ID, "0");
    }

    /**
     * Converts the int to its decimal text before saving, so id 15 is stored and later returned as
     * "15".
     */
    public static void setId(int id, Context context) {
        SharedPreferences.Editor edit = getSettings(context).edit();
        edit.putString(KEY_ID, String.valueOf(id));
        edit.apply();
    }

    /**
     * False until set, so on a fresh install the user's events read as not yet loaded.
     */
    public static boolean getUserEventsLoaded(Context context) {
        return getSettings(context).getBoolean(KEY_USER_EVENTS_LOADED, false);
    }

    public static void setUserEventsLoaded(Context context, boolean state) {
        SharedPreferences.Editor edit = getSettings(context).edit();
        edit.putBoolean(KEY_USER_EVENTS_LOADED, state);
        edit.apply();
    }

    /**
     * The message, board, notification, meeting and one-to-one strings are all kept in the global
     * file, not per event, and each returns "" when unset.
     */
    public static String getMessage(Context context) {
        return getSettings(context).getString(KEY_MESSAGE, "");
    }

    public static void setMessage(String message, Context context) {
        SharedPreferences.Editor edit = getSettings(context).edit();
        edit.putString(KEY_MESSAGE, message);
        edit.apply();
    }

    public static String getBoard(Context context) {
        return getSettings(context).getString(KEY_BOARD, "");
    }

    public static void setBoard(String board, Context context) {
        SharedPreferences.Editor edit = getSettings(context).edit();
        edit.putString(KEY_BOARD, board);
        edit.apply();
    }

    public static String getNoti(Context context) {
        return getSettings(context).getString(KEY_NOTI, "");
    }

    public static void setNoti(String noti, Context context) {
        SharedPreferences.Editor edit = getSettings(context).edit();
        edit.putString(KEY_NOTI, noti);
        edit.apply();
    }

    public static String getMeet(Context context) {
        return getSettings(context).getString(KEY_MEET, "");
    }

    public static void setMeet(String meet, Context context) {
        SharedPreferences.Editor edit = getSettings(context).edit();
        edit.putString(KEY_MEET, meet);
        edit.apply();
    }

    public static String get1to1(Context context) {
        return getSettings(context).getString(KEY_1TO1, "");
    }

    /**
     * Writes to the KEY_1TO1 entry, which is separate from the KEY_MEET entry used by setMeet.
     */
    public static void set1to1(String meet2, Context context) {
        SharedPreferences.Editor edit = getSettings(context).edit();
        edit.putString(KEY_1TO1, meet2);
        edit.apply();
    }
    /**
     * Pending and maximum slot counts are per event and read 0 for any event where they were never
     * stored.
     */
    public static int getMeetsSlotsPending(Context context){
        return getSettingsEvent(context).getInt(MEETS_SLOTS_PENDING, 0);
    }

    public static void setMeetsSlotsPending(Context context, int slots) {
        SharedPreferences.Editor edit = getSettingsEvent(context).edit();
        edit.putInt(MEETS_SLOTS_PENDING, slots);
        edit.apply();
    }

    public static int getMaxSlots(Context context){
        return getSettingsEvent(context).getInt(MAX_SLOTS, 0);
    }

    public static void setMaxSlots(int slots, Context context) {
        SharedPreferences.Editor edit = getSettingsEvent(context).edit();
        edit.putInt(MAX_SLOTS, slots);
        edit.apply();
    }

    /**
     * Permission flags default to false, so a feature reads as not permitted for an event until
     * its flag is stored for that event.
     */
    public static boolean getPermsNotes(Context context) {
        return getSettingsEvent(context).getBoolean(KEY_PERMS_NOTES, false);
    }

    public static void setPermsNotes(boolean note, Context context) {
        SharedPreferences.Editor edit = getSettingsEvent(context).edit();
        edit.putBoolean(KEY_PERMS_NOTES, note);
        edit.apply();
    }

    public static boolean getPermsFavs(Context context) {
        return getSettingsEvent(context).getBoolean(KEY_PERMS_FAVS, false);
    }

    public static void setPermsFavs(boolean favs, Context context) {
        SharedPreferences.Editor edit = getSettingsEvent(context).edit();
        edit.putBoolean(KEY_PERMS_FAVS, favs);
        edit.apply();
    }

    public static boolean getPermsMessages(Context context) {
        return getSettingsEvent(context).getBoolean(KEY_PERMS_MESSAGES, false);
    }

    public static void setPermsMessages(boolean messages, Context context) {
        SharedPreferences.Editor edit = getSettingsEvent(context).edit();
        edit.putBoolean(KEY_PERMS_MESSAGES, messages);
        edit.apply();
    }

    public static boolean getPermsNotis(Context context) {
        return getSettingsEvent(context).getBoolean(KEY_PERMS_NOTIS, false);
    }

    public static void setPermsNotis(boolean notis, Context context) {
        SharedPreferences.Editor edit = getSettingsEvent(context).edit();
        edit.putBoolean(KEY_PERMS_NOTIS, notis);
        edit.apply();
    }

    public static boolean getPermsBoards(Context context) {
        return getSettingsEvent(context).getBoolean(KEY_PERMS_BOARDS, false);
    }

    public static void setPermsBoards(boolean board, Context context) {
        SharedPreferences.Editor edit = getSettingsEvent(context).edit();
        edit.putBoolean(KEY_PERMS_BOARDS, board);
        edit.apply();
    }

    public static boolean getPermsMeetings(Context context) {
        return getSettingsEvent(context).getBoolean(KEY_PERMS_MEETINGS, false);
    }

    public static void setPermsMeetings(boolean meetings, Context context) {
        SharedPreferences.Editor edit = getSettingsEvent(context).edit();
        edit.putBoolean(KEY_PERMS_MEETINGS, meetings);
        edit.apply();
    }

    public static boolean getPermsMeetingSlots(Context context) {
        return getSettingsEvent(context).getBoolean(KEY_PERMS_MEETING_SLOTS, false);
    }

    public static void setPermsMeetingSlots(boolean meetingslots, Context context) {
        SharedPreferences.Editor edit = getSettingsEvent(context).edit();
        edit.putBoolean(KEY_PERMS_MEETING_SLOTS, meetingslots);
        edit.apply();
    }

    /**
     * Unlike the other permission flags, this one is in the global file and applies whatever the
     * current event is.
     */
    public static boolean getPermsSocialNetworks(Context context) {
        return getSettings(context).getBoolean(KEY_PERMS_SOCIAL_NETWORKS, false);
    }

    public static void setPermsSocialNetworks(boolean social, Context context) {
        SharedPreferences.Editor edit = getSettings(context).edit();
        edit.putBoolean(KEY_PERMS_SOCIAL_NETWORKS, social);
        edit.apply();
    }

    /**
     * Global entry that defaults to 0 and is not tied to the current event.
     */
    public static int getNumAttendee(Context context){
        return getSettings(context).getInt(KEY_NUM_ATT, 0);
    }

    public static void setNumAttendee(int numAtt, Context context) {
        SharedPreferences.Editor edit = getSettings(context).edit();
        edit.putInt(KEY_NUM_ATT, numAtt);
        edit.apply();
    }

    /**
     * Gson turns the list into one JSON string saved under KEY_DYNAMIC_FIELDS. The whole list is
     * replaced on each call. A null list is written as the JSON text "null", which reads back as
     * null.
     */
    public static void setDynamicFields(ArrayList<Join> dynamicFields, Context context) {
        String json = new Gson().toJson(dynamicFields);
        SharedPreferences.Editor edit = getSettings(context).edit();
        edit.putString(KEY_DYNAMIC_FIELDS, json);
        edit.apply();
    }

    /**
     * When nothing is stored the default "" reaches Gson, which returns null for empty input
     * rather than an empty list, so callers must check for null. Text that is not valid JSON for
     * this type makes fromJson throw.
     */
    public static ArrayList<Join> getDynamicFields(Context context) {
        String json = getSettings(context).getString(KEY_DYNAMIC_FIELDS, "");
        // The anonymous TypeToken subclass keeps the generic element type at runtime, so Gson
        // builds Join objects instead of generic maps.
        Type joinListType = new TypeToken<ArrayList<Join>>() {}.getType();
        return new Gson().fromJson(json, joinListType);
    }

    /**
     * Builds a per-event key inside the global file by adding the current event id. For example,
     * event 7 gives "attendee_last_update_305_7". This keeps one timestamp per event without using
     * the per-event file.
     */
    private static String getKeyAttendeeLastUpdate(Context context) {
        return "attendee_last_update_305_" + PreferencesNorralix.getIdEvent(context);
    }

    private static String getKeySpeakerLastUpdate(Context context) {
        return "speaker_last_update_305_" + PreferencesNorralix.getIdEvent(context);
    }

    /**
     * Returns "" when the current event has no stored timestamp. The value is kept as plain text
     * and is not parsed here.
     */
    public static String getSpeakerLastUpdate(Context context) {
        return getSettings(context).getString(getKeySpeakerLastUpdate(context), "");
    }

    public static void setSpeakerLastUpdate(Context context, String date) {
        SharedPreferences.Editor edit = getSettings(context).edit();
        edit.putString(getKeySpeakerLastUpdate(context), date);
        edit.apply();
    }

    public static String getAttendeeLastUpdate(Context context) {
        return getSettings(context).getString(getKeyAttendeeLastUpdate(context), "");
    }
    /**
     * Writes under the key for the event current at call time. Changing the event first sends the
     * value to a different entry.
     */
    public static void setAttendeeLastUpdate(Context context, String date) {
        SharedPreferences.Editor edit = getSettings(context).edit();
        edit.putString(getKeyAttendeeLastUpdate(context), date);
        edit.apply();
    }

    /**
     * The room id and name are written together by registerSala and read back separately.
     */
    private static final String KEY_SALAID = "keysalaid";
    /**
     * Both values go through one editor and one apply, so they land in the in-memory map together
     * and a reader never sees a new id with an old name.
     */
    public static void registerSala(int idSala, String name, Context context) {
        SharedPreferences.Editor edit = getSettings(context).edit();
        edit.putInt(KEY_SALAID, idSala);
        edit.putString(KEY_SALANAME, name);
        edit.apply();
    }

    /**
     * Declared after registerSala uses it. This is legal because that method body runs only after
     * the class has been initialised.
     */
    private static final String KEY_SALANAME = "keysalaname";
    /**
     * Returns 0 and "" when no room has been registered.
     */
    public static int getSalaId(Context context) {
        return getSettings(context).getInt(KEY_SALAID, 0);
    }

    public static String getSalaName(Context context) {
        return getSettings(context).getString(KEY_SALANAME, "");
    }

    /**
     * Global entry that defaults to 0 and is not tied to the current event.
     */
    public static int getLastIDReaded(Context context) {
        return getSettings(context).getInt(LAST_ID_READED, 0);
    }

    public static void setLastIDReaded(int lastIDReaded, Context context) {
        SharedPreferences.Editor edit = getSettings(context).edit();
        edit.putInt(LAST_ID_READED, lastIDReaded);
        edit.apply();
    }

    /**
     * A separate first-run marker from KEY_FIRST_TIME, so the two can advance independently.
     */
    public static int getFirstTimeNotis(Context context) {
        return getSettings(context).getInt(KEY_FIRST_TIME_NOTIS, 0);
    }

    public static void setFirstTimeNotis(int first_time, Context context) {
        SharedPreferences.Editor edit = getSettings(context).edit();
        edit.putInt(KEY_FIRST_TIME_NOTIS, first_time);
        edit.apply();
    }

    /**
     * Holds whatever text the caller supplies. It is a separate entry from the ATTENDEES_NEW_COUNT
     * counters and is not kept in step with them.
     */
    public static String getAttendeesNew(Context context) {
        return getSettings(context).getString(ATTENDEES_NEW, "");
    }

    public static void setAttendeesNew(Context context, String attendees) {
        SharedPreferences.Editor edit = getSettings(context).edit();
        edit.putString(ATTENDEES_NEW, attendees);
        edit.apply();
    }

    /**
     * The speaker and gamification titles are global strings that default to "" when no title has
     * been saved.
     */
    public static String getSpeakerTitle(Context context) {
        return getSettings(context).getString(KEY_SPEAKER_TITLE, "");
    }

    public static void setSpeakerTitle(Context context, String title) {
        SharedPreferences.Editor edit = getSettings(context).edit();
        edit.putString(KEY_SPEAKER_TITLE, title);
        edit.apply();
    }

    public static String getGamificationTitle(Context context) {
        return getSettings(context).getString(KEY_GAMIFICATION_TITLE, "");
    }

    public static void setGamificationTitle(Context context, String title) {
        SharedPreferences.Editor edit = getSettings(context).edit();
        edit.putString(KEY_GAMIFICATION_TITLE, title);
        edit.apply();
    }

    /**
     * An int marker rather than a boolean, defaulting to 0 in the global file.
     */
    public static int getiMapLoaded(Context context) {
        return getSettings(context).getInt(INTERACTIVE_MAPS_LOADED, 0);
    }

    public static void setiMapLoaded(int iMapLoaded, Context context) {
        SharedPreferences.Editor edit = getSettings(context).edit();
        edit.putInt(INTERACTIVE_MAPS_LOADED, iMapLoaded);
        edit.apply();
    }

    /**
     * Filter choices for the attendee and delegate lists are saved as ints in the global file.
     * Each defaults to 0 and stays the same when the event changes.
     */
    public static int getFilterAttendees(Context context) {
        return getSettings(context).getInt(FILTER_ATTENDEES, 0);
    }

    public static void setFilterAttendees(int filter, Context context) {
        SharedPreferences.Editor edit = getSettings(context).edit();
        edit.putInt(FILTER_ATTENDEES, filter);
        edit.apply();
    }

    public static int getFilterDelegates(Context context) {
        return getSettings(context).getInt(FILTER_DELEGATES, 0);
    }

    public static void setFilterDelegates(int filter, Context context) {
        SharedPreferences.Editor edit = getSettings(context).edit();
        edit.putInt(FILTER_DELEGATES, filter);
        edit.apply();
    }
}
