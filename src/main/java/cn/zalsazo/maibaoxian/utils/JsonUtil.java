/*
 * Wraps Gson and org.json with null-tolerant helpers. instance() builds a Gson with a fixed date
 * format, and getData turns a JSON string into the requested type. The getters read one key and
 * return a default instead of throwing when the object is null, the key is absent or the value
 * will not convert. The generate methods turn bad text into an empty object or array.
 */
package cn.zalsazo.maibaoxian.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonUtil {

    private static GsonBuilder builder = new GsonBuilder();

    private JsonUtil() {
    }

    /**
     * Each call sets the format on the shared builder again and creates a new Gson, so dates are
     * read and written as yyyy-MM-dd HH:mm:ss.
     */
    public static Gson instance() {
        Gson gson = builder.setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        return gson;
    }

    public static Object getData(String data, TypeToken<?> returnType) {
        Object object = null;
        if (data != null) {
            // Only simple class names are compared, so a request for String returns the text
            // unparsed; null data gives null.
            if (String.class.getSimpleName().equals(returnType.getRawType().getSimpleName())) {
                object = data;
            } else {
                object = instance().fromJson(data, returnType.getType());
            }

        }
        return object;
    }

    public static Object get(JSONObject jsonObject, String key) {
        Object o = null;
        if (jsonObject != null && !TextUtils.isEmpty(key)) {
            try {
                o = jsonObject.get(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return o;
    }

    /**
     * Any stored value is returned through toString, so 12 gives "12" and a nested object gives
     * its JSON text.
     */
    public static String getValue(JSONObject object, String key) {
        String value = "";
        if (object != null && object.has(key)) {
            try {
                value = object.get(key).toString();
            } catch (Exception e) {
            }
        }
        return value;
    }

    public static Boolean getBoolean(JSONObject object, String key) {
        Boolean value = false;
        if (object != null && object.has(key)) {
            try {
                value = object.getBoolean(key);
            } catch (Exception e) {
            }
        }
        return value;
    }

    public static boolean hasValue(JSONObject object, String key) {
        return object != null && object.has(key);
    }

    /**
     * -1 stands for missing or unconvertible, so a stored -1 cannot be told from absence.
     * org.json's getInt also accepts numeric strings such as "7".
     */
    public static int getInt(JSONObject object, String key) {
        int intValue = -1;
        if (object != null && object.has(key)) {
            try {
                intValue = object.getInt(key);
            } catch (Exception e) {
            }
        }
        return intValue;
    }

    /**
     * Defaults to 0 in the same way that getBoolean defaults to false; getArray and getObject
     * default to null.
     */
    public static Long getLong(JSONObject object, String key) {
        Long longValue = 0l;
        if (null != object && object.has(key)) {
            try {
                longValue = object.getLong(key);
            } catch (Exception e) {
            }
        }
        return longValue;
    }

    public static JSONArray getArray(JSONObject object, String key) {
        JSONArray array = null;
        if (object != null && object.has(key)) {
            try {
                array = object.getJSONArray(key);
            } catch (Exception e) {
            }
        }
        return array;
    }

    public static JSONObject getObject(JSONObject object, String key) {
        JSONObject childObject = null;
        if (object != null && object.has(key)) {
            try {
                childObject = object.getJSONObject(key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return childObject;
    }

    public static JSONObject putValue(JSONObject object, String key, Object value) {
        try {
            // A null object makes put throw inside the try, and null is returned.
            object = object.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Unparseable text yields an empty JSONObject, so callers cannot tell bad input from "{}".
     */
    public static JSONObject generateObject(String value) {
        JSONObject object;
        try {
            object = new JSONObject(value);
        } catch (JSONException e) {
            e.printStackTrace();
            object = new JSONObject();
        }
        return object;
    }

    public static JSONArray generateArray(String value) {
        JSONArray array;
        try {
            array = new JSONArray(value);
        } catch (JSONException e) {
            e.printStackTrace();
            array = new JSONArray();
        }
        return array;
    }

    /**
     * A null array throws NullPointerException from the loop.
     */
    public static JSONArray toJsonArr(int[] arr) {
        JSONArray array = new JSONArray();
        for (int i : arr) {
            array.put(i);
        }
        return array;
    }

}
