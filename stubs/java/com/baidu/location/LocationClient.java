package com.baidu.location;

import android.content.Context;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the location SDK's client (com.baidu.location.LocationClient), written from its
 * caller LocationService. A fix is the platform's newest last known location over all providers
 * (android.location.LocationManager), with the city and address of its first Geocoder answer
 * when the option asks for an address, converted to BD-09 for coordinate type "bd09ll".
 * When no location is known no fix is delivered. Fixes reach the listeners on the main thread:
 * once after start(), again every scan span while started, and after requestLocation().
 */
public class LocationClient {

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
    private LocationClientOption mOption = new LocationClientOption();
    private boolean mStarted;

    private final Runnable mLocate = new Runnable() {
        @Override
        public void run() {
            if (!mStarted) {
                return;
            }
            BDLocation fix = locate();
            if (fix != null) {
                for (BDLocationListener l : new ArrayList<BDLocationListener>(mListeners)) {
                    l.onReceiveLocation(fix);
                }
            }
            if (mStarted && mOption.scanSpan > 0) {
                mHandler.postDelayed(this, mOption.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        mContext = context.getApplicationContext();
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) {
            mOption = option;
        }
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        mListeners.remove(listener);
    }

    public void start() {
        if (!mStarted) {
            mStarted = true;
            mHandler.post(mLocate);
        }
    }

    public void stop() {
        mStarted = false;
        mHandler.removeCallbacks(mLocate);
    }

    public void requestLocation() {
        if (mStarted) {
            mHandler.removeCallbacks(mLocate);
            mHandler.post(mLocate);
        }
    }

    private BDLocation locate() {
        Location best = null;
        LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (lm != null) {
            for (String provider : lm.getAllProviders()) {
                try {
                    Location l = lm.getLastKnownLocation(provider);
                    if (l != null && (best == null || l.getTime() > best.getTime())) {
                        best = l;
                    }
                } catch (RuntimeException e) {
                    // no permission or provider gone: this provider gives nothing
                }
            }
        }
        if (best == null) {
            return null;
        }
        String city = null;
        String address = null;
        if (mOption.needAddress && Geocoder.isPresent()) {
            try {
                List<android.location.Address> list = new Geocoder(mContext).getFromLocation(best.getLatitude(), best.getLongitude(), 1);
                if (list != null && !list.isEmpty()) {
                    city = list.get(0).getLocality();
                    address = addressText(list.get(0));
                }
            } catch (Exception e) {
                // no geocoder answer: the fix has no address
            }
        }
        LatLng point = new LatLng(best.getLatitude(), best.getLongitude());
        if ("bd09ll".equals(mOption.coorType)) {
            point = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS).coord(point).convert();
        }
        return new BDLocation(BDLocation.TYPE_LAST_KNOWN, point.latitude, point.longitude, city, address);
    }

    /** The address lines joined, or else its parts from province down to street number. */
    private static String addressText(android.location.Address a) {
        StringBuilder sb = new StringBuilder();
        if (a.getMaxAddressLineIndex() >= 0) {
            for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
                sb.append(i > 0 ? " " : "").append(a.getAddressLine(i));
            }
        } else {
            String[] parts = {a.getAdminArea(), a.getLocality(), a.getSubLocality(), a.getThoroughfare(), a.getSubThoroughfare()};
            for (String part : parts) {
                if (part != null) {
                    sb.append(part);
                }
            }
        }
        return sb.length() == 0 ? null : sb.toString();
    }
}
