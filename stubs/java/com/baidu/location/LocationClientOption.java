package com.baidu.location;

/**
 * Stand-in for the location SDK's request options (com.baidu.location.LocationClientOption),
 * written from its callers (LocationService, WebActivity, WebRoutePlanActivity). The stand-in
 * LocationClient reads the coordinate type, the scan span and whether an address is needed; the
 * other setters do nothing here (there is one source: the last known location).
 */
public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy
    }

    String coorType = "wgs84";
    int scanSpan;
    boolean needAddress;

    public void setLocationMode(LocationMode mode) {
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
    }

    public void setNeedDeviceDirect(boolean need) {
    }

    public void setLocationNotify(boolean notify) {
    }

    public void setIgnoreKillProcess(boolean ignore) {
    }

    public void setIsNeedLocationPoiList(boolean need) {
    }

    public void SetIgnoreCacheException(boolean ignore) {
    }

    public void setIsNeedAltitude(boolean need) {
    }
}
