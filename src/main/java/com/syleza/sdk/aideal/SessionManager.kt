/*
 * Keeps session bookkeeping in preferences: a timeout (default 7200000 ms, two hours), an absolute
 * end time derived from it, and the current PageState stored by name. Callers extend the session
 * with refreshSessionEndTime and test it with isSessionExpired. resetSessionState puts the state
 * back to DEFAULT, clears the end time, resets AID.campaignPlayer and removes the stored AIDUSID
 * and AIDSID values.
 */
package com.syleza.sdk.aideal

import android.app.Activity
import android.content.Context
import android.util.Log

import com.syleza.sdk.Utility

class SessionManager {

    companion object {
        private fun getSessionEndTime(context: Context): Long {
            return Utility.getLongPreference(
                context,
                "AIDSessionEndTimeKey",
                0L
            )
        }

        private fun getSessionTimeout(context: Context): Long {
            return Utility.getLongPreference(
                context,
                "AIDSessionTimeoutKey",
                7200000L
            )
        }

        fun setSessionTimeout(context: Context, sessionTimeoutInSeconds: Int) {
            // Converts to milliseconds in Long arithmetic, so 1800 s becomes 1800000 ms without
            // Int overflow.
            val sessionTimeout = sessionTimeoutInSeconds * 1000L
            Utility.setLongPreference("AIDSessionTimeoutKey", sessionTimeout, context)
        }

        fun isSessionExpired(context: Context): Boolean {
            //get the end time of the session if it is set or 0
            val endTime = getSessionEndTime(context)
            // An end time of 0 means none is set, and an unset session never counts as expired.
            return endTime != 0L && System.currentTimeMillis() >= endTime
        }

        fun clearSessionEndTime(context: Context) {
            //reset the saved end time of the session
            Utility.setIntPreference("AIDSessionEndTimeKey", 0, context)
        }

        fun resetSessionState(context: Context) {
            //clear previous session data
            Log.d("AID", "resetSessionState to DEFAULT")
            setSessionState(context, PageState.DEFAULT)

            //clear Countdown
            clearSessionEndTime(context)

            // The context must be an Activity here; any other Context throws ClassCastException
            // before the stored ids are removed.
            AID.campaignPlayer.reset(context as Activity)

            //remove the stored AIDUSID and AIDSID values
            Utility.removePreference(context, "AIDUSID")
            Utility.removePreference(context, "AIDSID")
        }

        /**
         * Sets the stored session end time to now plus the session timeout
         */
        fun refreshSessionEndTime(context: Context) {
            // This holds an absolute timestamp in milliseconds, not a duration, and
            // isSessionExpired compares the current time against it.
            val timeout = System.currentTimeMillis() + getSessionTimeout(context)
            Utility.setLongPreference("AIDSessionEndTimeKey", timeout, context)
        }

        fun setSessionState(context: Context, state: PageState) {
            Log.d("AID", "setSessionState: ${state.name}")
            Utility.setStringPreference("AIDCurrentSessionState", state.name, context)
        }

        fun getSessionState(context: Context): PageState {
            val sessionStateString = Utility.getStringPreference(context, "AIDCurrentSessionState",
                PageState.DEFAULT.name)
            // valueOf throws IllegalArgumentException if the stored string is not the name of a
            // PageState constant.
            return PageState.valueOf(sessionStateString)
        }
    }
}
