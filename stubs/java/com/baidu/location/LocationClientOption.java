package com.baidu.location;

/**
 * Stand-in for the location SDK's request options (com.baidu.location.LocationClientOption),
 * written from its callers (LocationService, WebActivity, WebRoutePlanActivity). The stand-in
 * LocationClient reads the coordinate type, the scan span and whether an address is needed; the
 * other settings are kept but change nothing here (there is one source: the last known location).
 */
public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy
    }

    LocationMode mode = LocationMode.Hight_Accuracy;
    String coorType = "wgs84";
    int scanSpan;
    boolean needAddress;
    boolean needLocationDescribe;
    boolean needDeviceDirect;
    boolean locationNotify;
    boolean ignoreKillProcess;
    boolean needPoiList;
    boolean ignoreCacheException;
    boolean needAltitude;

    public void setLocationMode(LocationMode mode) {
        this.mode = mode;
    }

    /** "bd09ll" gives BD-09 degrees; any other value gives the platform's WGS-84 degrees. */
    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /** 0 gives one fix per start; a positive span repeats the fix every span milliseconds. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setIsNeedLocationDescribe(boolean need) {
        this.needLocationDescribe = need;
    }

    public void setNeedDeviceDirect(boolean need) {
        this.needDeviceDirect = need;
    }

    public void setLocationNotify(boolean notify) {
        this.locationNotify = notify;
    }

    public void setIgnoreKillProcess(boolean ignore) {
        this.ignoreKillProcess = ignore;
    }

    public void setIsNeedLocationPoiList(boolean need) {
        this.needPoiList = need;
    }

    public void SetIgnoreCacheException(boolean ignore) {
        this.ignoreCacheException = ignore;
    }

    public void setIsNeedAltitude(boolean need) {
        this.needAltitude = need;
    }
}
