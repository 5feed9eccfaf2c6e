package com.david.appap_leezen.utill;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept in the private "app_data" preferences file under the names of valueList.
 */
public class SharedPrefUtils {

    private static final String FILE_NAME = "app_data";

    public enum valueList {
        accKey
    }

    public static void saveData(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * "" when the key was never saved.
     */
    public static String getStringData(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }
}
