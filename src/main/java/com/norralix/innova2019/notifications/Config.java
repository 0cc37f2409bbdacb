/*
 * Constants shared by the push services: REGISTRATION_COMPLETE is the local broadcast action that
 * GcmIntentService and MyFirebaseMessagingService send with a token extra, next to preference keys
 * and notification ids.
 */
package com.norralix.innova2019.notifications;

public class Config {
	public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String PUSH_NOTIFICATION = "pushNotification";
	public static String KEY_STATE = "state";
    public static String prefsNorralix = "prefNorralix";

    public static final int NOTIFICATION_ID = 100;
    public static final int NOTIFICATION_ID_BOARD = 101;
    public static final int NOTIFICATION_ID_MEET = 104;
    public static final int NOTIFICATION_ID_1TO1 = 105;
    public static final int NOTIFICATION_ID_NOTI = 103;
	public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
}
