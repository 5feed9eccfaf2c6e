/*
 * Saves and reads three string values in the private SharedPreferences file shop_data: a banner
 * read date, a store name and a store id, under the keys date, store_name and store_id. Every
 * getter opens the same file and returns an empty string when its key was never written.
 */
package com.david.appap_leezen.utill.string;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceUtils {

    private static final String FILE_NAME = "shop_data";

    public static void setBannerReadDate(Context context , String str){
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("date",str);
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // getter called right after it already sees the new value.
        editor.apply();
    }

    public static String getBannerReadDate(Context context){
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        return sp.getString("date", "");
    }

    public static void setStore(Context context , String str){
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("store_name",str);
        editor.apply();
    }

    public static String getStore(Context context){
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        return sp.getString("store_name", "");
    }

    public static void setStoreId(Context context , String str){
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("store_id",str);
        editor.apply();
    }

    public static String getStoreId(Context context){
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        return sp.getString("store_id", "");
    }
}
