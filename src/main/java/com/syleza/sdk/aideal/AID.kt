/*
 * Runs the SDK's per-screen campaign session from a companion object. initSDK stores the key,
 * fetches config and registers lifecycle tracking. Each initPage call does several things in
 * order: it decides whether to reuse or clear session ids, records the page type, login flag and
 * activity hash, and advances the PageState machine to show or dismiss the campaign. It then
 * reconnects the socket and re-arms a three-minute idle timer. Campaign results from the socket
 * are posted to the main thread and handled by onCampaignReceived, which stores the attributes and
 * moves DEFAULT into WAIT or FIRST_OFFER. State is shared through SessionManager preferences and
 * the companion fields.
 */
package com.syleza.sdk.aideal

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import com.syleza.sdk.Utility
import java.lang.ref.WeakReference
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class AID {
    companion object {
        /**
         * Offer length in milliseconds, where 0 means unset; setOfferCountDownTime(90) gives
         * 90000, and otherwise setCountDownTimeLimit fills it from the cached config.
         */
        var offerCountDownTime: Long = 0
        val campaignPlayer = CampaignPlayer()
        /**
         * Rewritten on every initPage and true only for AIDPageType.EMPTY.
         */
        var isEmptyPage = true
        /**
         * At most one idle job is kept, because startIdleCountDownTimer cancels the previous one
         * before launching a new one.
         */
        var idleCountDownJob: Job? = null
        /**
         * Created lazily on the first campaign result and then reused for every post to the main
         * looper.
         */
        var mainHandler: Handler? = null

        @JvmStatic
        fun initSDK(application: Application, apiKey: String) {
            // The key is stored before the config fetch so it is already in preferences when later
            // code reads it.
            Utility.setStringPreference("AIDApiKey", apiKey, application)
            AidealSocketClient.fetchConfigAndCampaign(application, apiKey)
            application.registerActivityLifecycleCallbacks(LifecycleTracker())
        }

        @JvmStatic
        fun initPage(
            activity: Activity,
            pageType: AIDPageType,
            scrollable: View?,
            isLogin: Boolean,
            itemPrice: Float?,
            cartPrice: Float?
        ) {
            isEmptyPage = pageType == AIDPageType.EMPTY

            // The old connection is dropped first, because beginOrExtendSession opens a new one
            // for this page.
            AidealSocketClient.disconnect()

            // When no UUID is stored, both session ids stay null and are sent that way.
            val userUUID = Utility.getStringPreference(activity, "AIDUUID", null)
            var userSessionID: String? = null
            var sessionID: String? = null

            // Session start and end timestamp validate
            if (SessionManager.isSessionExpired(activity)) {
                // An expired session is reset and no usid or sid is reused.
                SessionManager.resetSessionState(activity)
            } else {
                // For a live session the end time is cleared, and ids may be reused below.
                SessionManager.clearSessionEndTime(activity)
                if (userUUID != null) {
                    userSessionID = Utility.getStringPreference(activity, "AIDUSID", null)
                    // Session id same if same page recharge
                    sessionID = if (userSessionID != null && activity.hashCode() == CampaignUtils.getCurrentPage(activity) && pageType == CampaignUtils.getCurrentPageType(activity)) {
                        Utility.getStringPreference(activity, "AIDSID", null)
                    } else {
                        null
                    }
                }
            }

            // These values must be written before updateSessionStateAndControlUI, which reads the
            // page type back from CampaignUtils.
            CampaignUtils.setUserLoggedIn(activity, isLogin)
            //Set Current Company Page Type
            CampaignUtils.setCurrentPageType(activity, pageType)
            // Current Company Page Hash
            CampaignUtils.setCurrentPage(activity, activity.hashCode())

            // This runs before startIdleCountDownTimer, so a PAUSED state reset to DEFAULT here
            // gets a fresh idle timer.
            updateSessionStateAndControlUI(activity)

            // Connect Socket
            beginOrExtendSession(WeakReference(activity), userUUID, userSessionID, sessionID, pageType, isLogin, itemPrice, cartPrice)

            // Intercept window events
            if (pageType != AIDPageType.EMPTY) {
                val window = activity.window
                // The window callback is only wrapped on non-empty pages, so an empty page leaves
                // the current callback in place.
                window.callback = WindowCallbackWrapper(activity, scrollable)
            }

            startIdleCountDownTimer(activity);
        }

        @JvmStatic
        fun resetSessionState(context: Context) {
            SessionManager.resetSessionState(context)
        }

        @JvmStatic
        @Throws(JSONException::class)
        fun sendConversionInfo(info: AIDConversionInfo) {
            // If items is null or empty, an empty "items" array is sent.
            var productsDataArray = JSONArray()
            if (!(info.items.isNullOrEmpty())) {
                info.items.forEach {
                    val item = JSONObject()
                        .put("id", it.getId())
                        .put("name", it.getName())
                        .put("url", it.getUrl())
                        .put("price", it.getPrice())
                        .put("count", it.getCount())

                    productsDataArray.put(item)
                }
            }

            // Null or empty coupon lists are sent as an empty "coupon_code" array.
            var couponDataArray = JSONArray()
            if (!(info.couponCodes.isNullOrEmpty())) {
                info.couponCodes.forEach {
                    couponDataArray.put(it);
                }
            }

            // With Android's org.json, a null value passed to put drops that key, so a null name,
            // count or price is left out of the payload.
            val jsonData = JSONObject()
                .put("id", info.conversionId)
                .put("name", info.conversionName)
                .put("coupon_code", couponDataArray)
                .put("item_count", info.totalItems)
                .put("price", info.totalPrice)
                .put("items", productsDataArray)
            AidealSocketClient.sendConversion(jsonData)
        }

        @JvmStatic
        fun setSessionExtendTime(context: Context, second: Int) {
            SessionManager.setSessionTimeout(context, second)
        }

        @JvmStatic
        fun setOfferCountDownTime(second: Int) {
            // The value is given in seconds and stored in milliseconds; 0 leaves it unset, so the
            // config limit applies.
            offerCountDownTime = (second * 1000L)
        }

        /**
         * userSessionID is sent as "usid" and sessionID as "sid".
         */
        private fun beginOrExtendSession(activityReference: WeakReference<Activity>, userUUID: String?, userSessionID: String?, sessionID: String?, pageType: AIDPageType, isLogin: Boolean, itemPrice: Float?, cartPrice: Float?) {

            val sessionParams = JSONObject()
            val pageTypes = JSONArray()
            // EMPTY and UNINTERESTED pages send an empty page_types list.
            if (pageType !== AIDPageType.EMPTY && pageType !== AIDPageType.UNINTERESTED) {
                pageTypes.put(pageType.value)
            }
            // Null ids are left out of sessionParams, because put with null removes the key.
            sessionParams.put("uuid", userUUID)
                .put("usid", userSessionID)
                .put("sid", sessionID)
                .put("device", "app")
                .put("page_types", pageTypes)
                .put("is_login", isLogin)
                .put("item_price", itemPrice)
                .put("cart_price", cartPrice)

            // If the activity has already been collected, no connection is made.
            activityReference.get()?.let {
                AidealSocketClient.connect(it.applicationContext, sessionParams,
                    object : CampaignCallback {
                        override fun onResult(attributes: JSONObject) {
                            if (mainHandler == null) {
                                mainHandler = Handler(Looper.getMainLooper())
                            }
                            // The result is posted to the main looper, so the campaign UI work in
                            // onCampaignReceived runs on the main thread whatever thread delivers
                            // it.
                            mainHandler!!.post {
                                onCampaignReceived(
                                    activityReference,
                                    attributes
                                )
                            }
                        }
                    })
            }
        }

        /**
         * Reads the "limit" (in minutes, default 120) for the campaign's element_id from the
         * cached AIDConfig. It applies that limit only when no time has been set; for example,
         * limit 30 gives 1800000 ms. A missing config returns with the time unchanged. Any
         * exception, such as a missing element_id or variables object, sets 7200000 ms (two
         * hours), even over a value that was already set.
         */
        private fun setCountDownTimeLimit(activity: Activity, attributes: JSONObject) {
            try {
                val elementId = attributes.getInt("element_id")
                val config = Utility.getStringPreference(activity, "AIDConfig", null)
                if (config == null || config.isEmpty()) {
                    Log.d("AID", "No Campaigns Config Cache")
                    return
                }

                val variables =
                    JSONObject(config).optJSONObject("campaignObjectsByElementId")
                        .optJSONObject(elementId.toString())
                        .optJSONObject("variables")
                val limit = variables.optLong("limit", 120)

                // Offer countdown time
                if (offerCountDownTime == 0L) {
                    offerCountDownTime = limit * 60 * 1000
                }
            } catch (e: Exception) {
                offerCountDownTime = 2 * 60 * 60 * 1000L
            }
        }

        /**
         * The timer is armed only in DEFAULT. After 180000 ms it moves the session to PAUSED if it
         * is still DEFAULT, and it holds only the application context, not the activity.
         */
        private fun startIdleCountDownTimer(activity: Activity) {
            idleCountDownJob?.cancel()

            if (SessionManager.getSessionState(activity) == PageState.DEFAULT) {
                val appContext = activity.applicationContext
                idleCountDownJob = GlobalScope.launch {
                    delay(3 * 60 * 1000L)

                    if (SessionManager.getSessionState(appContext) == PageState.DEFAULT) {
                        SessionManager.setSessionState(appContext, PageState.PAUSED)
                    }
                }
            }
        }

        /**
         * Advances the stored PageState for the page being opened. A typical trace runs as
         * follows. A campaign arrives on a cart page in DEFAULT and becomes WAIT. The next
         * non-cart page moves it to FIRST_OFFER, sends the saved campaign and shows the secondary
         * view. The page after that moves it to OFFER, starts the countdown and shows the full
         * campaign.
         */
        private fun updateSessionStateAndControlUI(activity: Activity) {
            val pageType = CampaignUtils.getCurrentPageType(activity)

            when (pageType) {
                AIDPageType.CART -> {
                    when (SessionManager.getSessionState(activity)) {
                        PageState.DEFAULT -> {
                            campaignPlayer.dismissCampaign(activity)
                        }

                        PageState.PAUSED -> {
                            // PAUSED goes back to DEFAULT so that a new campaign can be accepted
                            // on this page.
                            SessionManager.setSessionState(activity, PageState.DEFAULT)
                            campaignPlayer.dismissCampaign(activity)
                        }

                        // WAIT is kept on cart pages, so the held campaign waits for a non-cart
                        // page.
                        PageState.WAIT -> {

                        }

                        PageState.FIRST_OFFER -> {
                            // An offer that reaches the cart skips OFFER and its countdown, going
                            // to FIRST_PRESENT with the secondary view; the next page moves it to
                            // PRESENT.
                            SessionManager.setSessionState(activity, PageState.FIRST_PRESENT)
                            campaignPlayer.showCampaignSecondary(activity)
                        }

                        PageState.OFFER -> {
                            SessionManager.setSessionState(activity, PageState.FIRST_PRESENT)
                            campaignPlayer.showCampaignSecondary(activity)
                        }

                        PageState.FIRST_PRESENT -> {
                            SessionManager.setSessionState(activity, PageState.PRESENT)
                            campaignPlayer.showCampaign(activity)
                        }

                        PageState.PRESENT -> {
                            campaignPlayer.showCampaign(activity)
                        }

                        PageState.DISABLED -> {
                            campaignPlayer.dismissCampaign(activity)
                        }
                    }
                }

                AIDPageType.CART_FORM -> {
                    when (SessionManager.getSessionState(activity)) {
                        PageState.DEFAULT -> {
                            // Every pre-offer state on the cart form is disabled, so no campaign
                            // can start after this point.
                            SessionManager.setSessionState(activity, PageState.DISABLED)
                            campaignPlayer.dismissCampaign(activity)
                        }

                        PageState.PAUSED -> {
                            SessionManager.setSessionState(activity, PageState.DISABLED)
                            campaignPlayer.dismissCampaign(activity)
                        }

                        PageState.WAIT -> {
                            SessionManager.setSessionState(activity, PageState.DISABLED)
                            campaignPlayer.dismissCampaign(activity)
                        }

                        PageState.FIRST_OFFER -> {
                            SessionManager.setSessionState(activity, PageState.FIRST_PRESENT)
                            campaignPlayer.showCampaignSecondary(activity)
                        }

                        PageState.OFFER -> {
                            SessionManager.setSessionState(activity, PageState.FIRST_PRESENT)
                            campaignPlayer.showCampaignSecondary(activity)
                        }

                        PageState.FIRST_PRESENT -> {
                            SessionManager.setSessionState(activity, PageState.PRESENT)
                            campaignPlayer.showCampaign(activity)
                        }

                        PageState.PRESENT -> {
                            campaignPlayer.showCampaign(activity)
                        }

                        PageState.DISABLED -> {
                            SessionManager.setSessionState(activity, PageState.DISABLED)
                            campaignPlayer.dismissCampaign(activity)
                        }
                    }
                }

                AIDPageType.CONVERSION -> {
                    // A conversion page always disables the session, whatever the prior state.
                    SessionManager.setSessionState(activity, PageState.DISABLED)
                    campaignPlayer.dismissCampaign(activity)
                }

                else -> {
                    when (SessionManager.getSessionState(activity)) {
                        PageState.DEFAULT -> {
                            campaignPlayer.dismissCampaign(activity)
                        }

                        PageState.PAUSED -> {
                            SessionManager.setSessionState(activity, PageState.DEFAULT)
                            campaignPlayer.dismissCampaign(activity)
                        }

                        PageState.WAIT -> {
                            // The campaign held in WAIT since the cart page is released here, on
                            // the first non-cart page.
                            SessionManager.setSessionState(activity, PageState.FIRST_OFFER)

                            AidealSocketClient.sendSavedCampaign(activity.applicationContext)
                            campaignPlayer.showCampaignSecondary(activity)
                        }

                        PageState.FIRST_OFFER -> {
                            SessionManager.setSessionState(activity, PageState.OFFER)

                            // Start offer timer
                            CampaignUtils.startOfferCountDown(activity)

                            campaignPlayer.showCampaign(activity)
                        }

                        PageState.OFFER -> {
                            campaignPlayer.showCampaign(activity)
                        }

                        PageState.FIRST_PRESENT -> {
                            SessionManager.setSessionState(activity, PageState.PRESENT)
                            campaignPlayer.showCampaign(activity)
                        }

                        PageState.PRESENT -> {
                            campaignPlayer.showCampaign(activity)
                        }

                        PageState.DISABLED -> {
                            campaignPlayer.dismissCampaign(activity)
                        }
                    }
                }
            }
        }

        /**
         * The idle timer is left running in DEFAULT, so an idle session can still become PAUSED.
         * The campaign is hidden rather than dismissed.
         */
        fun autoPageStop(activity: Activity) {
            if (SessionManager.getSessionState(activity) != PageState.DEFAULT) {
                idleCountDownJob?.cancel()
            }

            campaignPlayer.hideCampaign(activity)
        }

        fun initEmptyPage(activity: Activity) {
            // The stored login flag is reused, since an empty page has no login state of its own.
            val isUserLoggedIn = CampaignUtils.isUserLoggedIn(activity)
            initPage(activity, AIDPageType.EMPTY, null, isUserLoggedIn, null, null)
        }

        fun onCampaignReceived(
            activityReference: WeakReference<Activity>,
            attributes: JSONObject
        ) {
            // A result for an activity that is already gone is dropped without any state change.
            activityReference.get()?.let { activity ->

                attributes.put("is_control", CampaignUtils.isCampaignControl(activity.applicationContext, attributes))

                when (CampaignUtils.getCurrentPageType(activity)) {
                    AIDPageType.CART -> {
                        // Only DEFAULT accepts a campaign; any other state ignores it, so at most
                        // one campaign is taken per DEFAULT cycle.
                        when (SessionManager.getSessionState(activity)) {
                            PageState.DEFAULT -> {
                                Utility.setStringPreference(
                                    "AIDCampaignAttribute",
                                    attributes.toString(),
                                    activity
                                )

                                // Count down
                                setCountDownTimeLimit(activity, attributes)

                                // On a cart page the campaign is stored but not shown; WAIT defers
                                // it to the next non-cart page in updateSessionStateAndControlUI.
                                SessionManager.setSessionState(activity, PageState.WAIT)
                            }

                            else -> {
                            }
                        }
                    }

                    // Campaigns arriving on a cart form or conversion page are ignored.
                    AIDPageType.CART_FORM, AIDPageType.CONVERSION -> {

                    }

                    else -> {
                        when (SessionManager.getSessionState(activity)) {
                            PageState.DEFAULT -> {
                                // The state is set first, so a later initPage on another page
                                // finds FIRST_OFFER and moves it to OFFER.
                                SessionManager.setSessionState(activity, PageState.FIRST_OFFER)

                                Utility.setStringPreference(
                                    "AIDCampaignAttribute",
                                    attributes.toString(),
                                    activity
                                )

                                // Count down
                                setCountDownTimeLimit(activity, attributes)

                                // This runs after setCountDownTimeLimit, so the countdown uses the
                                // limit resolved just above.
                                CampaignUtils.startOfferCountDown(activity)

                                AidealSocketClient.sendSavedCampaign(activity.applicationContext)

                                campaignPlayer.showCampaignSecondary(activity)
                            }

                            else -> {
                            }
                        }
                    }
                }
            }
        }
    }
}
