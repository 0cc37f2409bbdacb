/*
 * Declares the SDK's public operations: registering a user by id or phone number with a delivery
 * type and group, reading and setting the group, the pressage type and a temporary type, checking
 * overlay permission, looking up contacts, sending, updating, unsubscribing and showing a stored
 * pressage by id. The three constants give the delivery type strings as fixed values.
 */
package com.quasatia.sdk;

import android.content.Context;

import com.quasatia.sdk.utils.callback.Callback;

import java.util.List;

public interface QuasatiaSDK {
    String PRESSAGE_TYPE_DIRECT = "direct";
    String PRESSAGE_TYPE_NOTIFICATION = "notifiction";
    String PRESSAGE_TYPE_SILENT = "silent";

    void register(Context context, String userId, Callback callback);

    void register(Context context, String phoneNumber, String deliveryType, String groupId, Callback callback);

    void register(Context context, String userId, String deliveryType, String groupId, String mobileNumber, Callback callback);

    void setGroupId(Context context, String groupId);

    void setTemporaryPressageType(String deliveryType);

    void checkOverlayEnabled(Context context);

    void checkOverlayEnabled(Context context, int permissionDeniallPopUpCount);

    String getTemporaryPressageType();

    List<String> getGroupList(Context context);

    void getQuasatiaContacts(List<String> list, Callback callback);

    void sendPressage(Context context, String pressenggerNumber, String base64macroJson, Callback callback);

    void update(Context context, Callback callback);

    void unsubscribe(Context context, String pressenggerNumber, Callback callback);

    void setPressageType(Context context, String type);

    String getPressageType(Context context);

    void showPressage(Context context, String pressageId);
}
