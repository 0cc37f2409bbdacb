package com.quasatia.sdk.service;

import com.google.firebase.iid.FirebaseInstanceId;

public class PushTokenProvider {

    public static String getToken2(){
        return FirebaseInstanceId.getInstance().getToken();
    }

}
