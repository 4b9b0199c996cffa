package cn.zalsazo.maibaoxian.todo;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Test host's geocoder: every Geocoder answers with the one address a test sets (none by default). */
@Implements(Geocoder.class)
public class GeocoderAnswer {
    static final List<Address> ANSWER = new ArrayList<>();

    static void set(String city) {
        ANSWER.clear();
        if (city != null) {
            Address a = new Address(Locale.CHINA);
            a.setLocality(city);
            ANSWER.add(a);
        }
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return new ArrayList<>(ANSWER);
    }
}
