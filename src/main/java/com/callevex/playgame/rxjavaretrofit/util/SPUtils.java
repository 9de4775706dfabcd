/*
 * Stores and reads single values in the share_data preferences file. put chooses the typed setter
 * from the value's runtime class, and get chooses the typed getter from the default's class, so a
 * value must be read with a default of the type it was written as. Every access goes through
 * getPreferences.
 */
package com.callevex.playgame.rxjavaretrofit.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one preference store. The type of a value follows the object put, and on reading
 * the type of the default given.
 */
public class SPUtils {

    public static final String FILE_NAME = "share_data";

    private SPUtils() {
    }

    public static void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else {
            // Anything else, Double and null included, is stored as its String.valueOf text, so
            // null becomes "null".
            editor.putString(key, String.valueOf(object));
        }
        // apply writes to disk asynchronously, but a get made right after already sees the new
        // value in memory.
        editor.apply();
    }

    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = getPreferences(context);
        if (defaultObject instanceof Boolean) {
            // Reading a key stored as another type throws ClassCastException, for example a put of
            // 5 read back with default 5L.
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        }
        // A String or null default reads a string. Any other default type fails on the String
        // cast.
        return sp.getString(key, (String) defaultObject);
    }

    public static void remove(Context context, String key) {
        getPreferences(context).edit().remove(key).apply();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }
}
