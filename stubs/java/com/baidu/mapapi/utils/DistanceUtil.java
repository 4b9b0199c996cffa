package com.baidu.mapapi.utils;

import android.location.Location;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the map SDK's distance helper (com.baidu.mapapi.utils.DistanceUtil), written from
 * its caller LBSActivity: the distance in metres between two points, computed by the platform on
 * the WGS-84 ellipsoid.
 */
public class DistanceUtil {

    public static double getDistance(LatLng from, LatLng to) {
        float[] result = new float[1];
        Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, result);
        return result[0];
    }
}
