/*
 * Shows campaign messages as full-screen overlays on whichever activity is in front, and keeps a
 * persisted set of campaigns that decide when each may appear. Registering as lifecycle callbacks
 * lets the manager track the current activity. When an activity resumes, the overlay that is
 * already showing is rebuilt on it. An event passed to handleCampaignEvent is matched against the
 * stored campaigns by findMatchingCampaign, and the first match is built into an InAppContainer on
 * the UI thread. That match then gets a display timestamp, is written back to the string
 * preference, and is added to the activity's content view. getInstance must run first, since it
 * registers the callbacks and loads the stored campaigns.
 */
package com.syleza.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is shared through getInstance, but the campaign store and the id sets below are
 * static, so they are shared by the whole process.
 */
public class InAppManager implements Application.ActivityLifecycleCallbacks {
    /**
     * Keyed by the decimal string of each notificationId; each value is the campaign JSON plus
     * bookkeeping keys such as shown, displayHistory and closePermanent.
     */
    private static JSONObject campaigns;
    /**
     * Ids that already got a display timestamp in this process, so redisplays after a resume do
     * not count as new displays.
     */
    private static final Set<Long> displayedIds = new HashSet<>();
    private static final Set<Long> attachedNotificationIds = new HashSet<>();
    static boolean initialized = false;
    private final WeakReference<Context> contextRef;
    /**
     * Ids first shown from an event; showCampaign uses it to skip showing the same id again while
     * a view exists.
     */
    private final Set<Long> inAppDisplayedIds = new HashSet<>();
    /**
     * Ids whose view was GONE when an activity paused; onActivityResumed will not rebuild those on
     * the next activity.
     */
    private final Set<Long> dismissedIds = new HashSet<>();
    /**
     * Canonical class names, not simple names, of activities that must not show overlays.
     */
    private static final List<String> hiddenActivityNames = new ArrayList<>();

    /**
     * Holds only the application context, weakly, so later code checks for null before each use.
     */
    private InAppManager(Application application) {
        application.registerActivityLifecycleCallbacks(this);
        contextRef = new WeakReference<>(application.getApplicationContext());
    }

    /**
     * Compares by canonical class name, matching what hideInAppFor stores.
     */
    private boolean shouldShowInApp(Activity activity) {
        String actName = activity.getClass().getCanonicalName();
        Utility.logInfo(LogLevel.DEBUG, "InApp", "hideShowInApp: " + actName + " " + !hiddenActivityNames.contains(actName));
        return !hiddenActivityNames.contains(actName);
    }

