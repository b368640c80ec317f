package com.lordetor.rmcontrol.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Small stores kept in shared preferences: one preferences file per section, one entry per key.
 * Maps and lists are stored as JSON.
 */
public class SpDataUtil {
    public static final String SECTION_BLE_MODIFY = "section_ble_modify";
    public static final String SECTION_SINGLE_ID = "section_single_id";
    public static final String SECTION_GROUP_ID = "section_group_id";
    public static final String SECTION_BLE = "section_ble";
    public static final String KEY_BLE_ADDRESS = "key_ble_address";

    private static final Gson GSON = new Gson();

    private static SharedPreferences sp(Context context, String section) {
        return context.getSharedPreferences(section, Context.MODE_PRIVATE);
    }

    /** Stores a String, Integer, Long, Float or Boolean; true once written. */
    public static boolean putData(Context context, String section, String key, Object value) {
        SharedPreferences.Editor editor = sp(context, section).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        return editor.commit();
    }

    /** Reads the entry as the type of defValue; defValue when there is none. */
    public static Object getData(Context context, String section, String key, Object defValue) {
        SharedPreferences sp = sp(context, section);
        if (defValue instanceof Integer) {
            return sp.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Long) {
            return sp.getLong(key, (Long) defValue);
        } else if (defValue instanceof Float) {
            return sp.getFloat(key, (Float) defValue);
        } else if (defValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defValue);
        }
        return sp.getString(key, defValue == null ? null : String.valueOf(defValue));
    }

    public static <T> boolean putHashMapData(Context context, String section, String key, Map<String, T> map) {
        return sp(context, section).edit().putString(key, GSON.toJson(map)).commit();
    }

    /** The stored map with values of class clazz, or null when nothing is stored. */
    public static <T> HashMap<String, T> getHashMapData(Context context, String section, String key, Class<T> clazz) {
        String json = sp(context, section).getString(key, null);
        if (json == null) {
            return null;
        }
        Type type = TypeToken.getParameterized(HashMap.class, String.class, clazz).getType();
        return GSON.fromJson(json, type);
    }

    /** Removes the stored map; true once the removal is written. */
    public static boolean deleteHashMapData(Context context, String section, String key) {
        return sp(context, section).edit().remove(key).commit();
    }

    /** The stored list with items of class clazz, or null when nothing is stored. */
    public static <T> List<T> getListData(Context context, String section, String key, Class<T> clazz) {
        String json = sp(context, section).getString(key, null);
        if (json == null) {
            return null;
        }
        Type type = TypeToken.getParameterized(List.class, clazz).getType();
        return GSON.fromJson(json, type);
    }
}
