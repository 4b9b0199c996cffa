package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the map SDK's initializer (com.baidu.mapapi.SDKInitializer), written from its
 * caller BrokerApplication. The stand-in map classes compute locally, so initializing has nothing
 * to do.
 */
public class SDKInitializer {

    public static void initialize(Context context) {
    }
}
