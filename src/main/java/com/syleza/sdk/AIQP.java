package com.syleza.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.syleza.sdk.network.HttpRequest;
import com.syleza.sdk.network.HttpResponse;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AIQP class for personalization
 */
public class AIQP {
    private final static String LOG_TAG = AIQP.class.getSimpleName();
    /**
     * In seconds: 300. Also the fallback for every long setting read through getAIQPSettings.
     */
    private static final long AIQP_SETTINGS_DEFAULT_SYNC_DELAY = 5 * 60;
    private static final String AIQP_SETTINGS_DISABLE = "AIQP_SETTINGS_DISABLE";
    private static final String AIQP_SETTINGS_LAST_SYNC_TIME = "AIQP_SETTINGS_LAST_SYNC_TIME";
    private static final String AIQP_SETTINGS_SYNC_DELAY = "AIQP_SETTINGS_SYNC_DELAY";
    private static final String ENABLE_SERVICE_AIQP_CONFIG_CONTEXT = "ENABLE";
    private static final String SERVICE_AIQP_CONFIG_CONTEXT = "debug.AIQP_DEVELOPER_MODE";
    /**
     * Compound key to value. The whole map is swapped by loadToConfig and replaced by an empty
     * map on a 204.
     */
    private static volatile HashMap<String, String> configContextCache = new HashMap<>();
    private static final HashMap<String, AIQP> aiqpCache = new HashMap<>();
    private static boolean initialized = false;
    private static int appVerCode = -1;
    private static String appVerName = "Nothing";
    private static boolean isReportingEnabled = false;
    private static Handler handler;

    private static HandlerThread handlerThread;

    private static Runnable fetchConfigRunnable;


    // namespace of an AIQP
    private final String namespace;

    // constructor private
    private AIQP(String namespace) {
        // appVerName is read when the instance is built. Instances made before initialize keep the
        // "Nothing" prefix; aiqpCache is keyed by the prefixed name, so later lookups get a new one.
        this.namespace = appVerName + "``|``" + namespace;
    }

    /**
     * disable reporting
     */
    private static void disableConfigCotextReporting() {
        isReportingEnabled = false;
    }

    /**
     * enable reporting
     */
    private static void enableConfigContextReporting() {
        isReportingEnabled = true;
    }



    /**
     * fetch config context
     *
     * @return server response
     */
    private static HttpResponse fetchConfigContextFromServer(Context currentContext) {
        // get the app id
        String appId = Utility.getPrefs(currentContext).getString("appId", "");
        // Query values are URL-encoded. The request is retried up to 3 times.
        String userId = Long.toString(Utility.getUserId(currentContext));
        String url = String.format("https://config.syleza.com/api/v1.0/user_config?os=android&verNo=%s&appId=%s&userId=%s&appVerName=%s", appVerCode, encodeQueryValue(appId), encodeQueryValue(userId), encodeQueryValue(appVerName));
        return HttpRequest.get(url).setRetryCount(3).execute();
    }

