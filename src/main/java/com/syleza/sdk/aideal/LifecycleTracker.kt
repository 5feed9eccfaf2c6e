/*
 * Ties activity lifecycle events to the SDK. On pause it hides the shown campaign. On each start
 * it counts the activity and sets up an empty page when AID.isEmptyPage is set. On each stop it
 * ends automatic page tracking and marks the page empty again.
 */
package com.syleza.sdk.aideal

import android.app.Activity
import android.app.Application
import android.os.Bundle

internal class LifecycleTracker : Application.ActivityLifecycleCallbacks {

    /**
     * Number of started activities not yet stopped. A value of zero means no activity of the app
     * is visible.
     */
    private var startedCount = 0

    override fun onActivityPaused(activity: Activity) {
        AID.campaignPlayer.hideCampaign(activity)
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityStarted(activity: Activity) {
        startedCount++
        if (AID.isEmptyPage) {
            AID.initEmptyPage(activity)
        }
    }

    override fun onActivityStopped(activity: Activity) {
        // The session end time is refreshed only when the last visible activity stops. Stops that
        // happen while another activity is still started leave it alone.
        if (--startedCount == 0)
            SessionManager.refreshSessionEndTime(activity)
        AID.autoPageStop(activity)
        AID.isEmptyPage = true
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }
}
