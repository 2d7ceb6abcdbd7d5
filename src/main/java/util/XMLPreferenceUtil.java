/*
 * Thin static access to one private preferences file shared by the whole app, looked up by name on
 * every call. The put methods use apply, which updates the in-memory values at once and writes to
 * disk in the background, so a read right after a put already sees the new value.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

public class XMLPreferenceUtil {
    private static final String PREF_NAME = "app_preference";

    private static SharedPreferences getPreferences(Context context){
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static long getLong(Context context, String key, long defValue){
        return getPreferences(context).getLong(key, defValue);
    }

    public static String getString(Context context, String key, String defValue){
        return getPreferences(context).getString(key, defValue);
    }

    public static void putStringApply(Context context, String key, String value){
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static void putLongApply(Context context, String key, long value){
        getPreferences(context).edit().putLong(key, value).apply();
    }
}
