package com.baidu.location;

/**
 * Stand-in for the location SDK's fix (com.baidu.location.BDLocation), written from its callers
 * (TodoFragment, LBSActivity, LBSAdapter, WebActivity, WebRoutePlanActivity). Filled by the
 * stand-in LocationClient from the platform's last known location and its Geocoder address.
 */
public class BDLocation {

    /** Fix type of a location taken from the platform's last known position. */
    static final int TYPE_LAST_KNOWN = 1;
    /** Fix type when no answer could be had; callers skip such fixes. */
    public static final int TypeServerError = 2;

    private final int mLocType;
    private final double mLatitude;
    private final double mLongitude;
    private final String mCity;
    private final Address mAddress;

    BDLocation(int locType, double latitude, double longitude, String city, String address) {
        mLocType = locType;
        mLatitude = latitude;
        mLongitude = longitude;
        mCity = city;
        mAddress = new Address(address);
    }

    public int getLocType() {
        return mLocType;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    /** The city name from the address, or null when no address is known. */
    public String getCity() {
        return mCity;
    }

    public Address getAddress() {
        return mAddress;
    }
}
