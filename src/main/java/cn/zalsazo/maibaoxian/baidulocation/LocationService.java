/*
 * Thin wrapper around the Baidu LocationClient. The constructor fixes the options, either the
 * defaults below or the caller's own. Listeners are registered on the client, and start, stop and
 * requestLocation pass straight through, so results reach only registered listeners. A static
 * helper turns Baidu coordinates back into approximate GPS ones.
 */
package cn.zalsazo.maibaoxian.baidulocation;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

public class LocationService
{
    private LocationClient mClient = null;

    public LocationService(Context locationContext) {
        mClient = new LocationClient(locationContext);
        mClient.setLocOption(getDefaultLocationClientOption());
    }

    public LocationService(Context locationContext, LocationClientOption mOption) {
        mClient = new LocationClient(locationContext);
        mClient.setLocOption(mOption);
    }

    /**
     * Null listeners are ignored rather than passed to the client.
     */
    public void registerListener(BDLocationListener listener) {
        if (listener != null)
        {
            mClient.registerLocationListener(listener);
        }
    }

    public void unregisterListener(BDLocationListener listener) {
        if (listener != null)
        {
            mClient.unRegisterLocationListener(listener);
        }
    }

    /**
     * Static, so callers can take these defaults, change some of them and pass them to the
     * two-argument constructor.
     */
    public static LocationClientOption getDefaultLocationClientOption() {
        LocationClientOption mOption = new LocationClientOption();
//设置定位模式 高精度定位模式:这种定位模式下，会同时使用网络定位和GPS定位，优先返回最高精度的定位结果；低功耗定位模式:这种定位模式下，不会使用GPS，只会使用网络定位（Wi-Fi和基站定位）；仅用设备定位模式:这种定位模式下，不需要连接网络，只使用GPS进行定位
        mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
//设置返回经纬度坐标类型,gcj02：国测局坐标；bd09ll：百度经纬度坐标；bd09：百度墨卡托坐标；海外地区定位，无需设置坐标类型，统一返回wgs84经纬度坐标
        mOption.setCoorType("bd09ll");
//设置发起定位请求的间隔时间为0ms会进行一次定位，如果大于0，LocationClent是会按照这个时间间隔来进行定位的
        mOption.setScanSpan(0);
//设置是否需要地址信息，默认为不需要，即参数为false,如果开发者需要获得当前点的地址信息，此处必须为true
        mOption.setIsNeedAddress(true);
//设置是否需要地址描述
        mOption.setIsNeedLocationDescribe(true);
//设置是否需要设备方向结果 设置是否需要设备方向结果，默认为false
        mOption.setNeedDeviceDirect(false);
//设置是否在GPS有效时按照1S/1次频率输出GPS结果，默认为false
        mOption.setLocationNotify(false);
//定位SDK内部是一个SevICE，并放到了独立进程。设置是否在stop的时候杀死这个进程，默认杀死
        mOption.setIgnoreKillProcess(true);
//设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到，结果类似于“在北京天安门附近”
        mOption.setIsNeedLocationDescribe(true);
//设置是否需要POI结果，可以在BDLocation.getPoiList里得到
        mOption.setIsNeedLocationPoiList(true);
//设置是否收集CRASH信息，默认收集
        mOption.SetIgnoreCacheException(false);
//设置是否需要海拔信息，默认不需要，除基础定位版本都可用
        mOption.setIsNeedAltitude(false);
        return mOption;
    }

    public void start() {
        mClient.start();
    }

    public void stop() {
        mClient.stop();
    }

    public void requestLocation() {
        mClient.requestLocation();
    }

    /**
     * 将百度经纬度转化成GPS
     */
    public static LatLng convert2GpsLocation(LatLng sourceLatLng) {
        // The converter here maps GPS to Baidu coordinates, so the input is treated as GPS and
        // shifted once. That shift is then subtracted instead: result = 2·source − converted.
        // Example: a source of (40.000, 116.000) that converts to (40.006, 116.012) gives (39.994,
        // 115.988). This is close because the offset changes little between nearby points.
        double baiduLat = sourceLatLng.latitude;
        double baiduLng = sourceLatLng.longitude;
        CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.GPS);
        converter.coord(sourceLatLng);
        LatLng tempLatLng = converter.convert();
        double lat = tempLatLng.latitude;
        double lng = tempLatLng.longitude;
        LatLng resutlLatLng = new LatLng(baiduLat * 2 - lat, baiduLng * 2 - lng);
        return resutlLatLng;
    }
}
