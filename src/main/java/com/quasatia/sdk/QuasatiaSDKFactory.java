/*
 * One QuasatiaSDKImpl is built when the class loads and returned to every caller.
 */
package com.quasatia.sdk;

public class QuasatiaSDKFactory {

    private static QuasatiaSDK instance = new QuasatiaSDKImpl();

    public static QuasatiaSDK getInstance() {
        return instance;
    }

}