    private static String encodeQueryValue(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * get aiqp settings
     *
     * @param key  field
     * @param context context object
     * @return the value
     */
    private static long getAIQPSettings(String key, Context context) {
        // The same fallback applies to every key, so an unset last sync time reads as 300.
        return Utility.getPrefs(context).getLong(key, AIQP_SETTINGS_DEFAULT_SYNC_DELAY);
    }

    /**
     * Get all personalized configs
     *
     * @return HashMap
     */
    public static HashMap<String, String> getAllPersonalizedConfigs() {
        // Returns the current map. A holder does not see a later 204 or reload, each of which
        // installs a new map.
        return configContextCache;
    }

    /**
     * get aiqp context
     *
     * @param namespace user provided name
     * @return AIQP
     */
    private static AIQP getConfigContext(String namespace) {
        String cacheKey = appVerName + "``|``" + namespace;
        if (aiqpCache.containsKey(cacheKey)) {
            return aiqpCache.get(cacheKey);
        } else {
            aiqpCache.put(cacheKey, new AIQP(namespace));
        }
        return aiqpCache.get(cacheKey);
    }

    /**
     * Compound Key is namespace``|``type``|``key
     *
     * @param namespace path
     * @param type      type
     * @param key       key
     * @return key
     */
    private static String getKey(String namespace, String type, String key) {
        // Example: verName "1.2", namespace "com.x.Main", type "text", key "title" gives
        // "1.2``|``com.x.Main``|``text``|``title".
        return namespace + "``|``" + type + "``|``" + key;
    }

    /**
     * get last sync time
     *
     * @param context context object
     * @return epoch unix timestamp
     */
    private static long getLastSyncTime(Context context) {
        return getAIQPSettings(AIQP_SETTINGS_LAST_SYNC_TIME, context);
    }

    /**
     * get sync delay
     *
     * @param context context
     * @return sync delay
     */
    private static long getSyncDelay(Context context) {
        return getAIQPSettings(AIQP_SETTINGS_SYNC_DELAY, context);
    }

    /**
     * Get value for the key
     *
     * @param namespace      namespace
     * @param key          key name
     * @param type         type
     * @param defaultValue default Value
     * @return String value
     */
    public static String getValue(String namespace, String key, String type, String defaultValue) {
        String value = defaultValue;
        final String compoundKey = getKey(namespace, type, key);

        Utility.logFormatted(LogLevel.DEBUG, LOG_TAG, "configContextCacheis ::%s", configContextCache.toString());
        // Null values count as missing, so the default is returned.
        if (configContextCache != null && configContextCache.containsKey(compoundKey) && configContextCache.get(compoundKey) != null) {
            Utility.logFormatted(LogLevel.DEBUG, LOG_TAG, "Keyis; %s", compoundKey);
            value = configContextCache.get(compoundKey);
        } else {
            if (configContextCache == null) {
                Utility.logInfo(LogLevel.DEBUG, LOG_TAG, "ConfigContextCache is null");
            } else {
                Utility.logFormatted(LogLevel.DEBUG, LOG_TAG, "KeyMissing %s", !configContextCache.containsKey(compoundKey));
                Utility.logFormatted(LogLevel.AIQP, LOG_TAG, "KeyMissing %s", compoundKey);
            }
            // On a miss the requested key and type are reported under this namespace, if reporting
            // is on. The default is still returned.
            try {
                JSONObject dataObj = new JSONObject()
                        .put("key", key)
                        .put("type", type);
                JSONArray dataObjArr = new JSONArray().put(dataObj);
                JSONObject configContextParams = new JSONObject()
                        .put("device", "android")
                        .put("configInfo", new JSONObject().put(namespace, dataObjArr));

                // Dereferences globalContextReference, so this expects initialize to have run.
                Context context = globalContextReference.get();
                if (context != null) {
                    reportConfigContext(context, configContextParams);
                }
            } catch (JSONException e) {
                Log.e(LOG_TAG, e.getMessage());
            }
        }

        return value;
    }

    private static WeakReference<Context> globalContextReference;

    /**
     * AIQP initialization
     *
     * @param context context
     */
    static void initialize(Context context) {
        // The thread, handler and runnable are created once per process, however often initialize
        // is called.
        if (handlerThread == null) {
            handlerThread = new HandlerThread("AIQP_Thread");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }

        if (fetchConfigRunnable == null) {
            fetchConfigRunnable = new Runnable() {
                @Override
                public void run() {
                    // personalization disabled
                    Boolean disable = Utility.getBooleanPreference(context, AIQP_SETTINGS_DISABLE, false);
                    if (disable) {
                        return;
                    }

                    Context context = globalContextReference.get();
                    if (context == null) {
                        return;
                    }

                    long syncDelay = getSyncDelay(context);
                    Utility.logInfo(LogLevel.DEBUG, LOG_TAG, "calling server for new data");
                    HttpResponse response = fetchConfigContextFromServer(context);
                    if (!response.isError()) {
                        if (response.getResponseCode() == 200) {
                            try {
                                Utility.logFormatted(LogLevel.DEBUG, LOG_TAG, "responseText: %s", response.getBody());
                                save(new JSONObject(response.getBody()), context);
                            } catch (JSONException e) {
                                Utility.logFormatted(LogLevel.DEBUG, LOG_TAG, "exception: %s", e);
                            }
                        } else if (response.getResponseCode() == 204) {
                            // 204 No Content
                            configContextCache = new HashMap<>();
                            Utility.getPrefs(context).edit().remove("AIQP_CONFIG").apply();
                        }
                    }
                    // Runs even after an error or an unparsable body. syncDelay is only logged;
                    // the runnable is not reposted from here.
                    setLastSyncTime(context);
                    Utility.logFormatted(LogLevel.DEBUG, LOG_TAG, "settingHandler: %s", syncDelay);
                }
            };
        }
        // Refreshed on every call, including after initialization, so misses report through the
        // latest context.
        globalContextReference = new WeakReference<>(context);


        if (initialized) {
            Utility.logInfo(LogLevel.DEBUG, LOG_TAG, "Already initialized");
            return;
        } else if (isAdbPropSet()) {
            enableConfigContextReporting();
            setSyncDelay(context, Math.min(getSyncDelay(context), 5));
            Utility.logInfo(LogLevel.AIQP, LOG_TAG, "Enabled developer mode for Personalization");
        } else {
            disableConfigCotextReporting();
            setSyncDelay(context, AIQP_SETTINGS_DEFAULT_SYNC_DELAY);
        }

        Context applicationContext = context.getApplicationContext();
        Utility.logInfo(LogLevel.DEBUG, LOG_TAG, "Not Initialized");
        try {
            Context referencedContext = globalContextReference.get();
            if (referencedContext == null) {
                // Returns before initialized is set, so a later call repeats the setup.
                return;
            }
            // fetch app version info
            JSONObject verInfo = AppInfo.getVersionInfo(referencedContext);
            // A null verInfo gives code 0 and name "", not the -1 and package-name fallbacks used
            // for absent fields.
            appVerCode = verInfo != null ? verInfo.optInt("verCode", -1) : 0;
            appVerName = verInfo != null ? verInfo.optString("verName", applicationContext.getPackageName()) : "";

        } catch (JSONException e) {
            Log.e(LOG_TAG, e.getMessage());
        }

        // Loads the persisted config before the network fetch, so lookups work before the fetch
        // completes. The stored default "{}" yields an empty map.
        loadConfig(applicationContext);
        Utility.logFormatted(LogLevel.DEBUG, LOG_TAG, "now - lastSyncTime: %s", (System.currentTimeMillis() - getLastSyncTime(applicationContext)) / 1000);
        handler.post(fetchConfigRunnable);
        initialized = true;
    }

    /**
     * adb property set
     *
     * @return boolean
     */
    private static boolean isAdbPropSet() {
        // True only when the system property debug.AIQP_DEVELOPER_MODE equals "ENABLE".
        return ENABLE_SERVICE_AIQP_CONFIG_CONTEXT.equals(Utility.getSystemProperty(SERVICE_AIQP_CONFIG_CONTEXT));
    }

    /**
     * is config context report enabled
     *
     * @return boolean
     */
    private static boolean isConfigContextReportEnabled() {
        return isReportingEnabled;
    }

    /**
     * Load cached config from sharedpreference
     *
     * @param context context
     */
    private static void loadConfig(Context context) {
        String aiqpConfig = Utility.getPrefs(context).getString("AIQP_CONFIG", "{}");
        try {
            loadToConfig(new JSONObject(aiqpConfig));
            Utility.logFormatted(LogLevel.DEBUG, LOG_TAG, "Loading config: %s", configContextCache);
        } catch (JSONException e) {
            Log.e(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Load to config context
     *
     * @param personalizationData personalizationData
     */
    private static void loadToConfig(JSONObject personalizationData) throws JSONException {
        if (personalizationData == null) {
            return;
        }
        // Built aside and swapped in at the end, so readers never see a half-filled map. A
        // top-level entry that is not an object with a "data" array throws out of the loop and
        // leaves the old map in place.
        HashMap<String, String> tempConfig = new HashMap<>();
        for (Iterator<String> path = personalizationData.keys(); path.hasNext(); ) {
            String pathName = path.next();
            // "campaign" is not a namespace.
            if ("campaign".equals(pathName)) {
                continue;
            }
            final JSONArray dataArray = personalizationData.getJSONObject(pathName).getJSONArray("data");
            for (int i = 0; i < dataArray.length(); ++i) {
                final JSONObject item = dataArray.getJSONObject(i);
                try {
                    final String key = item.getString("key");
                    final String type = item.getString("type");
                    // The value sits under a field named by the type, e.g.
                    // {"key":"title","type":"text","value":{"text":"Hi"}}. A malformed item is
                    // skipped alone.
                    final String value = item.getJSONObject("value").getString(type);
                    tempConfig.put(getKey(pathName, type, key), value);
                } catch (JSONException e) {
                    Utility.logFormatted(LogLevel.DEBUG, LOG_TAG, "Not in proper format", item.toString());
                }
            }
        }
        Utility.logFormatted(LogLevel.DEBUG, LOG_TAG, "tempconfig: %s", tempConfig.toString());
        configContextCache = tempConfig;
    }

    /**
     * report config context as analytics to the server
     *
     * @param context context
     * @param params  params
     */
    private static void reportConfigContext(Context context, JSONObject params) {

        // Checked at each call: the stored flag or the live system property.
        if (isConfigContextReportEnabled() || isAdbPropSet()) {
            new AsyncTask<JSONObject, Void, HttpResponse>() {
                @Override
                protected void onPostExecute(HttpResponse httpResponse) {
                    super.onPostExecute(httpResponse);
                }

                @Override
                protected HttpResponse doInBackground(JSONObject... jsonObjects) {
                    String appId = Utility.getPrefs(context).getString("appId", "");
                    HttpResponse response = HttpRequest.post("https://config.syleza.com/api/v1.0/user_config/info?userId=" + Long.toString(Utility.getUserId(context)), jsonObjects[0])
                            .addHeader("appId", appId)
                            .addHeader("appSecret", Utility.secureHash(QG.appId))
                            .addHeader("Content-Type", "application/json")
                            .addHeader("Accept-Encoding", "application/json")
                            .execute();
                    return response;
                }
            }.execute(params);
        }
    }

    /**
     * save aiqp config to sharedpreference
     *
     * @param personalizationData personalizationData
     * @param context      context
     */
    private static void save(JSONObject personalizationData, Context context) throws JSONException {
        // Parsing comes first, so a response that throws is never persisted.
        loadToConfig(personalizationData);
        Utility.setStringPreference("AIQP_CONFIG", personalizationData.toString(), context);
    }

    /**
     * set aiqp settings value
     *
     * @param key     field name
     * @param value   field value
     * @param context context object
     */
    private static void setAIQPSettings(String key, long value, Context context) {
        Utility.setLongPreference(key, value, context);
    }

    /**
     * set last sync time
     *
     * @param context context object
     */
    private static void setLastSyncTime(Context context) {
        setAIQPSettings(AIQP_SETTINGS_LAST_SYNC_TIME, System.currentTimeMillis(), context);
    }

    /**
     * set personalization status
     *
     * @param disable Boolean
     * @param context context object
     */
    public static void setPersonalizationDisabledStatus(boolean disable, Context context) {
        Utility.setBooleanPreference(AIQP_SETTINGS_DISABLE, disable, context);
    }

    /**
     * set the sync delay
     *
     * @param context   context
     * @param seconds time in seconds
     */
    private static void setSyncDelay(Context context, long seconds) {
        setAIQPSettings(AIQP_SETTINGS_SYNC_DELAY, seconds, context);
    }

    /**
     * Function to add the config to be fetched
     *
     * @param context activity whose class name is the namespace
     * @return AIQP object with corresponding namespace
     */
    public static AIQP getConfigContext(Activity context) {
        if (context == null) {
            Utility.logInfo(LogLevel.DEVELOPER_ERRORS,LOG_TAG, "Please provide a valid activity");
        }
        // The namespace is the activity's class name, so all instances of one activity share one
        // AIQP. A null activity maps to "INVALID_ACTIVITY".
        String screenName = (context != null) ? context.getComponentName().getClassName() : "INVALID_ACTIVITY";
        return getConfigContext(screenName);
    }

    /**
     * get color string
     *
     * @param key          configkey
     * @param defaultValue defaultValue
     * @return String
     */
    public String getColor(String key, String defaultValue) {
        // The type strings "color", "deepLink", "imageUrl" and "text" must match both the server's
        // type field and the field name inside its value object.
        return getValue(this.namespace, key, "color", defaultValue);
    }

    /**
     * get deep link string
     *
     * @param key          configkey
     * @param defaultValue defaultValue
     * @return String
     */
    public String getDeepLink(String key, String defaultValue) {
        return getValue(this.namespace, key, "deepLink", defaultValue);
    }

    /**
     * get image string
     *
     * @param key          configkey
     * @param defaultValue defaultValue
     * @return String
     */
    public String getImageUrl(String key, String defaultValue) {
        return getValue(this.namespace, key, "imageUrl", defaultValue);
    }

    /**
     * get text value for a key
     *
     * @param key          key
     * @param defaultValue defaultValue
     * @return String
     */
    public String getText(String key, String defaultValue) {
        return getValue(this.namespace, key, "text", defaultValue);
    }
}
