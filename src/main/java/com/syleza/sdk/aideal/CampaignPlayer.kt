/*
 * Keeps one campaign overlay view per activity, built from two stored preference strings the first
 * time a show method runs for that activity. Views are held by weak references keyed by the
 * activity's hash code, so a collected view is rebuilt on the next show. Both show methods build
 * the view before changing its display, while hide and dismiss act only on a view that already
 * exists. A separate badge offset starts from screen-based defaults and returns to them on close
 * or reset.
 */
package com.syleza.sdk.aideal

import android.app.Activity
import android.content.res.Resources
import android.util.DisplayMetrics
import android.util.Log
import android.view.ViewGroup
import com.syleza.sdk.Utility
import org.json.JSONObject
import java.lang.ref.WeakReference
import java.util.HashMap

class CampaignPlayer {
    /**
     * Entries are only ever added or replaced, never removed, so the map keeps one entry per
     * distinct activity hash code.
     */
    private val campaignLayouts: HashMap<Int, WeakReference<CampaignLayout>> = HashMap()
    private var offsetX: Float = 0f
    private var offsetY: Float = 0f

    init {
        val (dx, dy) = computeDefaultOffset()
        offsetX = dx
        offsetY = dy
    }

    private fun createCampaignLayoutIfNeeded(activity: Activity) {
        try {
            var layoutRef = campaignLayouts[activity.hashCode()]
            // The view is rebuilt when the activity has no entry or when its view has been garbage
            // collected.
            if (layoutRef == null || layoutRef.get() == null) {

                // The attribute JSON must contain element_id, because getInt throws if it is
                // missing and the catch below then ends the call.
                val campaignData: String = Utility.getStringPreference(activity, "AIDCampaignAttribute", "")
                if (campaignData.isEmpty()) {
                    Log.d("CampaignPlayer", "No Campaigns Attributes")
                    return
                }
                val campaignJson = JSONObject(campaignData)


                val elementId = campaignJson.getInt("element_id")

                val campaignConfigCache = Utility.getStringPreference(activity, "AIDConfig", null)
                if (campaignConfigCache.isNullOrEmpty()) {
                    Log.d("CampaignPlayer", "No Campaigns Config Cache")
                    return
                }
                val campaignConfig = JSONObject(campaignConfigCache)
                // The element's configuration is looked up under its id written as a string key.
                val campaignObject = campaignConfig.optJSONObject("campaignObjectsByElementId")
                    .optJSONObject(elementId.toString())

                val campaignVariables = campaignObject.optJSONObject("variables")

                // Each optional variable falls back to the default given here when the
                // configuration does not contain it.
                val timerEnabled = campaignVariables.optBoolean("enables_timer", true)
                val baseColor = campaignVariables.optString("base_color", "#ff4646")
                val notice = campaignVariables.optString("notice", "NOTICE")

                val url: String = campaignVariables.optString(
                    "badge_icon_url",
                    "https://cdn.example/assets/campaigns/coupon/icons/bell.png"
                )
                val countdownLang: String = campaignVariables.optString("countdown_lang", "universal")
                val language = Language.fromLanguageCode(countdownLang)
                val campaignLayout =
                    CampaignLayout(activity, timerEnabled, baseColor, notice, url, language)
                layoutRef = WeakReference(campaignLayout)
                campaignLayouts[activity.hashCode()] = layoutRef
                // The view is stored even if no content root is found, in which case it is cached
                // but never attached.
                activity.window.decorView.findViewById<ViewGroup>(android.R.id.content)
                    ?.addView(layoutRef.get())
            }
        }catch (e: Exception) {
            // A failure before the map is updated stores nothing, so the next show call tries the
            // whole build again.
            Log.e("CampaignPlayer", "createCampaignLayoutIfNeeded", e)
        }
    }

    fun hideCampaign(activity: Activity) {
        val layoutRef: WeakReference<CampaignLayout>? = campaignLayouts[activity.hashCode()]
        // Hiding only stops the timer and leaves the view's visibility unchanged.
        layoutRef?.get()?.stopTimer()
    }
    fun dismissCampaign(activity: Activity) {
        val layoutRef: WeakReference<CampaignLayout>? = campaignLayouts[activity.hashCode()]
        layoutRef?.get()?.updateDisplay(false, false)
    }
    fun showCampaign(activity: Activity) {
        createCampaignLayoutIfNeeded(activity)
        val layoutRef: WeakReference<CampaignLayout>? = campaignLayouts[activity.hashCode()]
        layoutRef?.get()?.updateDisplay(true, false)
    }
    fun showCampaignSecondary(activity: Activity) {
        createCampaignLayoutIfNeeded(activity)
        val layoutRef: WeakReference<CampaignLayout>? = campaignLayouts[activity.hashCode()]
        layoutRef?.get()?.updateDisplay(false, true)
    }
    /**
     * The new values stay in place until resetOffset runs, either directly or through
     * onCampaignClosed or reset.
     */
    fun setOffset(x: Float, y: Float) {
        this.offsetX = x
        this.offsetY = y
    }
    fun resetOffset() {
        val (dx, dy) = computeDefaultOffset()
        offsetX = dx
        offsetY = dy
    }
    private fun computeDefaultOffset(): Pair<Float, Float> {
        val displayMetrics: DisplayMetrics = Resources.getSystem().displayMetrics
        val bottomOffsetPx: Int = Utility.dpToPxSystem(180)
        // x: a 10dp margin; y: 180dp above the bottom of the screen
        val offsetX: Float = Utility.dpToPxSystem(10).toFloat()
        // For example, with a screen height of 2400 px and dpToPxSystem(180) returning 540, y is
        // 1860.
        val offsetY: Float = (displayMetrics.heightPixels - bottomOffsetPx).toFloat()
        return Pair(offsetX, offsetY)
    }
    /**
     * The Pair holds the current values, so later changes to the offset do not alter a Pair
     * already returned.
     */
    fun getOffset(): Pair<Float, Float> {
        return Pair(offsetX, offsetY)
    }
    /**
     * A closed campaign gives up its badge position, so the next one starts at the default.
     */
    fun onCampaignClosed() {
        resetOffset()
    }
    /**
     * The layout stays cached after this call, so a later show reuses it rather than rebuilding
     * it.
     */
    fun reset(activity: Activity) {
        dismissCampaign(activity)
        resetOffset()
    }

}
