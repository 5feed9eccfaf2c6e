/*
 * Shared static helpers for an analytics SDK: category-filtered logging, reads and writes to one
 * private SharedPreferences file, lazily created thread pools, JSON and Bundle conversion, gzip
 * and Base64 handling, hashing, unit conversion and an HTTP download with retries. The push token
 * flow starts in fetchFcmToken on a background task and reports the token and profile fields
 * through QG. It then stores the current notification permission and registers activity callbacks
 * that report it again whenever it changes on resume. Every preference helper goes through
 * getPrefs, so all keys share one file named after the host package.
 */
package com.syleza.sdk;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class containing static methods for general purpose functionality.
 */
public class Utility {

    /**
     * Created on the first call to getScheduler and reused after that.
     */
    private static ScheduledThreadPoolExecutor scheduledExecutor;
    /**
     * Created on the first call to getExecutor and reused after that.
     */
    private static Executor executor;
    static ScheduledFuture scheduledFuture;
    /**
     * Categories whose messages are printed. While the set is empty, the next isLogEnabled call
     * fills it with the defaults from enableDefaultLogCategories.
     */
    static final Set<LogLevel> enabledLogCategories = new HashSet<LogLevel>();
    /**
     * Bounded queue for the pool from getExecutor. Once the five core threads are busy, up to ten
     * tasks wait here, and only when the queue is full does the pool start extra threads, up to
     * 128. Past that, the executor's default handler rejects the task with
     * RejectedExecutionException.
     */
    private static final BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<Runnable>(10);
    private static final ThreadFactory threadFactory = new ThreadFactory() {
        // Atomic, so threads created at the same time still get distinct numbers: "AnalyticsSDK
        // #1", "#2" and so on.
        private final AtomicInteger threadCount = new AtomicInteger(0);

        @Override
        public Thread newThread(Runnable runnable) {
            return new Thread(runnable, "AnalyticsSDK #" + threadCount.incrementAndGet());
        }
    };
    /**
     * On Android O and later, returns false when the app's notifications are off or when any
     * single channel has importance NONE; an app with no channels counts as enabled. Older
     * versions have no channels, so the compat library's app-level flag decides alone.
     */
    private static boolean areNotificationsEnabled(Context context) {
        if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            boolean areNotificationsEnabled = notificationManager.areNotificationsEnabled();

            if (!areNotificationsEnabled) {
                return false;
            }

            List<NotificationChannel> channels = notificationManager.getNotificationChannels();
            for (NotificationChannel channel : channels) {

                if (channel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                    return false;
                }
            }
            return true;
        } else {
            NotificationManagerCompat notificationManagerCompat =
                    NotificationManagerCompat.from(context);
            return notificationManagerCompat.areNotificationsEnabled();
        }
    }

    /**
     * Height divided by width in pixels for the current configuration, so the value flips with
     * orientation: 1920 by 1080 gives about 1.78 in portrait and about 0.56 in landscape.
     */
    static float screenAspectRatio(Context context){
        float scaleRatio;
        Resources resources = context.getResources();
        int screen_height = resources.getDisplayMetrics().heightPixels;
        int screen_width = resources.getDisplayMetrics().widthPixels;

        scaleRatio = (float)screen_height/(float)screen_width;

        return scaleRatio;
    }


    /**
     * Base endpoint with QG.appId inserted as a path segment. It ends with a slash, so callers
     * append further path parts directly.
     */
    static String apiUrl(){
        return "https://api.analytics-vendor.example/qga/" + QG.appId + "/data/";
    }



    /**
     * Adds four categories. Runs from isLogEnabled whenever it finds the set empty.
     */
    private static void enableDefaultLogCategories() {
        enabledLogCategories.add(LogLevel.DEBUG);
        enabledLogCategories.add(LogLevel.AIQP);
        enabledLogCategories.add(LogLevel.DEVELOPER_ERRORS);
        enabledLogCategories.add(LogLevel.SETTINGS);

    }

    /**
     * Uses -1 to mean "not yet stored". randomId only returns values from 0 to Long.MAX_VALUE, so
     * a generated id never equals it. The first call creates and persists the id; later calls
     * return the stored one.
     */
    static long getUserId(Context context){
        long id = getPrefs(context).getLong("QG_USER_ID",-1L);
        if(id == -1){
            id = randomId();
            setLongPreference("QG_USER_ID",id,context);
            logInfo(LogLevel.DEBUG,"Utility","User id is Generated");
        }else{
            logInfo(LogLevel.DEBUG,"Utility","User id already Exists");
        }

        logFormatted(LogLevel.DEBUG,"Utility","userId %s",id);
        return id;
    }



    static void fetchFcmToken(final Context context) {
        // getToken blocks on network access, so it runs in doInBackground, off the main thread;
        // the task itself returns nothing.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    String fcmId = FirebaseInstanceId.getInstance().getToken(QG.senderId,
                            "FCM");
                    Utility.logInfo(LogLevel.SETTINGS, "SETTINGS", "fcmId: "+fcmId);

                    // Reports the token, the SDK version string and an FCM flag as profile fields;
                    // the token is sent even when it is null.
                    QG.getInstance(context).logProfile("gcmId",fcmId);
                    QG.getInstance(context).logProfile("sdkVersion","6.0.0");
                    QG.getInstance(context).logProfile("qgFcm",true);
                    // In-app handling is switched on only when a token was obtained.
                    if(fcmId != null){
                        InAppManager.initialized = true;
                    }
                    logInfo(LogLevel.DEBUG, "Utility", "logged fcmId to QG Server");
                    // send push enabled bool to server from here
                    logPushStatus(context);
                    watchPushPermission(context);
                } catch (IOException ex) {
                    logInfo(LogLevel.DEBUG, "Utility", "Exception: " +ex);
                }
                catch (Error e) {
                    logInfo(LogLevel.DEBUG, "Utility", "Error: " +e);
                }
                return null;
            }
        }.execute();
    }

    /**
     * Reports the status to QG and saves it under the same key, which becomes the baseline that
     * onActivityResumed compares with.
     */
    private static void logPushStatus(Context context){
        Boolean push_enabled = areNotificationsEnabled(context);
        QG.getInstance(context).logProfile("aiq_push_enabled", push_enabled);
        setBooleanPreference("aiq_push_enabled", push_enabled, context);
    }

    /**
     * Registered on the application context, so the callbacks follow every activity of the app,
     * not just one.
     */
    private static void watchPushPermission(final Context context){
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Compares the live status with the saved one, defaulting to true if nothing was
                // saved. Once logPushStatus stores the new value, later resumes stay quiet until
                // the setting changes again.
                Boolean changed = areNotificationsEnabled(activity) != getBooleanPreference(context,"aiq_push_enabled", true);
                if (changed){
                    logPushStatus(context);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }



    /**
     * Hands the work to NotificationJobIntentService as an intent with the "get_user_details"
     * action, so it runs in that service rather than on the caller's thread.
     */
    static void requestUserDetails(Context context){
        Intent userDetailsIntent = new Intent(context, NotificationJobIntentService.class);
        userDetailsIntent.setAction("get_user_details");
        NotificationJobIntentService.enqueue(context, userDetailsIntent);
    }


    /**
     * Always logs at Android DEBUG priority; the category only decides whether the message is
     * printed.
     */
    public static void logInfo(LogLevel logLevel, String tag, String msg) {
        logWithLevel(logLevel,android.util.Log.DEBUG,tag,msg);
    }


    /**
     * Falls back to an empty string, not null, when the key is missing.
     */
    public static String getPreference(Context context, String key) {
        SharedPreferences prefs = getPrefs(context);
        String val = prefs.getString(key,"");
        return val;
    }
    /**
     * Appends a fixed suffix to the value before hashing, so the same input always yields the same
     * 40-character lowercase hex string. Null comes back only if SHA-1 is unavailable.
     */
    static String secureHash(final String value){
        final String result = Utility.sha1Hex(value+"HASH_SALT_PLACEHOLDER");
        return  result;
    }
    private static String sha1Hex(final String value) {
        // getBytes uses the platform default charset, which is UTF-8 on Android.
        final byte[] digBytes = value.getBytes();
        final String result = digest("SHA-1", digBytes);
        return  result;
    }
    /**
     * Adds the "QG." prefix unless the tag already has it, so "Utility" becomes "QG.Utility" while
     * "QG.Net" is kept. For DEVELOPER_ERRORS it also prints the stack trace of a new exception,
     * which shows where the log call came from.
     */
    static void logWithLevel(LogLevel logLevel,int priority, String tag, String msg) {
        if (!isLogEnabled(logLevel)) return;
        if (!tag.startsWith("QG.")) {
            tag = "QG." + tag;
        }
        Log.println(priority,tag,msg);
        if (logLevel == LogLevel.DEVELOPER_ERRORS) new Exception().printStackTrace();
    }

    /**
     * Divides by xdpi/160, the device's horizontal pixels per 160-dpi unit, and rounds to the
     * nearest int: with xdpi 320, 100 px becomes 50 dp.
     */
    static int pxToDp(Context context,int px){
        Resources resources = context.getResources();
        float dp = px / (resources.getDisplayMetrics().xdpi / 160);
        return Math.round(dp);
    }
    public static void removePreference(Context context, String key){
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        // commit writes synchronously and returns false on failure; the failure is only logged,
        // not reported to the caller.
        boolean ok = editor.commit();
        if(!ok) {
            Log.e("Utility","removePreference fail");
        }
    }

    /**
     * Encodes with the platform default charset before compressing. The buffer's initial size is
     * only the input length; it grows as needed.
     */
    public static byte[] gzip(String data) throws IOException {
        final ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length());
        final GZIPOutputStream gos = new GZIPOutputStream(bos);
        gos.write(data.getBytes());
        // Closing the gzip stream writes its trailer into bos, so this must happen before
        // toByteArray or the output would be incomplete.
        Utility.closeQuietly(gos);
        final byte[] compressed = bos.toByteArray();
        Utility.closeQuietly(bos);
        return compressed;
    }

    static SharedPreferences getPrefs(Context context){
        // One private file per host app, named by the fixed prefix plus the package name, so every
        // preference helper here reads and writes the same store.
        return context.getSharedPreferences("com.syleza.sdk.settings" + context.getPackageName(), Context.MODE_PRIVATE);
    }
    /**
     * Lazily creates a pool with five core threads, a maximum of 128 threads and a one-second
     * keep-alive for threads beyond the core. It is fed by taskQueue and named by threadFactory.
     */
    static Executor getExecutor() {
        if (executor == null) {
            executor = new ThreadPoolExecutor(5, 128, 1,
                    TimeUnit.SECONDS, taskQueue, threadFactory);
        }
        return executor;
    }

    /**
     * Collects device, app and environment details into one JSON object, adding each section only
     * when its source returns non-null. A JSONException stops the collection, and the fields
     * gathered so far are returned.
     */
    static JSONObject buildUserDetails(Context context) {

        JSONObject userDetailsJson = new JSONObject();

        try {
            userDetailsJson.put("sdkVersion", "6.0.0");
            JSONObject advInfoJson = AppInfo.getAdvertisingInfo(context);
            if (advInfoJson != null) {
                userDetailsJson.put("advInfo", advInfoJson);
                // Besides building the JSON, saves the advertising id under "aid" as a side
                // effect; optString gives an empty string when the field is absent.
                setStringPreference("aid",advInfoJson.optString("aid"),context);
            }

            JSONObject deviceInfoJson = AppInfo.getDeviceInfo();
            if (deviceInfoJson != null) {
                userDetailsJson.put("deviceInfo", deviceInfoJson);
            }
            String lang= AppInfo.getLanguage();
            if (lang != null) {
                userDetailsJson.put("lang", lang);
            }
            JSONObject appInfoJson = AppInfo.getAppInfo(context);
            if (appInfoJson != null) {
                userDetailsJson.put("appInfo", appInfoJson);
            }
            JSONObject storageJson= AppInfo.getStorageInfo();
            if (storageJson != null) {
                userDetailsJson.put("storage", storageJson);
            }
            String timezone = AppInfo.getTimezone();
            if (timezone != null) {
                userDetailsJson.put("tz",timezone);
            }
            String networkType = AppInfo.getNetworkType(context);
            if (networkType != null) {
                // Wi-Fi is sent as the boolean flag "wifi": true instead of a "networkType" value;
                // any other type is sent by name.
                if ("WIFI".equals(networkType)) {
                    userDetailsJson.put("wifi", true);
                } else {
                    userDetailsJson.put("networkType", networkType);
                }
            }

            JSONObject screen_size = AppInfo.getScreenSize(context);
            if(screen_size != null) {
                userDetailsJson.put("screenSize", screen_size);
            }

            // Location is collected only when QG.trackLocn is set. If getLocation returns null,
            // org.json's put with a null value removes the key instead of storing null.
            if(QG.trackLocn) {
                JSONObject locJson = AppInfo.getLocation(context);
                userDetailsJson.put("locn", locJson);
            }

        } catch (JSONException e) {
            logFormatted(LogLevel.DEBUG,"Exception","exception in fetching user details",e);
        }
        return userDetailsJson;

    }

    /**
     * Integer division drops the milliseconds: 12,345 ms becomes 12 s.
     */
    static long currentTimeSeconds(){
        return System.currentTimeMillis() / 1000L;
    }

    /**
     * Makes up to three attempts. Each one either reads the whole body on HTTP 200 or sleeps for a
     * random time, with a longer base wait for the next attempt. The base wait starts at 0.5 s and
     * grows by a factor of 1.5, so sleeps fall between 0.25 and 0.75 s, then 0.375 and 1.125 s,
     * then about 0.56 and 1.69 s. An exception inside an attempt is logged and counts as a failed
     * attempt.
     */
    static byte[] downloadWithRetry(String strURL) throws IOException {

        byte[] result = null;

        URL url = null;
        InputStream is = null;
        ByteArrayOutputStream baos = null;
        HttpURLConnection connection = null;

        int retryCounter = 0;
        double waitTimeSeconds = 0.5;

        url = new URL(strURL);
        // The first connection is opened outside the loop, so a malformed URL or an openConnection
        // failure surfaces as IOException. Later attempts open a new connection because a
        // disconnected HttpURLConnection cannot be reused.
        connection = (HttpURLConnection) url.openConnection();

        Random rand = new Random();

        do {
            try {
                if (retryCounter > 0) {
                    connection = (HttpURLConnection) url.openConnection();
                }
                connection.connect();
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    is = connection.getInputStream();
                    baos = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    int bytesRead;
                    while ((bytesRead = is.read(buffer)) != -1) {
                        baos.write(buffer, 0, bytesRead);
                    }
                    baos.close();
                    // Leaves the loop at once; the finally block still counts the attempt and
                    // disconnects.
                    break;
                }

                // Non-OK response: back off for a random time between 0.5x and 1.5x the current wait
                double randomBackoffSeconds = (((waitTimeSeconds * 0.5) + (waitTimeSeconds * 1.5 - waitTimeSeconds * 0.5) * rand.nextDouble()));
                long randomBackoffMilliseconds = (long) (randomBackoffSeconds * 1000);
                logInfo(LogLevel.DEBUG, "Utility", "randomBackOffTimeInMillis: " + randomBackoffMilliseconds);
                try {
                    Thread.sleep(randomBackoffMilliseconds);
                } catch (Exception e) {
                    // This RuntimeException is caught by the outer catch of the same attempt, so
                    // it is logged and the loop goes on.
                    throw new RuntimeException("Thread Interrupted");
                }
                logInfo(LogLevel.DEBUG, "Utility", "retryCount: " + retryCounter);
                waitTimeSeconds = waitTimeSeconds * 1.5;
            } catch (Exception ex) {
                logFormatted(LogLevel.DEBUG, "Utility", "Exception in downloading: %s", ex);
            } finally {
                // Runs for every attempt, successful or not, so the loop always ends after three
                // attempts at most.
                retryCounter += 1;
                if (connection != null)
                    connection.disconnect();
            }
        } while (retryCounter < 3);

        // If no attempt got HTTP 200, the result is an empty array, not null. Only a bad URL or a
        // failing first openConnection escapes as IOException.
        if (baos != null) {
            result = baos.toByteArray();
        }
        else {
            result = new ByteArrayOutputStream().toByteArray();
        }

        return result;

    }

    /**
     * Builds a small error report with the exception message and, when a context is given, the
     * network type, or "none" if there is no network. A null message leaves out "msg", because
     * org.json's put with null removes the key. Returns null if anything fails while building it.
     */
    static JSONObject buildErrorJson(Context context, Exception e){

        JSONObject exceptionJson = null;

        try {
            exceptionJson = new JSONObject();
            exceptionJson.put("msg", e.getMessage());
            if (context != null) {
                String networkType = AppInfo.getNetworkType(context);
                if (networkType == null) {
                    exceptionJson.put("networkType", "none");
                } else {
                    exceptionJson.put("networkType", networkType);
                }
            }
        } catch (Exception exception) {
            return null;
        }

        return exceptionJson;
    }


    /**
     * One worker thread, so scheduled tasks run one at a time; the executor is created on first
     * use.
     */
    static ScheduledThreadPoolExecutor getScheduler(){
        if (scheduledExecutor == null){
            scheduledExecutor = new ScheduledThreadPoolExecutor(1);
        }
        return scheduledExecutor;
    }

    /**
     * Runs on every log call. An empty set means the defaults, so clearing the set brings them
     * back on the next call.
     */
    private static boolean isLogEnabled(LogLevel logLevel) {
        if(enabledLogCategories.size()==0)
            enableDefaultLogCategories();
        return enabledLogCategories.contains(logLevel);
    }

    public static void logFormatted(LogLevel logLevel, String tag, String msg, Object... args) {
        // Checked before String.format so disabled categories cost no formatting; logWithLevel
        // checks again, with the same result.
        if (!isLogEnabled(logLevel)) return;
        String formatted = String.format(msg,args);
        logWithLevel(logLevel,android.util.Log.DEBUG,tag,formatted);
    }





    /**
     * Calls the hidden android.os.SystemProperties.get(String) by reflection, since it is not in
     * the public SDK. Any failure prints a stack trace and returns null.
     */
    public static String getSystemProperty(String property) {
        String strReturn = null;
        try {
            Class<?> SystemProperties = Class.forName("android.os.SystemProperties");

            //Parameters Types
            @SuppressWarnings("rawtypes")
            Class[] paramTypeString = new Class[1];
            paramTypeString[0]= String.class;

            Method getter = SystemProperties.getMethod("get", paramTypeString);

            //Parameters
            Object[] params = new Object[1];
            params[0]= property;

            strReturn = (String)getter.invoke(null, params);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return strReturn;
    }

    private static long randomId(){
        // Math.random is in [0, 1), so the result ranges from 0 to Long.MAX_VALUE. Doubles carry
        // only 53 bits of precision, so not every long in that range can occur.
        return Math.round(Math.random()*Long.MAX_VALUE);
    }

    /**
     * An unknown algorithm leaves messageDigest null, which digestToHex turns into a null result
     * instead of an exception.
     */
    private static String digest(final String algorithm, final byte[] bytes) {
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance(algorithm);
        } catch (final NoSuchAlgorithmException ignored) {
        }
        return digestToHex(messageDigest, bytes);
    }
    private static String digestToHex(final MessageDigest messageDigest, final byte[] bytes) {
        if (messageDigest == null) {
            return null;
        }
        messageDigest.update(bytes);
        final byte[] digestBytes = messageDigest.digest();
        final StringBuilder appendable = new StringBuilder();
        for (final byte digestByte : digestBytes) {
            // Writes two lowercase hex digits per byte, high nibble first. Masking with 0xf
            // removes the sign bits the shift brings in, so byte 0xA3 (value -93) gives "a" then
            // "3". A leading zero nibble is kept, so 0x05 gives "05".
            appendable.append(Integer.toHexString((digestByte >> 4) & 0xf)).append(Integer.toHexString((digestByte) & 0xf));
        }
        return appendable.toString();
    }

    /**
     * Gets whether the following specific permission has been granted.
     * @param permission The permission that you are looking for. Ex: NETWORK
     * @return True if the permission has been granted, otherwise false
     */
    static boolean hasPermission(Context context, String permission) {
        // Android.permission.<permission>
        return context.checkCallingOrSelfPermission("android.permission." + permission) ==
                PackageManager.PERMISSION_GRANTED;
    }


    /**
     * Accepts null and only logs an IOException from close, so callers can use it in cleanup
     * without their own try block.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) closeable.close();
        } catch (IOException e) {
            logFormatted(LogLevel.DEBUG,"Utility", "IOException: %s" , e);
        }
    }

    /**
     * Any exception from the location manager is treated as a disabled provider.
     */
    static boolean isProviderEnabled(String provider, LocationManager locationManager) {
        try {
            return locationManager.isProviderEnabled(provider);
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * A null object gives an empty Bundle. Boolean, Integer, Long, Double and String values go in
     * with the matching put, JSON null is skipped, and a nested object or array throws
     * IllegalArgumentException. Numbers keep the type org.json parsed them as: 5 becomes an int,
     * 5000000000 a long and 5.0 a double.
     */
    static Bundle jsonToBundle(JSONObject json) throws JSONException {
        Bundle bundle = new Bundle();
        if (json == null) {
            return bundle;
        }

        Iterator iter = json.keys();
        while (iter.hasNext()) {
            String key = (String) iter.next();

            Object value = json.get(key);
            if (value == null || value == JSONObject.NULL) {
                continue;
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (boolean) value);
            } else if (value instanceof Integer) {
                bundle.putInt(key, (int) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (long) value);
            } else if (value instanceof Double) {
                bundle.putDouble(key, (double) value);
            } else if (value instanceof String) {
                bundle.putString(key, (String) value);
            } else {
                throw new IllegalArgumentException("Unsupported type: " + value.getClass());
            }
        }

        return bundle;
    }



    /**
     * Each setter below commits synchronously on the caller's thread and only logs a false result.
     */
    public static void setStringPreference(String key, String value, Context context){
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        boolean ok = editor.commit();
        if(!ok) {
            Log.e("Utility", "setPreference fail");
        }
    }

    public static void setLongPreference(String key, long value, Context context){
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        boolean ok = editor.commit();
        if(!ok) {
            Log.e("Utility", "setPreference fail");
        }
    }

    public static void setIntPreference(String key, int value, Context context){
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        boolean ok = editor.commit();
        if(!ok) {
            Log.e("Utility", "setPreference fail");
        }
    }

    /**
     * The Boolean is unboxed for putBoolean, so a null value throws NullPointerException.
     */
    public static void setBooleanPreference(String key, Boolean value, Context context){
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        boolean ok = editor.commit();
        if(!ok) {
            Log.e("Utility", "setPreference fail");
        }
    }


    public static String getStringPreference(Context context,String key, String defaultValue){
        SharedPreferences prefs = getPrefs(context);
        String val = prefs.getString(key, defaultValue);
        return val;
    }

    public static long getLongPreference(Context context,String key, long defaultValue){
        SharedPreferences prefs = getPrefs(context);
        long val;
        try {
            val = prefs.getLong(key, defaultValue);
        }
        catch (ClassCastException e){
            // A ClassCastException means the key holds another type. The value is overwritten with
            // the default so later reads succeed.
            setLongPreference(key,defaultValue, context);
            val = defaultValue;
        }
        return val;
    }

    public static int getIntPreference(Context context,String key, int defaultValue){
        SharedPreferences prefs = getPrefs(context);
        int val;
        try {
            val = prefs.getInt(key, defaultValue);
        }
        catch (ClassCastException e){
            // Same recovery as getLongPreference: a key stored under another type is replaced with
            // the default.
            setIntPreference(key,defaultValue, context);
            val = defaultValue;
        }
        return val;
    }

    /**
     * Leaf values that org.json can hold directly; both Java null and JSONObject.NULL count.
     */
    static boolean isPrimitiveJson(Object val) {
        return (val instanceof Number || val instanceof java.lang.String || val instanceof Boolean || val == null || val == JSONObject.NULL);
    }

    public static boolean getBooleanPreference(Context context,String key, boolean defaultValue){
        SharedPreferences prefs = getPrefs(context);
        boolean val = prefs.getBoolean(key, defaultValue);
        return val;
    }

    /**
     * Same xdpi/160 factor as pxToDp, in the other direction: with xdpi 320, 50 dp becomes 100 px.
     */
    public static int dpToPx(Context context,int dp){

        Resources resources = context.getResources();
        int px = Math.round(dp * (resources.getDisplayMetrics().xdpi / 160));
        return px;
    }

    /**
     * Uses the system display density instead of a context's xdpi: with density 2.75, 10 dp gives
     * 27.5, which rounds to 28 px.
     */
    public static int dpToPxSystem(int dp){
        int px = Math.round(dp * (Resources.getSystem().getDisplayMetrics().density));
        return px;
    }


    /**
     * Exact, case-sensitive comparison. A null string never matches, and an empty candidate list
     * gives false.
     */
    public static boolean oneOf(String s,String... candidates){
        logFormatted(LogLevel.DEBUG,"Utility","oneOf - %s ",s);
        if(s==null) return false;
        for(String candidate : candidates){
            if(s.equals(candidate)) return true;
        }
        return false;
    }

    /**
     * Accepts primitive values and flat arrays of them. It checks only one level, so an array
     * holding an array or object, or any JSONObject, is rejected.
     */
    static boolean isJsonSerializable(Object obj) {
        if (isPrimitiveJson(obj)) {
            return true;
        } else if (obj instanceof JSONArray) {
            JSONArray arr = (JSONArray)obj;
            for (int i = 0; i < arr.length(); i++) {
                try {
                    if (!isPrimitiveJson(arr.get(i))) {
                        return false;
                    }
                } catch (JSONException e) {
                    logInfo(LogLevel.DEBUG, "Utility", "Exception: " +e);
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    static String gunzipBase64(String encoded) throws IOException {
        // First base 64 decode the string to get bytes.
        byte[] decoded = Base64.decode(encoded.getBytes(), Base64.URL_SAFE);

        // Now do the gunzip.
        ByteArrayInputStream inStream = new ByteArrayInputStream(decoded);
        // The input must be URL-safe Base64 (using '-' and '_') of gzip data; bytes that are not
        // gzip make this constructor throw an IOException.
        GZIPInputStream zipStream = new GZIPInputStream(inStream, 32); // 32 is buffer size
        ByteArrayOutputStream unzippedBytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[32]; // 32 is buffer size
        int length;
        while ((length = zipStream.read(buffer)) != -1) {
            unzippedBytes.write(buffer, 0, length);
        }
        closeQuietly(zipStream);
        closeQuietly(inStream);

        // Decode only once all bytes are read so multi-byte characters are not split
        return new String(unzippedBytes.toByteArray());
    }

    /**
     * The same literal is sent as "sdkVersion" in fetchFcmToken and buildUserDetails, so a version
     * change must update all three.
     */
    public static String getSdkVersion() {
        return "6.0.0";
    }
}
