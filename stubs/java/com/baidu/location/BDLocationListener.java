package com.baidu.location;

/**
 * Stand-in for the location SDK's listener (com.baidu.location.BDLocationListener), written from
 * its callers: receives each fix on the main thread.
 */
public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
