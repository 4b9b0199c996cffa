package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the map SDK's initializer (com.baidu.mapapi.SDKInitializer), written from its
 * caller BrokerApplication. The stand-in map classes compute locally, so initializing only keeps
 * the application context.
 */
public class SDKInitializer {

    private static Context sContext;

    public static void initialize(Context context) {
        sContext = context.getApplicationContext();
    }
}
