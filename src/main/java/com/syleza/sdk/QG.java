/*
 * Collects analytics events, user-profile fields and user details in memory, and ships them to the
 * SDK's API endpoint in batches from a fixed-rate background task. A single static instance holds
 * the three caches; public setters and logEvent overloads add to them under the batchedDataLogger
 * monitor. The logger moves the caches into a pending data point, merging with any unsent one, and
 * posts it through an AsyncTask. A 2xx–4xx response discards the batch, while other responses keep
 * it for the next run. The initializeSdk entry points must run first, since instance setup reads
 * appId and senderId back from preferences.
 */
package com.syleza.sdk;

import android.app.Activity;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.util.Pair;
import android.webkit.WebView;

import com.syleza.sdk.init.ContextInitializer;
import com.syleza.sdk.network.HttpRequest;
import com.syleza.sdk.network.HttpResponse;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QG {
    private static final String LOG_TAG = "QG";
    private static final String DEFAULT_CONVERTED_EVENT_PREFIX = "qg_cvt_";
    /**
     * Process-wide singleton, created by baseInitializeSdk or getInstance; static helpers and
     * callbacks go through it rather than through their own instance.
     */
    private static QG qg;
    /**
     * Read from Utility.getUserId in initialize(String, String) and copied into every data point
     * and recommendation request.
     */
    private static Long userId;
    private static InAppManager inApp;
    /**
     * Static, so it is shared with the static RequestSendTask: set true in onPreExecute and back
     * to false in the response listener. While true, the logger skips its run.
     */
    private static boolean requestInFlight;
    /**
     * Held weakly so the singleton does not keep a context alive; once it is cleared, most
     * instance methods return early without doing anything.
     */
    private final WeakReference<Context> contextReference;
    private final String packageName;
    static String appId, senderId;
    static boolean showDripPush;
    static boolean trackLocn = true;
    /**
     * Count of error responses, persisted under the "errors" preference alongside the caches and
     * reset to 0 after a batch is accepted.
     */
    private long errCount = 0;
    private JSONArray cachedEvents;
    private JSONObject cachedProfile;
    /**
     * dataPoint is the batch built from the caches and waiting to be sent. It stays non-empty
     * after a failed send, so the next run merges new data into it instead of replacing it.
     */
    private JSONObject cachedUserDetails, dataPoint;


    /**
     * Builds the instance, restores the caches saved by onStop, and starts the periodic logger.
     */
    private QG(Context context) {
        this.contextReference = new WeakReference<>(context);
        this.packageName = context.getPackageName();
        cachedEvents = new JSONArray();
        cachedProfile = new JSONObject();
        cachedUserDetails = new JSONObject();
        /*
        if a request is in network then we will not send another request.
         */
        requestInFlight = false;
        // Starts empty, so the logger's first run builds a fresh data point from the caches rather
        // than merging.
        dataPoint = new JSONObject();
        trackLocn = true;
        ContextInitializer.initialize(context);
        // Overwrites the empty caches created above with whatever writeBatchedDataToPrefs stored,
        // so events cached before the process ended are resent.
        cacheBatchedDataFromPrefs(context);


        // Utility.scheduledFuture is static, so the logger is scheduled once per process (first
        // after 5 s, then every 15 s), even if a later instance is built.
        if (Utility.scheduledFuture == null) {
            Utility.logInfo(LogLevel.DEBUG, LOG_TAG, "Inside QG : scheduledFuture is null");
            Utility.scheduledFuture = Utility.getScheduler().
                    scheduleAtFixedRate(batchedDataLogger, 5, 15, TimeUnit.SECONDS);
        }
    }

    /**
     * Shared setup for the native and React Native entry points. Each step except singleton
     * creation is repeated on every call.
     */
    private static void baseInitializeSdk(final Context context, final String appId, final String senderId) {
        /*
        disable push notification storage by default
         */
        Utility.setBooleanPreference("pushNotificationStorageEnabled", false, context);

        /*
         * install the uncaught exception handler
         */
        Thread.setDefaultUncaughtExceptionHandler(new RollbarExceptionHandler(context, appId));

        /*
         * start the intent service to fetch in app
         */
        try {
            // Queues work with action "fdfqs" to NotificationJobIntentService; a failure here is
            // logged and does not stop the rest of initialization.
            Intent intent = new Intent(context, NotificationJobIntentService.class);
            intent.setAction("fdfqs");
            NotificationJobIntentService.enqueueWork(context, intent);
        } catch (Exception e) {
            Utility.logFormatted(LogLevel.DEBUG, LOG_TAG, "Exception in starting intent for fetching inapp : %s", e);
        }

        try {
            AIQP.initialize(context.getApplicationContext());
        } catch (Exception e) {
            Utility.logFormatted(LogLevel.DEBUG, LOG_TAG, "Exception in initializing sdk : %s", e);
        }
        /*
         * initialize qg object
         */
        if (qg == null) {
            // An existing singleton is kept, so only the static fields and preferences below
            // change on repeat calls.
            Utility.logInfo(LogLevel.DEBUG, LOG_TAG, "Inside initializeSdk : qg object is null creating new object");
            qg = new QG(context);
        } else {
            Utility.logInfo(LogLevel.DEBUG, LOG_TAG, "Inside initializeSdk : qg object is not null");

        }
        QG.appId = appId;
        QG.senderId = senderId;
        /*
        store the appId and senderId in prefs
         */
        Utility.setStringPreference("appId", appId, context);
        Utility.setStringPreference("senderId", senderId, context);
        // The ids must be stored in preferences before initialize(false), because that method
        // reads them back from preferences and stops with a developer error if either is empty.
        qg.setAttributionWindow(3600L);
        qg.setClickAttributionWindow(86400L);
        // Passing false skips the 24-hour throttle, so every SDK initialization requests user
        // details.
        qg.initialize(false);

        // Waits one second on the thread pool and then logs app_launched (plus first_app_launched
        // on first run) through onStart(boolean).
        new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object... voids) {
                try {
                    Thread.sleep(1000);
                    qg.onStart(false);
                } catch (InterruptedException e) {
                    Log.e("", "", e);
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        AiqInbox.loadInboxes(context);
    }


    /**
     * Parses each stored JSON string into its cache. If a string fails to parse, the caches
     * assigned before it keep their parsed values and the rest keep their current contents.
     */
    private synchronized void cacheBatchedDataFromPrefs(Context context) {
        String profileAsString = Utility.getStringPreference(context, "profileAsString", "{}");
        String eventsAsString = Utility.getStringPreference(context, "eventsAsString", "[]");
        String userDetailsAsString = Utility.getStringPreference(context, "userDetailsAsString", "{}");
        // The error counter is restored before the JSON parsing so a parse failure does not lose
        // it.
        errCount = Utility.getLongPreference(context, "errors", 0);
        try {
            cachedProfile = new JSONObject(profileAsString);
            cachedEvents = new JSONArray(eventsAsString);
            cachedUserDetails = new JSONObject(userDetailsAsString);
        } catch (JSONException je) {
            Utility.logInfo(LogLevel.DEBUG, LOG_TAG, "JSONException in caching data from preferences");
        }
    }

    /**
     * Called only after the caches have been copied into a data point, so their contents are not
     * lost.
     */
    private void clearCachedData() {
        cachedEvents = new JSONArray();
        cachedUserDetails = new JSONObject();
        cachedProfile = new JSONObject();
        Utility.logInfo(LogLevel.DEBUG, LOG_TAG, "cached data cleared");
    }

    /**
     * Called periodically; checks whether the data point has some data and, if it has,
     * sends the data point json to the server
     */

    final Runnable batchedDataLogger = new Runnable() {
        // Runs on the scheduler thread every 15 s, and synchronously from flush and from logEvent
        // when 100 events are cached. Because run is synchronized on this Runnable, it shares its
        // monitor with the synchronized (batchedDataLogger) blocks that add to the caches.
        @Override
        public synchronized void run() {
            Context context = contextReference.get();
            if (context == null)
                return;
            String userToken = AppInfo.getUserToken(context);
            // Without a user token nothing is sent and the caches keep growing. While a request is
            // in flight, skipping prevents a second post of the same data point.
            if (userToken == null || requestInFlight) {
                Utility.logInfo(LogLevel.DEBUG, LOG_TAG,
                        "inside the batched data logger : requestInFlight : " + requestInFlight);
                return;
            }

            createOrMergeDataPoint();
            if (dataPoint.length() != 0) {
                // The data point is sent as is, not copied, so the response listener can later
                // replace it with an empty object.
                sendJsonToServer(dataPoint);
            }
        }
    };

    /**
     * Wraps the three caches in a new object with userId and device "android". All three empty
     * gives an empty object, which the logger treats as nothing to send.
     */
    private JSONObject createDataPoint() {
        JSONObject dataPoint = new JSONObject();
        if (cachedProfile.length() == 0 && cachedUserDetails.length() == 0 && cachedEvents.length() == 0)
            return dataPoint;
        try {
            dataPoint.put("userId", userId);
            dataPoint.put("device", "android");
            dataPoint.put("profiles", cachedProfile);
            dataPoint.put("user_details", cachedUserDetails);
            dataPoint.put("events", cachedEvents);
            // Clearing assigns fresh cache objects, so the ones just placed in the data point are
            // no longer written to by later log calls.
            clearCachedData();
        } catch (JSONException je) {
            Utility.logInfo(LogLevel.DEBUG, LOG_TAG, "JSONException in logging data point");
        }
        Utility.logFormatted(LogLevel.DEBUG, LOG_TAG, "length of json object : %s", dataPoint.length());
        return dataPoint;
    }

    /**
     * When a previous batch is still pending, appends cached events to its events array and copies
     * cached profile and user-detail keys over its maps. For example, pending {email:"a"} plus
     * cached {email:"b", city:"x"} gives {email:"b", city:"x"}.
     */
    private void createOrMergeDataPoint() {
        if (dataPoint.length() == 0) {
            dataPoint = createDataPoint();
            return;
        }
        // Built separately so that a JSONException leaves mergeDataPoint empty, in which case the
        // old data point and the caches are both kept.
        JSONObject mergeDataPoint = new JSONObject();
        // Nothing new is cached, so the pending data point is left for the next send attempt.
        if (cachedProfile.length() == 0 && cachedUserDetails.length() == 0 && cachedEvents.length() == 0)
            return;
        try {
            // These are the same objects that are inside dataPoint, so the puts below also change
            // the old data point before it is replaced.
            JSONObject userDetails = dataPoint.optJSONObject("user_details");
            JSONArray events = dataPoint.optJSONArray("events");
            JSONObject profiles = dataPoint.optJSONObject("profiles");
            if (userDetails == null) userDetails = new JSONObject();
            if (events == null) events = new JSONArray();
            if (profiles == null) profiles = new JSONObject();
            for (int i = 0; i < cachedEvents.length(); i++) {
                events.put(cachedEvents.opt(i));
            }
            Iterator<String> iterator = cachedProfile.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Object value = cachedProfile.opt(key);
                profiles.put(key, value);
            }
            iterator = cachedUserDetails.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Object value = cachedUserDetails.opt(key);
                userDetails.put(key, value);
            }
            mergeDataPoint.put("userId", userId);
            mergeDataPoint.put("device", "android");
            mergeDataPoint.put("profiles", profiles);
            mergeDataPoint.put("user_details", userDetails);
            mergeDataPoint.put("events", events);
        } catch (JSONException je) {
            Utility.logInfo(LogLevel.DEBUG, LOG_TAG, "JSONException in merging data point");
        }
        if (mergeDataPoint.length() != 0) {
            dataPoint = mergeDataPoint;
            clearCachedData();
        }
        Utility.logFormatted(LogLevel.DEBUG, LOG_TAG, "length of data point after merging : %s", dataPoint.length());

    }

    /**
     * Run after the server accepts a batch (a 2xx–4xx response). It empties the pending data point
     * and resets the persisted caches and error count to their empty defaults.
     */
    private void deleteDataPointAndPreferences(Context context) {
        dataPoint = new JSONObject();
        Utility.setStringPreference("profileAsString", "{}", context);
        Utility.setStringPreference("eventsAsString", "[]", context);
        Utility.setStringPreference("userDetailsAsString", "{}", context);
        Utility.setLongPreference("errors", 0, context);
        Utility.logInfo(LogLevel.DEBUG, LOG_TAG, "dataPoint and shared preferences cleared");
    }


    public static void fetchInboxMessages(Context context, AiqInbox.FetchCallback callback) {
        AiqInbox.fetchInboxMessages(context, callback);
    }

    /**
     * Same lookup as for viewed notifications, but it reads the click record and uses the click
     * window, 86400 s by default.
     */
    private Long getClickedNotificationId() {
        return getNotificationId("lastClickNotification",
                "clickAttributionWindow", 86400L);
    }

    /**
     * Each flag includes inboxes in that status; with all three false the result is an empty
     * array. The order follows the iteration of AiqInbox.inboxes.values().
     */
    public static AiqInbox[] getInboxes(boolean unread, boolean read, boolean deleted) {
        List<AiqInbox> list = new ArrayList<AiqInbox>();

        for (AiqInbox inbox : AiqInbox.inboxes.values()) {
            if (
                    (unread && inbox.status == AiqInbox.Status.UNREAD)
                            || (read && inbox.status == AiqInbox.Status.READ)
                            || (deleted && inbox.status == AiqInbox.Status.DELETED)
            ) {
                list.add(inbox);
            }
        }

        AiqInbox[] array = new AiqInbox[list.size()];
        list.toArray(array);
        return array;
    }

    /**
     * The singleton is built from the application context. initialize runs only when it is created
     * here, so later calls ignore refreshUserDetails.
     */
    static QG getInstance(Context context, boolean refreshUserDetails) {
        Context applicationContext = context.getApplicationContext();
        if (qg == null) {
            qg = new QG(applicationContext);
            //initialize qg object when it is null.
            qg.initialize(refreshUserDetails);
        }
        return qg;
    }

    public static QG getInstance(Context context) {
        return getInstance(context, true);
    }

    /**
     * Reads a stored {"id","time"} record written by setNotificationAndTime. It returns the id
     * only if the record is younger than the attribution window. For example, time 1000, now 2000
     * and window 3600 gives 1000 < 3600, so the id is returned. A missing record, an expired one
     * or bad JSON gives null, and a cleared context gives 0.
     */
    private Long getNotificationId(String prefName,
                                   String attrName, long defaultValue) {
        Context context = contextReference.get();
        if (context == null)
            return 0L;
        String storedInfo = Utility.getPrefs(context).getString(prefName, "");
        if ("".equals(storedInfo))
            return null;
        try {
            // The window comes from the preference set by setAttributionWindow or
            // setClickAttributionWindow, with the caller's default when unset.
            long attribWin = Utility.getPrefs(context).getLong(attrName, defaultValue);
            JSONObject notifInfo = new JSONObject(storedInfo);
            long t = notifInfo.optLong("time", 0);
            long now = Utility.currentTimeSeconds();
            if ((now - t) < attribWin) {
                return notifInfo.optLong("id");
            } else
                return null;
        } catch (JSONException je) {
            Utility.logInfo(LogLevel.DEBUG, LOG_TAG, "JSONException in getting the notification id from preferences");
            return null;
        }
    }

    /**
     * Runs the started handling first, then the resume handling, and only once in-app has been set
     * up.
     */
    public static void inAppOnActivityResumed(Activity actvity) {
        if (inApp == null) return;
        QG.inAppOnActivityStarted(actvity);
        inApp.onActivityResumed(actvity);
    }

    public static void inAppOnActivityStarted(Activity activity) {
        if (inApp == null) return;
        QG.initializeInApp(activity.getApplication());
        inApp.onActivityStarted(activity);
    }

    /**
     * Copies the stored ids into the static fields, then requests user details. It does nothing if
     * the context is gone or the ids were never stored.
     */
    private void initialize(boolean refreshUserDetails) {
        Context context = contextReference.get();
        if (context == null) return;
        String appId = Utility.getPrefs(context).getString("appId", "");
        String senderId = Utility.getPrefs(context).getString("senderId", "");

        if ("".equals(senderId) || "".equals(appId)) {
            Utility.logInfo(LogLevel.DEVELOPER_ERRORS, "DEVELOPER_ERROR", "Please call initializeSdk function in onCreate() method");
            return;
        }
        qg.initialize(appId, senderId);
        // With refreshUserDetails true, a request is skipped if the last one was under 86400 s
        // ago. For example, last fetch 1000 s ago means no request; 90000 s ago means a request.
        boolean shouldRequestUserDetails = true;
        if (refreshUserDetails)
            if ((Utility.currentTimeSeconds() - Utility.getPrefs(context).getLong("lastGetUserDetailsTime", 0)) < 86400L)
                shouldRequestUserDetails = false;
        if (shouldRequestUserDetails) {
            Utility.requestUserDetails(context);
            Utility.setLongPreference("lastGetUserDetailsTime", Utility.currentTimeSeconds(), context);
        }
    }


    /**
     * Creates the in-app manager once; later calls keep the existing one.
     */
    public static void initializeInApp(Application application) {
        if (inApp == null)
            inApp = InAppManager.getInstance(application);
    }

    /**
     * Native entry point: SDK setup plus the in-app manager, which needs an Application.
     */
    public static void initializeSdk(final Application application, final String appId, final String senderId) {
        /*
         * store the appId and senderId in prefs
         */
        baseInitializeSdk(application.getApplicationContext(), appId, senderId);
        if (inApp == null)
            inApp = InAppManager.getInstance(application);
    }


    /**
     * React Native entry point: same setup but without the in-app manager, so the inApp helpers
     * stay inert unless initializeInApp is called.
     */
    public static void initializeSdkForRN(final Context context, final String appId, final String senderId) {
        /*
         * store the appId and senderId in prefs
         */
        baseInitializeSdk(context, appId, senderId);
    }

    /**
     * @param application To initialize the sdk.
     * @param appId       This is the App Id
     */
    public static void initializeSdk(final Application application, final String appId) {
        // Passes a fixed sender id string; the in-app check below is already covered by the
        // three-argument overload.
        initializeSdk(application, appId, "SENDER_ID_PLACEHOLDER");
        if (inApp == null)
            inApp = InAppManager.getInstance(application);

    }

    public static void initializeSdkForRN(final Context context, final String appId) {
        initializeSdkForRN(context, appId, "SENDER_ID_PLACEHOLDER");
    }

    /**
     * Rejects the whole parameter object if any top-level value fails Utility.isJsonSerializable;
     * nested values are not inspected here.
     */
    private static boolean isJsonValidated(JSONObject session) throws JSONException {
        Iterator<String> keys = session.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = session.get(key);
            if (!Utility.isJsonSerializable(value)) {
                Utility.logInfo(LogLevel.DEVELOPER_ERRORS, "DEVELOPER_ERROR", "Parameter values must be instance of String, Number or Boolean");
                return false;
            }
        }
        return true;
    }

    /**
     * True when the JSON has a "source" field equal to "QG", ignoring case. Invalid JSON or a
     * missing field (optString gives "") returns false.
     */
    public static boolean isQGMessage(String message) {
        try {
            JSONObject data = new JSONObject(message);
            String key = data.optString("source");
            return key.equalsIgnoreCase("QG");
        } catch (JSONException e) {
        }
        return false;
    }

    /**
     * Event names must be non-null, contain no ".", and be at most 64 characters; a 65-character
     * name is rejected with a developer error.
     */
    private boolean isValidEventName(String eventName) {
        if (eventName == null) {
            return false;
        }
        if (eventName.contains(".")) {
            Utility.logInfo(LogLevel.DEVELOPER_ERRORS, "DEVELOPER_ERROR", "eventName should not contain \".\" ");
            return false;
        }
        if (eventName.length() > 64) {
            Utility.logInfo(LogLevel.DEVELOPER_ERRORS, "DEVELOPER_ERROR", "eventName should be maximum of 64 characters");
            return false;
        }
        return true;
    }

    /**
     * Bridge for callers that pass parameters as a JSON string; an unparsable string is logged and
     * the event is dropped.
     */
    private void logEvent4Unity(String eventName, String parametersJson) {
        try {
            JSONObject params = new JSONObject(parametersJson);
            qg.logEvent(eventName, params);
        } catch (JSONException je) {
            Log.e("QG", "", je);
        }
    }

    /**
     * Validates, builds the event record with attribution fields, lets in-app campaigns react to
     * it, and caches it. It returns early without logging on invalid parameters or names.
     */
    private void logEventImpl(String eventName, JSONObject parameters, Double vts, String currency, boolean attribute) {
        Context context = contextReference.get();
        if (context == null) return;
        try {
            // Parameters are checked before the name so that a bad value rejects the event before
            // any other work.
            if (parameters != null && !isJsonValidated(parameters))
                return;
            if (!isValidEventName(eventName))
                return;
            // Logging a notification click turns off the static showDripPush flag.
            if ("notification_clicked".equalsIgnoreCase(eventName)) {
                showDripPush = false;
            }
            JSONObject eventData = new JSONObject();
            eventData.put("eventName", eventName);
            // Under org.json, putting a null value removes the key, so an event without vts or
            // parameters has no such field.
            eventData.put("vts", vts);

            if (currency != null && currency.length() == 3)
                eventData.put("vtsCurr", currency);
            eventData.put("parameters", parameters);
            // Viewed-notification attribution uses a 3600 s default window; with attribute false,
            // none of the three attribution fields is added.
            Long lastViewNotificationId = getNotificationId("lastNotification",
                    "attributionWindow", 3600L);
            // dripPush is flagged when the attributed notification id equals the id stored under
            // "dp".
            if ((lastViewNotificationId != null
                    && Utility.getLongPreference(context, "dp", 0) == lastViewNotificationId) && attribute) {
                eventData.put("dripPush", true);
            }
            if (lastViewNotificationId != null && attribute) {
                eventData.put("notificationId", lastViewNotificationId);
            }
            Long lastNotificationId = getClickedNotificationId();
            if (lastNotificationId != null && attribute) {
                eventData.put("lastClkdNotId", lastNotificationId);
            }
            // In-app campaigns see the raw parameters, not the enriched record.
            if (inApp != null)
                inApp.handleCampaignEvent(eventName, parameters);
            qg.logEvent(eventData);
            Utility.logInfo(LogLevel.DEBUG, "EVENTS", eventData.toString());
        } catch (JSONException je) {
            Utility.logFormatted(LogLevel.DEVELOPER_ERRORS, "DEVELOPER_ERROR", "Error in sending events %s", je);
        }
    }

    public static void logFcmId(final Context context) {
        Utility.fetchFcmToken(context);
    }

    /**
     * Logs app_launched, fetches the FCM token, and on the first launch stores the time in
     * milliseconds and logs first_app_launched. The register argument is not read.
     */
    private void onStart(boolean register) {
        Context context = contextReference.get();
        if (context == null) return;

        QG qgInstance = QG.getInstance(context);
        qgInstance.logEvent("app_launched");
        Utility.fetchFcmToken(context);
        // Only zero versus non-zero matters here; the stored millisecond value is not compared
        // with the second-based clocks used elsewhere.
        long firstAppLaunch = Utility.getLongPreference(context, "firstLaunchTime", 0);
        if (firstAppLaunch == 0) {
            Utility.setLongPreference("firstLaunchTime", System.currentTimeMillis(), context);
            qgInstance.logEvent("first_app_launched");
        }

    }


    /**
     * Sends one HttpRequest off the calling thread and hands the response to the request's
     * listener.
     */
    private static class RequestSendTask extends AsyncTask<HttpRequest, Void, HttpResponse> {

        @Override
        protected HttpResponse doInBackground(HttpRequest... params) {
            return params[0].send();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set in onPreExecute, which runs on the thread calling executeOnExecutor before the
            // background send begins.
            requestInFlight = true;
        }

        @Override
        protected void onPostExecute(final HttpResponse response) {
            super.onPostExecute(response);
            // onPostExecute runs on the main thread, so the listener below, which resets dataPoint
            // and requestInFlight, also runs there; the Runnable is invoked inline.
            HttpRequest request = response.getRequest();
            final HttpRequest.ResponseCallback listener = request.getListener();
            if (listener != null) {
                new Runnable() {
                    @Override
                    public void run() {
                        listener.onResponse(response);
                    }
                }.run();
            }
        }
    }

    /**
     * Posts the data point as JSON with the hashed appId and package name as headers. The listener
     * decides whether the batch is discarded.
     */
    private void sendJsonToServer(final JSONObject jsonObject) {
        final Context context = contextReference.get();
        if (context == null)
            return;
        HttpRequest request = HttpRequest
                .post(Utility.apiUrl(), jsonObject)
                .addHeader("Content-Type", "application/json")
                .addHeader("appSecret", Utility.secureHash(appId))
                .addHeader("Package-Name", qg.packageName)
                .setListener(new HttpRequest.ResponseCallback() {
                    @Override
                    public void onResponse(HttpResponse response) {
                        int responseCode = response.getResponseCode();
                        if (response.isError()) {
                            errCount++;
                        }
                        // Codes 200–499 drop the batch, so client errors such as 400 are not
                        // retried. A 500 keeps dataPoint for merging and resending on the next
                        // logger run.
                        if (responseCode > 199 && responseCode < 500) {
                            dataPoint = new JSONObject();
                            deleteDataPointAndPreferences(context);
                        }
                        // Cleared after every response, so the next scheduled run can send again.
                        requestInFlight = false;
                    }
                });

        new RequestSendTask().executeOnExecutor(Utility.getExecutor(), request);
    }

    /**
     * Only values accepted by Utility.isPrimitiveJson reach the profile cache; others are dropped
     * with no log.
     */
    private <E> void set(String key, E value) {
        if ("gcmId".equals(key))
            Utility.logFormatted(LogLevel.DEVELOPER_ERRORS, "DEVELOPER_ERROR", "Keys cannot be %s", "gcmId");
        if (Utility.isPrimitiveJson(value)) {
            logProfile(key, value);
        }
    }

    /**
     * This and the other setCustomKey4Unity overloads box one primitive type and forward it to
     * set.
     */
    private void setCustomKey4Unity(String key, boolean value) {
        set(key, value);
    }

    public static void setInAppCurrActivity(Activity activity) {

        inApp.resumeActivity(activity);

    }

    /**
     * Schedules the periodic JobSchedulerService job at most once. It needs a non-zero "interval"
     * preference and API 21 or later, since JobScheduler does not exist below that.
     */
    private void startJobSchedulerIfNeeded() {
        Context context = contextReference.get();
        if (context == null) return;
        long interval = Utility.getLongPreference(context,
                "interval", 0);
        if (0 == interval) return;
        Utility.logFormatted(LogLevel.DEBUG, LOG_TAG,
                "Build.VERSION.SDK_INT: %s", Build.VERSION.SDK_INT);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        Utility.logFormatted(LogLevel.DEBUG, LOG_TAG,
                "Number of scheduled jobs: %s", jobScheduler.getAllPendingJobs().size());
        for (JobInfo jobInfo : jobScheduler.getAllPendingJobs()) {
            // A pending job with this id means it is already scheduled, so no duplicate is added.
            if (jobInfo.getId() == 73635609) {
                return;
            }
        }

        ComponentName componentName =
                new ComponentName(context, JobSchedulerService.class);
        JobInfo.Builder jobInfoBuilder =
                new JobInfo.Builder(73635609, componentName);
        jobInfoBuilder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        // The interval is in hours; for example, 6 becomes 6 × 60 × 60 × 1000 = 21,600,000 ms. The
        // long literals keep the product in long arithmetic.
        jobInfoBuilder.setPeriodic(interval * 60L * 60L * 1000L);
        jobScheduler.schedule(jobInfoBuilder.build());
        Utility.logInfo(LogLevel.DEBUG, LOG_TAG,
                "scheduled the job to send an event to the server");
    }

    public static void updateInboxRecordLimit(int limit) {
        AiqInbox.recordLimit = limit;
    }

    /**
     * Saves the caches and error count for the constructor to restore. The pending dataPoint is
     * not part of this snapshot.
     */
    private synchronized void writeBatchedDataToPrefs(Context context) {
        Utility.setStringPreference("profileAsString", cachedProfile.toString(), context);
        Utility.setStringPreference("eventsAsString", cachedEvents.toString(), context);
        Utility.setStringPreference("userDetailsAsString", cachedUserDetails.toString(), context);
        Utility.setLongPreference("errors", errCount, context);
    }

    /**
     * Exposes a JsBridge to page scripts under the name "aiqMobileSdk".
     */
    public void addJavaScriptInterface(WebView webView) {
        Context context = contextReference.get();
        if (context == null)
            return;
        webView.addJavascriptInterface(new JsBridge(context), "aiqMobileSdk");
    }

    public void deleteNotificationAtIndex(int index) {
        Context context = contextReference.get();
        if (context == null)
            return;
        NotificationStore.deleteAt(context, index);
    }

    public void deleteStoredNotifications() {
        Context context = contextReference.get();
        if (context == null)
            return;
        NotificationStore.deleteAll(context);
    }

    public void disableGATracking() {
        Context context = contextReference.get();
        if (context == null)
            return;
        Utility.setStringPreference("CONSTANTS_GA_TRACKER_ID", "", context);
    }

    public void disableLocationTracking() {
        trackLocn = false;
    }

    public void enableGATrackingWithGAID(String trackerId) {
        Context context = contextReference.get();
        if (context == null)
            return;
        Utility.setStringPreference("CONSTANTS_GA_TRACKER_ID", trackerId, context);
    }

    public void enablePushBooster() {
        startJobSchedulerIfNeeded();
    }

    public void enablePushNotificationStorage() {
        Context context = contextReference.get();
        if (context == null)
            return;
        Utility.setBooleanPreference(
                "pushNotificationStorageEnabled", true, context);
    }

    /**
     * Runs the logger on the calling thread, subject to the same token and in-flight checks as a
     * scheduled run.
     */
    public void flush() {
        batchedDataLogger.run();
    }

    public void getRecommendationForModelUserToProduct(Completion completion) {
        getRecommendationForModelUserToProductWithFilter(null, null, null, completion);
    }

    /**
     * Builds the recommendation query with appId and userId, adds an optional category filter, and
     * fetches it in the background.
     */
    public void getRecommendationForModelUserToProductWithFilter(String category, String subCategory, String subsubCategory, Completion callback) {
        Uri.Builder uriBuilder = Uri.parse("https://recommend.example/w/aq_" + appId + "/r").buildUpon()
                .appendQueryParameter("client", "AIQUA")
                .appendQueryParameter("xst", "app_notification")
                .appendQueryParameter("skey", "DEV")
                .appendQueryParameter("crid", "aiqua_notification")
                .appendQueryParameter("cid", appId)
                .appendQueryParameter("uid", String.valueOf(userId));

        // Joins the non-empty levels with " > " and skips empty ones. For example, category
        // "Shoes", empty subCategory and subsubCategory "Running" gives "Shoes > Running"; all
        // three empty gives no filter.
        String filterValue = null;
        if (category == null || category.isEmpty()) {
            if (subCategory == null || subCategory.isEmpty()) {
                if (subsubCategory == null || subsubCategory.isEmpty()) {
                    filterValue = null;
                } else {
                    filterValue = subsubCategory;
                }
            } else {
                if (subsubCategory == null || subsubCategory.isEmpty()) {
                    filterValue = subCategory;
                } else {
                    filterValue = subCategory + " > " + subsubCategory;
                }
            }
        } else {
            if (subCategory == null || subCategory.isEmpty()) {
                if (subsubCategory == null || subsubCategory.isEmpty()) {
                    filterValue = category;
                } else {
                    filterValue = category + " > " + subsubCategory;
                }
            } else {
                if (subsubCategory == null || subsubCategory.isEmpty()) {
                    filterValue = category + " > " + subCategory;
                } else {
                    filterValue = category + " > " + subCategory + " > " + subsubCategory;
                }
            }
        }
        // The filter is sent as the JSON string {"rules":[{"key":"category","op":"eq","val":...}]}
        // in the "filter" query parameter.
        if (filterValue != null) {
            JSONObject filter = new JSONObject();
            JSONArray rules = new JSONArray();
            JSONObject rule = new JSONObject();
            try {
                rule.put("key", "category");
                rule.put("op", "eq");
                rule.put("val", filterValue);
                rules.put(rule);
                filter.put("rules", rules);
            } catch (JSONException e) {
                Log.e("QG: getRecommFilter", "", e);
            }
            uriBuilder.appendQueryParameter("filter", filter.toString());
        }

        String url = uriBuilder.toString();

        new RecommendationFetchTask(callback).execute(url);
    }

    public String getStoredNotificationString() {
        Context context = contextReference.get();
        if (context == null)
            return "";
        return NotificationStore.getString(context);
    }

    public JSONArray getStoredNotifications() {
        Context context = contextReference.get();
        if (context == null)
            return null;
        return NotificationStore.getAll(context);
    }

    public String getTrackerId() {
        Context context = contextReference.get();
        if (context == null)
            return "";
        return Utility.getStringPreference(context, "CONSTANTS_GA_TRACKER_ID", "");
    }

    public void hideInApp(Activity activity) {
        inApp.hideInAppFor(activity);
    }

    /**
     * True only if every element is an object with no nested objects or arrays; an empty array
     * counts as true.
     */
    boolean isArrayOfFlatJSONObjects(JSONArray jsonArray) {
        try {
            for (int i = 0; i < jsonArray.length(); ++i) {
                Object obj = jsonArray.get(i);
                if (!(obj instanceof JSONObject))
                    return false;
                if (!isFlatJSONObject((JSONObject) obj))
                    return false;
            }
            return true;
        } catch (JSONException je) {
            Log.e("QG", "", je);
            return false;
        }
    }

    /**
     * Flat means no value is a JSONObject or JSONArray; strings, numbers, booleans and nulls pass.
     */
    boolean isFlatJSONObject(JSONObject jsonObject) {
        try {
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object obj = jsonObject.get(key);
                if (obj instanceof JSONObject)
                    return false;
                if (obj instanceof JSONArray)
                    return false;
            }
            return true;
        } catch (JSONException je) {
            Log.e("QG", "", je);
            return false;
        }
    }

    /**
     * Accepts attributes that hold at least one array of flat objects and no nested objects. For
     * example, {"items":[{"sku":"a"}],"total":3} is valid, while {"total":3} is not because found
     * stays false.
     */
    boolean isValidEventInfo(JSONObject jsonObject) {
        try {
            boolean found = false;
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object val = jsonObject.get(key);
                if (val instanceof JSONArray) {
                    if (!isArrayOfFlatJSONObjects((JSONArray) val))
                        return false;
                    found = true;
                }
                if (val instanceof JSONObject)
                    return false;
            }
            return found;
        } catch (JSONException je) {
            Log.e("QG", "", je);
            return false;
        }
    }

    public void logEvent(String eventName) {
        logEvent(eventName, null, null, null);
    }

    public void logEvent(String eventName, double vts) {
        logEvent(eventName, null, vts, null);
    }

    public void logEvent(String eventName, double vts, String currency) {
        logEvent(eventName, null, vts, currency);
    }

    public void logEvent(String eventName, JSONObject parameters) {
        logEvent(eventName, parameters, null, null);
    }

    public void logEvent(String eventName, JSONObject parameters, Double vts) {
        logEvent(eventName, parameters, vts, null);
    }

    public void logEvent(String eventName, JSONObject parameters, Double vts, String currency) {
        logEventImpl(eventName, parameters, vts, currency, true);
    }

    /**
     * Stamps the record with qgts in seconds and appends it to the event cache. The cache is
     * capped at 100 entries.
     */
    void logEvent(JSONObject eventData) {
        try {
            eventData.put("qgts", Utility.currentTimeSeconds());
            // Once 100 events are cached, the logger runs first, and it moves the cache into the
            // data point only when a token exists and no batch is out. The incoming event is then
            // cached only if that left room.
            synchronized (batchedDataLogger) {
                if (cachedEvents.length() < 100) {
                    cachedEvents.put(eventData);
                } else {
                    batchedDataLogger.run();
                    if (cachedEvents.length() < 100) {
                        cachedEvents.put(eventData);
                    }
                }
            }
        } catch (JSONException je) {
            Utility.logInfo(LogLevel.DEVELOPER_ERRORS, "DEVELOPER_ERROR", "JSONException in logging event");
        }
    }

    void logException(JSONObject parameters) {
        logEvent("qg_exception", parameters, null, null);
    }

    /**
     * Logs each element of each array as its own event under eventName. A non-object element
     * throws and stops the remaining arrays.
     */
    void logMultiEvents(String eventName, Set<JSONArray> arrays, boolean attribute) {
        try {
            for (JSONArray jsonArray : arrays) {
                for (int i = 0; i < jsonArray.length(); ++i)
                    logEventImpl(eventName, jsonArray.getJSONObject(i), null, null, attribute);
            }
        } catch (JSONException je) {
            Log.e("QG", "", je);
        }
    }

    <E> void logProfile(String key, E value) {
        // Later writes to the same key overwrite earlier ones until the cache is moved into a data
        // point.
        try {
            synchronized (batchedDataLogger) {
                cachedProfile.put(key, value);
            }
        } catch (JSONException je) {
            Utility.logInfo(LogLevel.DEVELOPER_ERRORS, "DEVELOPER_ERROR", "JSONException in logging profile");
        }
    }

    /**
     * Copies each top-level key into the user-details cache under the logger's monitor, replacing
     * existing values.
     */
    void logUserDetails(JSONObject jsonObject) {
        try {
            Iterator<String> keys = jsonObject.keys();
            synchronized (batchedDataLogger) {
                while (keys.hasNext()) {
                    String key = keys.next();
                    cachedUserDetails.put(key, jsonObject.get(key));
                }
            }
        } catch (JSONException je) {
            Utility.logInfo(LogLevel.DEVELOPER_ERRORS, "DEVELOPER_ERROR", "JSONException in logging userDetails");
        }
    }

    public void onStart() {


    }

    /**
     * Persists the caches so they survive the process and are reloaded by the constructor.
     */
    public void onStop() {

        Context context = contextReference.get();
        if (context == null)
            return;
        Utility.logInfo(LogLevel.DEBUG, LOG_TAG, "onstop");

        writeBatchedDataToPrefs(context);
    }


    public void setAttributionWindow(long atrribWindow) {
        Context context = contextReference.get();
        if (context == null)
            return;
        Utility.setLongPreference("attributionWindow", atrribWindow, context);
    }

    public void setCity(String city) {
        set("city", city);
    }

    public void setClickAttributionWindow(long clickWindow) {
        Context context = contextReference.get();
        if (context == null)
            return;
        Utility.setLongPreference("clickAttributionWindow", clickWindow, context);
    }

    public <E> void setCustomUserParameter(String key, E value) {
        set(key, value);
    }

    public void setDayOfBirth(int birthday) {
        set("day_of_birth", birthday);
    }

    public void setEmail(String email) {
        set("email", email);
    }

    public void setFirstName(String firstName) {
        set("first_name", firstName);
    }

    public void setLastName(String LastName) {
        set("last_name", LastName);
    }

    public void setMaxNumStoredNotifications(long maxNumStoredNotifications) {
        Context context = contextReference.get();
        if (context == null)
            return;
        Utility.setLongPreference(
                "maxNumStoredNotifications", maxNumStoredNotifications,
                context);
    }

    public void setMonthOfBirth(int birthMonth) {
        set("month_of_birth", birthMonth);
    }

    public void setName(String name) {
        set("name", name);
    }

    /**
     * Writes the {"id","time"} record (time in seconds) that getNotificationId reads back under
     * the same preference name.
     */
    void setNotificationAndTime(String prefName, long id) {
        Context context = contextReference.get();
        if (context == null)
            return;
        JSONObject jo = new JSONObject();
        try {
            jo.put("id", id);
            jo.put("time", Utility.currentTimeSeconds());
            Utility.setStringPreference(prefName, jo.toString(), context);
        } catch (JSONException je) {
            Utility.logInfo(LogLevel.DEBUG, LOG_TAG, "JSONException in setting notification and time");
        }

    }

    public void setPhoneNumber(String phoneNumber) {
        set("phoneNo", phoneNumber);
    }

    protected void setQgEmail(String qgEmail) {
        set("qgEmail", qgEmail);
    }

    public void setUserId(String userId) {
        set("user_id", userId);
    }

    public void setUtmCampaign(String utmCampaign) {
        set("utmCampaign", utmCampaign);
    }

    public void setUtmContent(String utmContent) {
        set("utmContent", utmContent);
    }

    public void setUtmMedium(String utmMedium) {
        set("utmMedium", utmMedium);
    }

    public void setUtmSource(String utmSource) {
        set("utmSource", utmSource);
    }

    public void setUtmTerm(String utmTerm) {
        set("utmTerm", utmTerm);
    }

    public void setYearOfBirth(int year) {
        set("year_of_birth", year);
    }

    /**
     * Returns a copy in which each array of flat objects becomes its JSON string, paired with the
     * original arrays. Other values are copied unchanged, and a JSONException gives null.
     */
    Pair<JSONObject, Set<JSONArray>> stripMultiEvents(JSONObject jsonObject) {
        try {
            JSONObject modified = new JSONObject();
            Set<JSONArray> set = new HashSet<JSONArray>();
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object val = jsonObject.get(key);
                if (val instanceof JSONArray && isArrayOfFlatJSONObjects((JSONArray) val)) {
                    set.add((JSONArray) val);
                    modified.put(key, val.toString());
                } else
                    modified.put(key, val);
            }
            return new Pair<JSONObject, Set<JSONArray>>(modified, set);
        } catch (JSONException je) {
            Log.e("QG", "", je);
            return null;
        }
    }

    /**
     * Sets the static ids and reloads userId, then logs the settings.
     */
    private void initialize(String appId, String senderId) {
        Context context = contextReference.get();
        if (context == null)
            return;
        QG.senderId = senderId;
        QG.userId = Utility.getUserId(context);
        QG.appId = appId;
        Utility.logFormatted(LogLevel.SETTINGS, "SETTINGS", "%s: %s\n %s: %s\n %s: %s\n",
                "appId", QG.appId,
                "userId", QG.userId,
                "senderId", QG.senderId);

    }

    /**
     * Fetches the recommendation URL on the AsyncTask pool and reports the "value" array to the
     * callback.
     */
    private static class RecommendationFetchTask extends AsyncTask<String, Object, Object> {
        private final Completion callback;

        RecommendationFetchTask(Completion callback) {
            this.callback = callback;
        }

        @Override
        protected Object doInBackground(String... urls) {
            JSONArray array = new JSONArray();
            try {
                HttpRequest httpRequest = HttpRequest.get(urls[0]);
                HttpResponse httpResponse = httpRequest.execute();
                // Any status other than 200, or a body without "value", leaves the result as the
                // empty array.
                if (httpResponse.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    JSONObject jsonResponse = new JSONObject(httpResponse.getBody());
                    JSONArray values = jsonResponse.optJSONArray("value");
                    if (values != null) {
                        array = values;
                    }
                }
            } catch (Exception e) {
                Log.e(getClass().getSimpleName(), "", e);
                return null;
            } finally {
                // The callback runs in the finally block on the background thread, so it is called
                // after exceptions too, with whatever array was set by then.
                callback.onComplete(array);
            }
            return null;
        }

    }

    private void setCustomKey4Unity(String key, String value) {
        set(key, value);
    }

    private void setCustomKey4Unity(String key, byte val) {
        set(key, val);
    }

    private void setCustomKey4Unity(String key, long val) {
        set(key, val);
    }

    private void setCustomKey4Unity(String key, float val) {
        set(key, val);
    }

    private void setCustomKey4Unity(String key, double val) {
        set(key, val);
    }

    private void setCustomKey4Unity(String key, short val) {
        set(key, val);
    }

    private void setCustomKey4Unity(String key, int val) {
        set(key, val);
    }

    private void logEvent4Unity(String eventName, String attr, double vts) {
        try {
            JSONObject params = new JSONObject(attr);
            qg.logEvent(eventName, params, vts);
        } catch (JSONException je) {
            Log.e("QG", "", je);
        }
    }

    private void logEvent4Unity(String eventName, String attr, double vts, String currency) {
        try {
            JSONObject params = new JSONObject(attr);
            qg.logEvent(eventName, params, vts, currency);
        } catch (JSONException je) {
            Log.e("QG", "", je);
        }
    }

    /**
     * Logs the main event with array values turned into strings, then logs each flat object in
     * those arrays as its own event. Nothing is logged if isValidEventInfo rejects the attributes.
     */
    public void logEvent(String event, JSONObject attrs, Double vts, String currency, String convertedEventName, boolean attribute) {
        if (isValidEventInfo(attrs)) {
            Pair<JSONObject, Set<JSONArray>> pair = stripMultiEvents(attrs);
            logEvent(event, pair.first, vts, currency);
            // A null or empty converted name falls back to the prefix plus the event name; for
            // example, "checkout" becomes "qg_cvt_checkout".
            String cvt = convertedEventName == null || convertedEventName.equals("") ? DEFAULT_CONVERTED_EVENT_PREFIX + event : convertedEventName;
            logMultiEvents(cvt, pair.second, attribute);
        }
    }

}
