/*
 * Decides whether this install falls into a campaign's control group, and stores small pieces of
 * SDK state in preferences through Utility. isCampaignControl finds the campaign for a widget's
 * element id inside the stored AIDConfig JSON. It then calls isInControlGroup, which uses an
 * xorshift sequence seeded by the campaign id to pick controlPercent distinct numbers from 0..99.
 * The result is whether the install's stored number from getAppRdNum is among them. The chosen set
 * depends only on the campaign id, so it is the same on every device, and each install's own fixed
 * number decides its membership.
 */
package com.syleza.sdk.aideal

import android.content.Context
import android.util.Log

import java.util.LinkedList

import kotlin.random.Random

import org.json.JSONException
import org.json.JSONObject

import com.syleza.sdk.Utility

object CampaignUtils {
fun isCampaignControl(context: Context, attributes: JSONObject): Boolean {
    try {
        val widgetId = attributes.getInt("element_id")

        val config =
            Utility.getStringPreference(context, "AIDConfig", null)
        // With no stored config there is nothing to look up, so the install is never treated as
        // control.
        if (config.isNullOrEmpty()) {
            return false
        }
        val configObject = JSONObject(config)
        val campaignObjectsByElementIds = configObject.getJSONObject(
            "campaignObjectsByElementId"
        )
        val campaignObject: JSONObject = campaignObjectsByElementIds
            .getJSONObject(widgetId.toString())
        val campaignId = campaignObject.getInt("campaign_id")
        // The value must be a JSON integer. Any other number type yields false.
        val rawControlPercent = campaignObject.get("campaign_control_percent")

        if (rawControlPercent == null) {
            return false
        } else if (rawControlPercent == JSONObject.NULL) {
            return false
        } else {
            val controlPercent =
                rawControlPercent as? Int ?: return false

            val appRdNum = getAppRdNum(context)

            return isInControlGroup(campaignId, controlPercent, appRdNum)
        }
    } catch (e: JSONException) {
        Log.e("AID", "calcIsCampaignControl", e)
    }
    return false
}

/**
 * Returns -1 when no page has been stored yet.
 */
fun getCurrentPage(context: Context): Int {
    return Utility.getIntPreference(context, "AIDCurrentPage", -1)
}

fun setCurrentPage(context: Context, currentPage: Int) {
    Utility.setIntPreference("AIDCurrentPage", currentPage, context)
}

/**
 * Falls back to the value of AIDPageType.EMPTY when nothing is stored, then maps the string back
 * through fromValue.
 */
fun getCurrentPageType(context: Context): AIDPageType {
    val pageTypeValue = Utility.getStringPreference(
        context,
        "AIDCurrentPageType",
        AIDPageType.EMPTY.value
    )
    return AIDPageType.fromValue(pageTypeValue)
}

fun setCurrentPageType(context: Context, pageType: AIDPageType) {
    Utility.setStringPreference("AIDCurrentPageType", pageType.value, context)
}

/**
 * @return the stored end time of the offer countdown, or 0 if none is stored
 */
fun getOfferEndTime(context: Context): Long {
    return Utility.getLongPreference(context, "AIDOfferEndTime", 0L)
}

/**
 * Stores an absolute end timestamp in milliseconds (now plus AID.offerCountDownTime), which
 * getOfferEndTime reads back.
 */
fun startOfferCountDown(context: Context) {
    Utility.setLongPreference(
        "AIDOfferEndTime",
        System.currentTimeMillis() + AID.offerCountDownTime,
        context
    )
}

fun isUserLoggedIn(context: Context): Boolean {
    return Utility.getBooleanPreference(
        context, "AIDUserLoginStatus",
        false
    )
}

fun setUserLoggedIn(context: Context, loggedIn: Boolean) {
    Utility.setBooleanPreference("AIDUserLoginStatus", loggedIn, context)
}

/**
 * return true if in Control group else return false
 */
fun isInControlGroup(campaignId: Int, controlPercent: Int, appRdNum: Int): Boolean {
    // Masking to unsigned 32 bits keeps the modulo below non-negative: a draw of -5 becomes
    // 4294967291, and 4294967291 % 100 = 91.
    var currentRdN = nextRandom(campaignId).toLong() and 0xffffffffL
    val control: LinkedList<Int> = LinkedList()
    val percentages = LinkedList<Int>()
    // push adds at the head, so the list holds 99 down to 0 and index i holds 99 - i.
    for (i in 0..99) {
        percentages.push(i)
    }

    // A controlPercent of 0 leaves the control list empty, so the result is false.
    for (i in 0 until controlPercent) {
        // Example: with all 100 entries left and currentRdN = 250, index 50 picks 49. Removing it
        // afterwards means no number is picked twice.
        val randomIndex = (currentRdN % percentages.size.toLong()).toInt()
        control.push(
            percentages[randomIndex]
        )
        percentages.removeAt(randomIndex)
        currentRdN = nextRandom(currentRdN.toInt()).toLong() and 0xffffffffL
    }

    return control.contains(appRdNum)
}

/**
 * A 32-bit xorshift step with shifts 13, 17 and 5, where shr keeps the sign bit. For example, 1
 * becomes 8193, then stays 8193, then becomes 270369. A seed of 0 stays 0 forever, so every pick
 * takes the head of the list.
 */
fun nextRandom(oldRandom: Int): Int {
    var r = oldRandom
    r = r xor (r shl 13)
    r = r xor (r shr 17)
    r = r xor (r shl 5)
    return r
}

private fun getAppRdNum(context: Context): Int {
    // -1 marks "not drawn yet". The number is drawn once from 0..99, the same range as the control
    // numbers, and stored so it stays fixed for this install.
    var rd = Utility.getIntPreference(context, "AIDAppRdNum", -1)
    if (rd == -1) {
        rd = (0..99).random(
            Random
        )
        Utility.setIntPreference("AIDAppRdNum", rd, context)
    }
    return rd
}
}
