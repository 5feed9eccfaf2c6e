package com.syleza.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device and app facts for the user details, read from Android's own APIs.
 */
class AppInfo {

    /**
     * The advertising id comes from Google Play services' ads library, which this build doesn't have: none.
     */
    static JSONObject getAdvertisingInfo(Context context) {
        return null;
    }

    static JSONObject getDeviceInfo() throws JSONException {
        JSONObject deviceInfo = new JSONObject();
        deviceInfo.put("make", Build.MANUFACTURER);
        deviceInfo.put("model", Build.MODEL);
        deviceInfo.put("osVer", Build.VERSION.RELEASE);
        deviceInfo.put("apiLevel", Build.VERSION.SDK_INT);
        return deviceInfo;
    }

    static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * The version info plus the package name; null when the package is not found.
     */
    static JSONObject getAppInfo(Context context) throws JSONException {
        JSONObject appInfo = getVersionInfo(context);
        if (appInfo != null) {
            appInfo.put("pkgName", context.getPackageName());
        }
        return appInfo;
    }

    /**
     * verCode and verName of the app; null when the package is not found.
     */
    static JSONObject getVersionInfo(Context context) throws JSONException {
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        JSONObject versionInfo = new JSONObject();
        versionInfo.put("verCode", packageInfo.versionCode);
        versionInfo.put("verName", packageInfo.versionName);
        return versionInfo;
    }

    /**
     * Total and free bytes of the data partition.
     */
    static JSONObject getStorageInfo() throws JSONException {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        JSONObject storage = new JSONObject();
        storage.put("total", statFs.getTotalBytes());
        storage.put("free", statFs.getAvailableBytes());
        return storage;
    }

    static String getTimezone() {
        return TimeZone.getDefault().getID();
    }

    /**
     * "WIFI", the mobile subtype such as "LTE", or the type name of another network. Null without
     * a connected network or without the ACCESS_NETWORK_STATE permission.
     */
    static String getNetworkType(Context context) {
        if (!Utility.hasPermission(context, "ACCESS_NETWORK_STATE")) return null;
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) return null;
        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) return "WIFI";
        if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) return networkInfo.getSubtypeName();
        return networkInfo.getTypeName();
    }

    static JSONObject getScreenSize(Context context) throws JSONException {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        JSONObject screenSize = new JSONObject();
        screenSize.put("width", displayMetrics.widthPixels);
        screenSize.put("height", displayMetrics.heightPixels);
        screenSize.put("dpi", displayMetrics.densityDpi);
        return screenSize;
    }

    /**
     * The newest last known location over the enabled providers; null without a location
     * permission or without any known location.
     */
    static JSONObject getLocation(Context context) throws JSONException {
        if (!Utility.hasPermission(context, "ACCESS_FINE_LOCATION")
                && !Utility.hasPermission(context, "ACCESS_COARSE_LOCATION")) return null;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        if (newest == null) return null;
        JSONObject locn = new JSONObject();
        locn.put("lat", newest.getLatitude());
        locn.put("lng", newest.getLongitude());
        locn.put("accuracy", newest.getAccuracy());
        return locn;
    }

    /**
     * The SDK user id once one has been generated, else null; the batch logger sends nothing
     * without it.
     */
    static String getUserToken(Context context) {
        long id = Utility.getPrefs(context).getLong("QG_USER_ID", -1L);
        return id == -1L ? null : Long.toString(id);
    }
}