    /**
     * The overlay now attached, or last attached; it survives across activities and is the source
     * for re-showing on resume.
     */
    private InAppContainer currentView;
    private String currentActivityName;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activityStates.put(activity, ActivityState.CREATED);
        Utility.logInfo(LogLevel.DEBUG, "InApp", "activity created - " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activityStates.remove(activity);
        Utility.logInfo(LogLevel.DEBUG, "InApp", "activity destroyed: " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
        activityStates.put(activity, ActivityState.STARTED);
        currentActivityName = activity.getClass().getSimpleName();

        // A view the user has hidden is marked dismissed here, before the next activity's resume
        // is reached.
        if (currentView != null && currentView.getVisibility() == View.GONE) {
            if (currentView.messageJson != null)
                dismissedIds.add(currentView.messageJson.optLong("notificationId"));
        }

        Utility.logInfo(LogLevel.DEBUG, "InApp", "activity paused: " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Also keeps currentActivity current, because handleCampaignEvent has no activity argument
        // and shows on this one.
        activityStates.put(activity, ActivityState.RESUMED);
        currentActivityName = activity.getClass().getSimpleName();
        currentActivity = new WeakReference<>(activity);

        // Re-shows only when a view exists, this activity is allowed, the view has a message, and
        // that message was not dismissed.
        if (currentView != null && shouldShowInApp(activity) && currentView.messageJson != null && !dismissedIds.contains(currentView.messageJson.optLong("notificationId"))) {
            try {
                // Works on a copy, so setting expanded or margin does not change the JSON held by
                // the old view.
                JSONObject message = new JSONObject(currentView.messageJson.toString());
                // An id already shown expanded comes back collapsed; an expanded one seen for the
                // first time is recorded, so only its first showing is expanded.
                if (expandedIds.contains(message.optLong("notificationId")))
                    message.put("expanded", false);
                if (message.optBoolean("expanded"))
                    expandedIds.add(message.optLong("notificationId"));
                // Passes the old content layout's vertical position, converted to dp, so the
                // rebuilt view can use the same offset.
                if (currentView.contentLayout != null) {
                    Context context = contextRef.get();
                    if (context != null)
                        message.put("margin", Utility.pxToDp(context, (int) currentView.contentLayout.getY()));
                }
                // With firstTime false, no displayed event is logged, and the id is not added to
                // inAppDisplayedIds.
                showCampaign(activity, message, false);
            } catch (JSONException e) {
                Utility.logFormatted(LogLevel.DEBUG, "InApp", "JSONException in displaying campaign: %s", e);
            }
        }

        Utility.logInfo(LogLevel.DEBUG, "InApp", "activity resumed: " + activity.getClass().getSimpleName());
    }


    @Override
    public void onActivityStarted(Activity activity) {
        activityStates.put(activity, ActivityState.STARTED);
        currentActivityName = activity.getClass().getSimpleName();
        currentActivity = new WeakReference<>(activity);

        Utility.logInfo(LogLevel.DEBUG, "InApp", "activity started: " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // A stopped activity is still created, so the state falls back one step from STARTED.
        activityStates.put(activity, ActivityState.CREATED);
        try {
            Utility.logInfo(LogLevel.DEBUG, "InApp", "activity stopped: " + activity.getClass().getSimpleName());
            Utility.logInfo(LogLevel.DEBUG, "InApp", "mActivityName: " + currentActivityName);
            Utility.logInfo(LogLevel.DEBUG, "InApp", "First app launch: " + Utility.getBooleanPreference(activity, "fal", true));

            // The first-exit push is sent only when the stopping activity is the one last started,
            // resumed or paused, and the "fal" flag still holds its default true.
            if (currentActivityName.equals(activity.getClass().getSimpleName())
                    && Utility.getBooleanPreference(activity, "fal", true)) {
                // The flag is cleared before "fep" is read, so even an empty "fep" means this path
                // never runs again.
                Utility.setBooleanPreference("fal", false, activity);
                String preference = Utility.getPreference(activity, "fep");
                if (preference.isEmpty()) return;

                {
                    Context context = contextRef.get();
                    if (context == null) return;
                    // The stored "fep" string travels unchanged as the "message" extra of a "QG"
                    // action intent enqueued to NotificationJobIntentService.
                    Intent updateServiceIntent = new Intent(context, NotificationJobIntentService.class);
                    updateServiceIntent.setAction("QG");
                    Bundle extra = new Bundle();
                    Utility.logFormatted(LogLevel.DEBUG, "InApp", "message: ", preference);
                    extra.putString("message", preference);

                    updateServiceIntent.putExtras(extra);
                    NotificationJobIntentService.enqueueWork(context, updateServiceIntent);
                    Utility.logInfo(LogLevel.DEBUG, "InApp", "enqueued the first exit push");
                }

            }
        } catch (Exception e) {
            // Any exception thrown in this method is logged and swallowed, so stopping the
            // activity is not affected.
            Utility.logInfo(LogLevel.DEBUG, "InApp", "Exception: " + e);
        }
    }


    /**
     * Ordered by lifecycle depth; the callbacks move each activity up and down between these
     * values.
     */
    enum ActivityState {
        NOT_CREATED, CREATED, STARTED, RESUMED
    }

    // Lifecycle state of each tracked activity
    HashMap<Context, ActivityState> activityStates = new HashMap<>();
    // Since we do not always take a context in methods of this listener we store latest activity here
    private WeakReference<Activity> currentActivity;

    /**
     * Calls the three callbacks in lifecycle order, so the activity is recorded as RESUMED and
     * current, and any current view is re-shown on it.
     */
    void resumeActivity(Activity activity) {
        onActivityCreated(activity, null);
        onActivityStarted(activity);
        onActivityResumed(activity);
    }

    /**
     * A notificationId missing from the message throws here, before any state changes.
     */
    private void markCampaignShown(JSONObject message) throws JSONException {
        long notificationId = message.getLong("notificationId");
        // Only the first display of an id in this process adds a millisecond timestamp, so
        // re-showing on resume does not count against frequency or max limits.
        if (!displayedIds.contains(notificationId)) {
            displayedIds.add(notificationId);
            JSONArray displayHistory = message.optJSONArray("displayHistory");
            if (displayHistory == null) {
                displayHistory = new JSONArray();
                message.put("displayHistory", displayHistory);
            }
            displayHistory.put(System.currentTimeMillis());
        }
        // The shown flag is set on every call, which is what the showOnce check in
        // findMatchingCampaign reads.
        message.put("shown", true);

        Context context = contextRef.get();
        if (context == null) return;
        QG.getInstance(context).setNotificationAndTime("lastNotification", message.getLong("notificationId"));

        // The message replaces the stored entry, including any margin or expanded keys the caller
        // added, and the whole store is then saved.
        campaigns.put(Long.toString(notificationId), message);
        saveCampaigns();
    }


    private static InAppManager instance;

    /**
     * Only the first call builds the instance, registers it, loads the store and removes expired
     * entries; later calls return that instance and ignore their argument.
     */
    public static InAppManager getInstance(Application application) {
        if (instance != null) return instance;
        instance = new InAppManager(application);
        try {
            instance.loadCampaigns();
            instance.removeExpiredCampaigns();
        } catch (JSONException e) {
            Utility.logFormatted(LogLevel.DEBUG, "InApp", "JSONException in loading/deleting campaign: %s", e);
        }
        return instance;
    }

    /**
     * Needs an Activity context; any other Context gets a ClassCastException with a clearer
     * message.
     */
    private View findContentView(Context context) {
        try {
            Activity activity = (Activity) context;
            return activity.getWindow().getDecorView().findViewById(android.R.id.content);
        } catch (ClassCastException e) {
            throw new ClassCastException("Please provide an Activity context for this InApp.");
        }
    }

    /**
     * Walks the campaigns in key order and returns the first that passes every check in turn, or
     * null if none does. The returned object is the live stored entry, not a copy.
     */
    private JSONObject findMatchingCampaign(String eventName, JSONObject eventParams) throws JSONException {
        Utility.logInfo(LogLevel.DEBUG, "InApp", "getMatchingCampaign called");
        if (campaigns == null) return null;
        for (Iterator<String> it = campaigns.keys(); it.hasNext(); ) {
            String notificationId = it.next();
            JSONObject campaign = campaigns.getJSONObject(notificationId);
            Log.d("e", "getMatchingCampaign: campaign " + campaign);

            // 1. TIMESTAMP CHECK
            long startTimestamp = campaign.getLong("startTime");
            long endTimestamp = campaign.getLong("endTime");
            // startTime and endTime are in seconds, while displayHistory holds milliseconds.
            if (startTimestamp > Utility.currentTimeSeconds() || endTimestamp < Utility.currentTimeSeconds()) {
                Log.d("e", "getMatchingCampaign: current time < startTime");
                continue;
            }


            // 2. SHOW ONCE CHECK
            boolean showOnce = campaign.optBoolean("showOnce", true);
            boolean shown = campaign.optBoolean("shown", false);
            if (showOnce && shown) {
                Log.d("e", "getMatchingCampaign: showOnce && shown");
                continue;
            }

            // Skip the campaign if 'closePermanent' is true
            boolean isDismissed = campaign.optBoolean("closePermanent");
            if (isDismissed) {
                Log.d("e", "getMatchingCampaign: closePermanent");
                continue;
            }

            // 3. MAX NUMBER OF TIMES TO SHOW CHECK
            int maxAllowed = campaign.optInt("maxNumTimesToShow", -1);
            JSONArray displayHistory = campaign.optJSONArray("displayHistory");
            int historyLength = displayHistory == null ? 0 : displayHistory.length();
            if (maxAllowed != -1 && maxAllowed <= historyLength) {
                Log.d("e", "getMatchingCampaign: maxNumTimesToShow != -1 && maxNumTimesToShow <= numTimesShown");
                continue;
            }

            // 4. WHEN CONDITION CHECK
            JSONObject whenCond = campaign.getJSONObject("whenCond");
            if (!matchesEventCondition(eventName, whenCond, eventParams)) {
                Log.d("e", "getMatchingCampaign: condition not matching");
                continue;
            }

            // 5. FREQUENCY, CYCLE, MSG INTERVAL CHECK
            int cycle = campaign.optInt("cycle", 0);
            // The interval is stored in minutes; 30 gives 30 × 1000 × 60 = 1,800,000 ms.
            long msgInterval = campaign.optInt("msgInterval", 0) * 1000L * 60;
            final long currTime = System.currentTimeMillis();

            // A campaign never shown has no history, so it matches at once and skips the interval
            // and frequency checks.
            if (displayHistory == null) {
                Log.d("e", "getMatchingCampaign: displayHistory == null");
                return campaign;
            }//checking null

            // check for message interval cap
            if (historyLength > 0) {
                final long lastDisplayTimeStamp = displayHistory.optLong(historyLength - 1);
                Log.d("e", "getMatchingCampaign: currTime == " + currTime);
                Log.d("e", "getMatchingCampaign: lastDisplayTimeStamp == " + lastDisplayTimeStamp);
                Log.d("e", "getMatchingCampaign: msgInterval == " + msgInterval);

                // For example, a 30 minute interval with the last display 10 minutes ago gives
                // 600,000 ms < 1,800,000 ms, so the campaign is skipped.
                if (currTime - lastDisplayTimeStamp < msgInterval) {
                    Log.d("e", "getMatchingCampaign: currTime - lastDisplayTimeStamp < msgInterval");
                    continue;
                }
            }

            // frequency and cycle together allow at most frequency displays within cycle days.
            int frequency = campaign.optInt("frequency", 0);

            // frequency = 0 means that there is no limit on frequency
            if (frequency == 0) {
                Log.d("e", "getMatchingCampaign: MATCH (total cap) !!!");
                return campaign;
            }

            // and if historyLength < frequency,
            // then this campaign trivially satisfies cycle and frequency rules
            if (historyLength < frequency) {
                Log.d("e", "getMatchingCampaign: historyLength < frequency");
                return campaign;
            }

            // This takes the frequency-th most recent display. With five entries and frequency 3,
            // that is index 2, and with cycle 7 the campaign is skipped until 7 calendar days have
            // passed since that display's day began.
            final long recordTimeStamp = displayHistory.optLong(historyLength - frequency);
            final Calendar toCal = Calendar.getInstance();
            toCal.setTimeInMillis(currTime);
            final Calendar fromCal = Calendar.getInstance();
            fromCal.setTimeInMillis(recordTimeStamp);
            if (daysBetween(recordTimeStamp, currTime) < cycle) {
                Log.d("e", "getMatchingCampaign: currTime == " + currTime + " recordTimeStamp == " + recordTimeStamp + " cycle == " + cycle);
                continue;
            }

            Log.d("e", "getMatchingCampaign: MATCH !!!");
            return campaign;
        }
        return null;
    }

    /**
     * Adds the activity's canonical name once; nothing in this class removes a name again.
     */
    void hideInAppFor(Activity activity) {
        String actName = activity.getClass().getCanonicalName();
        Utility.logInfo(LogLevel.DEBUG, "InApp", "hideShowInApp: " + actName);
        if (!hiddenActivityNames.contains(actName))
            hiddenActivityNames.add(actName);
    }

    /**
     * Records the id as attached before adding the view to android.R.id.content, so the overlay
     * covers the activity's own layout.
     */
    private void attachView(Context context) {
        if (currentView != null && currentView.messageJson != null)
            attachedNotificationIds.add(currentView.messageJson.optLong("notificationId"));
        ViewGroup viewContent = (ViewGroup) findContentView(context);
        viewContent.addView(currentView);
    }

    /**
     * Reattaches the view to the parent ViewGroup.
     */
    private void reattachView(Context activity) {
        // A view that still has a parent cannot be added to another, so it is detached first.
        if (currentView.getParent() != null) {
            ((ViewGroup) currentView.getParent()).removeView(currentView);
        }
        attachView(activity);
    }

    /**
     * All view work is posted to the UI thread. firstTime true means the show came from an event;
     * false means it is a resume re-show.
     */
    private void showCampaign(Activity activity, JSONObject message, boolean firstTime) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {

                    // An event for an id already shown from an event is ignored while a view with
                    // a message exists.
                    if (firstTime && currentView != null && currentView.messageJson != null && inAppDisplayedIds.contains(message.optLong("notificationId")))
                        return;

                    final InAppContainer inAppView = new InAppContainer(activity);
                    inAppView.bind(message, InAppManager.this);
                    inAppView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    // The old overlay is taken off its parent before currentView is replaced,
                    // because after that nothing else refers to it.
                    if (InAppManager.this.currentView != null && InAppManager.this.currentView.getParent() != null)
                        ((ViewGroup) InAppManager.this.currentView.getParent()).removeView(InAppManager.this.currentView);
                    InAppManager.this.currentView = inAppView;

                    // If recording fails, for example when notificationId is missing, the
                    // exception skips the attach and the new view is never shown.
                    markCampaignShown(message);

                    reattachView(activity);

                    // Only event-driven displays log qg_inapp_displayed, so a campaign logs it
                    // once even if it is re-shown on later activities.
                    if (firstTime) {
                        currentView.logEvent("qg_inapp_displayed");
                        inAppDisplayedIds.add(message.optLong("notificationId"));
                    }
                } catch (Exception e) {
                    Utility.logFormatted(LogLevel.DEBUG, "InApp", "Exception in displaying campaign - %s", e);
                }
            }
        });
    }

    /**
     * Comparisons ignore case under Locale.ROOT. With op "contains", "Shoe" matches "running
     * shoes". An unknown op, or a contains test that fails, falls through and returns false.
     */
    private boolean evaluateStringCondition(String op, String conditionValue, String paramValue) {
        boolean contains = paramValue.toLowerCase(Locale.ROOT).contains(conditionValue.toLowerCase(Locale.ROOT));
        if (op.equals("contains") && contains) return true;
        if (op.equals("not cont") && !contains) return true;
        boolean eq = conditionValue.toLowerCase(Locale.ROOT).equals(paramValue.toLowerCase(Locale.ROOT));
        return op.equals("equals") ? eq : op.equals("!=") && !eq;
    }

    /**
     * An empty stored string becomes an empty object; if the context is gone, campaigns stays as
     * it was.
     */
    private void loadCampaigns() throws JSONException {
        Context context = contextRef.get();
        if (context == null) return;
        String all = Utility.getPreference(context, "campaignIdentifier");
        if ("".equals(all)) all = "{}";
        campaigns = new JSONObject(all);
    }


    /**
     * Only "equals" and "!=" are supported; any other op gives false.
     */
    private boolean evaluateBooleanCondition(String op, boolean conditionValue, boolean paramValue) {
        return op.equals("equals") ? paramValue == conditionValue : op.equals("!=") && (paramValue != conditionValue);
    }


    /**
     * Any op other than the six listed gives false, the same as in evaluateLongCondition.
     */
    private boolean evaluateDoubleCondition(String op, double condValue, double paramValue) {
        switch (op) {
            case "<":
                return paramValue < condValue;
            case ">":
                return paramValue > condValue;
            case "!=":
                return paramValue != condValue;
            case ">=":
                return paramValue >= condValue;
            case "<=":
                return paramValue <= condValue;
            case "equals":
                return paramValue == condValue;
            default:
                return false;
        }
    }

    private boolean evaluateLongCondition(String op, long condValue, long paramValue) {
        switch (op) {
            case "<":
                return paramValue < condValue;
            case ">":
                return paramValue > condValue;
            case "!=":
                return paramValue != condValue;
            case ">=":
                return paramValue >= condValue;
            case "<=":
                return paramValue <= condValue;
            case "equals":
                return paramValue == condValue;
            default:
                return false;
        }
    }


    /**
     * A missing params object logs inapp_param_missing and fails the condition; "exists" checks
     * only that the key is present.
     */
    private boolean checkParamCondition(JSONObject eventParams, JSONObject cond) throws JSONException {
        if (eventParams == null) {
            Context context = contextRef.get();
            if (context == null) return false;
            QG.getInstance(context).logEvent("inapp_param_missing");
            return false;
        }
        String paramName = cond.optString("param", "");
        String op = cond.optString("op", "");
        if (op.equals("exists")) {
            return eventParams.has(paramName);
        }
        Object condValue = cond.opt("value");
        Object paramValue = eventParams.opt(paramName);

        // Whole numbers are compared as long only when both sides are Integer or Long. A
        // whole-number condition such as 5 against a param of 5.5 matches no branch and gives
        // false.
        if ((condValue instanceof Integer || condValue instanceof Long) && (paramValue instanceof Integer || paramValue instanceof Long)) {
            return evaluateLongCondition(op, ((Number) condValue).longValue(), ((Number) paramValue).longValue());
        } else if ((condValue instanceof Float || condValue instanceof Double) && paramValue instanceof Number) {
            return evaluateDoubleCondition(op, ((Number) condValue).doubleValue(), ((Number) paramValue).doubleValue());
        } else if (condValue instanceof Boolean && paramValue instanceof Boolean) {
            return evaluateBooleanCondition(op, ((Boolean) condValue).booleanValue(), ((Boolean) paramValue).booleanValue());
        } else if (condValue instanceof String && paramValue instanceof String) {
            // Values of different kinds, such as a string condition against a numeric param, reach
            // the final return false.
            return evaluateStringCondition(op, cond.getString("value"), eventParams.getString(paramName));
        }
        return false;
    }

    /**
     * The event name must match exactly. After that, an empty operator or an empty conditions list
     * accepts the event without checking any parameters.
     */
    private boolean matchesEventCondition(String eventName, JSONObject whenCond, JSONObject eventParams) throws JSONException {
        String whenEventName = whenCond.optString("eventName");
        if (!whenEventName.equals(eventName)) return false;

        String rawOperator = whenCond.optString("operator");
        if (rawOperator == null || rawOperator.equals("")) return true;
        // "and" needs every condition to pass and "or" needs at least one. Any other operator
        // never returns early, so it ends up true.
        String operator = rawOperator.toLowerCase();
        JSONArray conditions = whenCond.optJSONArray("conditions");

        if (conditions == null || conditions.length() == 0) return true;
        for (int i = 0; i < conditions.length(); i++) {
            JSONObject cond = conditions.getJSONObject(i);
            boolean result = checkParamCondition(eventParams, cond);

            if (operator.equals("and") && !result) return false;
            else if (operator.equals("or") && result) return true;
        }
        // Reached only when no early return fired: for "or" this means nothing matched, so false;
        // for "and" every condition passed, so true.
        return !operator.equals("or");
    }

    /**
     * Counts from the start of the day of from, in local time, to the exact moment to. For
     * example, from at 10:00 on one day and to at 09:00 two days later gives 57 hours, 2.375 days,
     * floored to 2.
     */
    int daysBetween(long from, long to) {
        Calendar fromCal = Calendar.getInstance();
        fromCal.setTimeInMillis(from);
        fromCal.set(fromCal.get(Calendar.YEAR), fromCal.get(Calendar.MONTH), fromCal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        from = fromCal.getTimeInMillis();
        return (int) Math.floor((to - from) / 86400000D);
    }

    /**
     * Keys are collected first and removed afterwards, so the store is never changed while its
     * keys() iterator is in use; the result is then persisted.
     */
    private void removeExpiredCampaigns() throws JSONException {
        Iterator<String> it = campaigns.keys();
        List<String> keysToBeDeleted = new ArrayList<>();
        while (it.hasNext()) {
            String notificationId = it.next();
            JSONObject campaign = campaigns.getJSONObject(notificationId);
            if (campaign.getLong("endTime") < Utility.currentTimeSeconds())
                keysToBeDeleted.add(notificationId);
        }
        for (int i = 0; i < keysToBeDeleted.size(); i++) {
            campaigns.remove(keysToBeDeleted.get(i));
        }
        saveCampaigns();
    }

    /**
     * Downloads the icon, then the background image of each hero, body and actions section of
     * fbCreative.fb_push_card whose _type is Image, ignoring case; sections without one are
     * skipped.
     */
    private void cacheImages(JSONObject message) throws IOException {
        String imageUrl = message.optString("icon");
        Context context = this.contextRef.get();
        if (context == null) return;
        ImageDownloader.downloadImage(context, imageUrl, "qginapp");

        JSONObject fbCreative = message.optJSONObject("fbCreative");
        if (fbCreative == null) return;
        JSONObject pushCard = fbCreative.optJSONObject("fb_push_card");
        if (pushCard == null) return;
        String[] sections = {"hero", "body", "actions"};
        for (String sectionName : sections) {
            JSONObject section = pushCard.optJSONObject(sectionName);
            if (section == null) continue;
            JSONObject background = section.optJSONObject("background");

            if (background == null) continue;
            String type = background.optString("_type");
            if (!"Image".equalsIgnoreCase(type)) continue;
            String url = background.optString("url");
            ImageDownloader.downloadImage(context, url, "qginapp");
        }
    }

    /**
     * Ids already shown expanded once; onActivityResumed reads it to show them collapsed later.
     */
    final Set<Long> expandedIds = new HashSet<>();

    /**
     * Shows at most one campaign for an event, on the activity that last started or resumed,
     * unless that activity is hidden.
     */
    void handleCampaignEvent(String eventName, JSONObject eventParams) {
        try {
            JSONObject campaign = findMatchingCampaign(eventName, eventParams);
            Utility.logFormatted(LogLevel.DEBUG, "InApp", "campaigns matched: %s", campaign);

            Activity activity = this.currentActivity.get();
            if (campaign == null || activity == null || !shouldShowInApp(activity)) return;

            // The margin is written into the stored campaign object itself, and markCampaignShown
            // then saves it with the rest of the store.
            if (currentView != null && currentView.contentLayout != null) {
                Context ctx = contextRef.get();
                if (ctx != null)
                    campaign.put("margin", Utility.pxToDp(ctx, (int) currentView.contentLayout.getY()));
            }

            showCampaign(activity, campaign, true);
        } catch (JSONException e) {
            Utility.logFormatted(LogLevel.DEBUG, "InApp", "JSONException in loading campaign - %s", e);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the whole store as one JSON string under campaignIdentifier; failures are logged, not
     * thrown.
     */
    void saveCampaigns() {
        if (campaigns == null) Utility.logInfo(LogLevel.DEBUG, "InApp", "`campaigns` are null");
        try {
            Context context = contextRef.get();
            if (context == null) return;
            Utility.setStringPreference("campaignIdentifier", campaigns.toString(), context);
        } catch (Exception e) {
            Utility.logFormatted(LogLevel.DEBUG, "InApp", "Exception - %s", e);
        }
    }

    /**
     * Merges an incoming campaign with any stored version of the same id: the stored display state
     * is kept, and an older messageNo is ignored.
     */
    void addCampaign(JSONObject message) throws JSONException {
        Utility.logFormatted(LogLevel.DEBUG, "InApp", "campaign --- %s", message);
        String notificationId = Long.toString(message.getLong("notificationId"));
        if (campaigns == null) campaigns = new JSONObject();
        JSONObject oldMessage = campaigns.optJSONObject(notificationId);
        boolean shown = false;
        JSONArray displayHistory = null;
        boolean closePermanent = false;
        // With no stored version, Long.MIN_VALUE lets any messageNo through; an equal messageNo
        // replaces the stored one.
        long oldMessageNo = Long.MIN_VALUE;
        if (oldMessage != null) {
            shown = oldMessage.optBoolean("shown", false);
            oldMessageNo = oldMessage.getLong("messageNo");
            displayHistory = oldMessage.optJSONArray("displayHistory");
            closePermanent = oldMessage.optBoolean("closePermanent");
        }
        if (oldMessageNo > message.getLong("messageNo")) return;

        message.put("shown", shown);
        // In org.json, putting null removes the key, so a new campaign starts with no
        // displayHistory.
        message.put("displayHistory", displayHistory);
        message.put("closePermanent", closePermanent);
        try {
            // Images are cached before the campaign is stored, so an IOException leaves the store
            // without this campaign.
            cacheImages(message);
            campaigns.put(notificationId, message);
            // The prune step also saves the store, and this is how the new campaign gets
            // persisted.
            removeExpiredCampaigns();
        } catch (IOException e) {
            Utility.logFormatted(LogLevel.DEBUG, "InApp", "FetchingResourcesException - %s", e);
        }
    }
}
