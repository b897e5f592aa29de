/*
 * Stores strings and Gson-encoded objects in one private preference file. Every write uses commit,
 * so it finishes on the calling thread before returning.
 */
package com.library.auth.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * 授权模块的本地存储：一个固定的 preference 文件，对象以 Gson 字符串保存
 */
public class SharedPreferenceUtils {

    private static final String FILE_NAME = "library_auth";

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        getSharedPreferences(context).edit().putString(key, value).commit();
    }

    public static String getString(Context context, String key, String defValue) {
        return getSharedPreferences(context).getString(key, defValue);
    }

    /**
     * 保存对象，传入 null 时删除该键
     */
    public static void putObject(Context context, String key, Object object) {
        if (object == null) {
            // After removal, getObject returns null, the same as for a key never written.
            getSharedPreferences(context).edit().remove(key).commit();
        } else {
            putString(context, key, new Gson().toJson(object));
        }
    }

    /**
     * 读取对象，不存在时返回 null
     */
    public static <T> T getObject(Context context, String key, Class<T> cls) {
        String json = getString(context, key, null);
        // The class passed here should match what was stored, since Gson fills only the fields it
        // finds in the JSON.
        return json == null ? null : new Gson().fromJson(json, cls);
    }
}
