/*
 * Shows a campaign as an overlay made of a WebView page with a dimmed backdrop and a close button,
 * plus a small badge that shows either a countdown or a present label. updateDisplay(isVisible,
 * isActive) is the one switch: isVisible starts or cancels the badge, isActive loads or hides the
 * HTML overlay, and turning both off reports the close to AID.campaignPlayer. Dismissing the
 * overlay, by a backdrop tap or by an aid-close element in the page, moves the SessionManager
 * state from FIRST_OFFER to OFFER or from FIRST_PRESENT to PRESENT. When a countdown ends, the
 * state becomes DISABLED. Campaign content comes from the "AIDCampaignAttribute" and "AIDCampaign"
 * preferences, and page clicks come back through the sendData JavaScript interface.
 */
package com.syleza.sdk.aideal

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Handler
import android.util.Log
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout
import android.widget.Toast
import com.syleza.sdk.Utility
import com.syleza.sdk.aideal.SessionState.DISABLED
import com.syleza.sdk.aideal.SessionState.FIRST_OFFER
import com.syleza.sdk.aideal.SessionState.FIRST_PRESENT
import com.syleza.sdk.aideal.SessionState.OFFER
import com.syleza.sdk.aideal.SessionState.PRESENT
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * timerEnabled only matters in the OFFER state, because FIRST_OFFER counts down regardless.
 * countdownLang picks the badge text format in formatCountdown.
 */
@SuppressLint("ViewConstructor", "SetJavaScriptEnabled")
class CampaignLayout(context: Context, private val timerEnabled: Boolean, baseColor: String?, notice: String?, iconUrl: String, private val countdownLang: Language) : RelativeLayout(context) {

    private val htmlView = WebView(context)
    private val pipView = ProgressBadgeLayout(context, baseColor, notice, iconUrl)
    private val closeBtn = CloseButton(context)
    /**
     * Holds only the most recent countdown coroutine. Both cancelCountdown and stopTimer cancel
     * it.
     */
    private var timer: Job? = null

    init {
        // A tap on the dimmed backdrop dismisses the overlay but keeps the badge. Clearing
        // isClickable lets later taps pass through until loadOfferHtml sets it again.
        setOnClickListener {
            advanceOfferState()
            updateDisplay(true, false)
            isClickable = false
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // The close button's RIGHT_OF and ALIGN_TOP rules refer to this id.
            htmlView.id = View.generateViewId()
        }
        // The page stays hidden until onPageFinished has run its scripts.
        htmlView.visibility = View.GONE

        closeBtn.visibility = View.GONE

        // Exposes sendData to page scripts as aidMobileSdk. The click handler injected in
        // onPageFinished calls it.
        htmlView.addJavascriptInterface(this, "aidMobileSdk")
        val layoutParams = RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        addView(htmlView, layoutParams)
        htmlView.settings.useWideViewPort = true
        htmlView.settings.loadWithOverviewMode = true
        htmlView.settings.javaScriptEnabled = true
        htmlView.webChromeClient = WebChromeClient()
        htmlView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                // Replaces the viewport so the page fits the device width at a fixed scale and
                // cannot be zoomed.
                view.loadUrl("javascript:var meta = document.createElement('meta'); meta.setAttribute('name', 'viewport'); " +
                        "meta.setAttribute('content', 'width=device-width, initial-scale=0.99, maximum-scale=0.99, user-scalable=no');" +
                        "document.getElementsByTagName('head')[0].appendChild(meta);")

                // Every click in the page has its default action blocked. It reports whether the
                // clicked element carries aid-copycode or aid-close, and sendData acts on those
                // flags.
                view.loadUrl("javascript:document.addEventListener('click'," +
                        "function(e) {e.preventDefault();" +
                        "var target = e.target || e.srcElement;" +
                        "var copyCode = target.hasAttribute('aid-copycode');" +
                        "var close = target.hasAttribute('aid-close');" +
                        "aidMobileSdk.sendData(copyCode, close);" +
                        "},false);")

                // The "{}" default parses to an empty object when the preference is missing, which
                // gives an empty code and skips injection.
                val couponCode = JSONObject(Utility.getStringPreference(context, "AIDCampaignAttribute", "{}")).optString("coupon_code", "")
                if (couponCode.isNotEmpty()) {
                    // The coupon code is quoted as a JS string literal so it cannot break out of the script
                    view.loadUrl("javascript:function injectCouponCode() { var ele = document.querySelector('.zc_code_insert_code');if(ele){ele.innerText=${JSONObject.quote(couponCode)};}}; injectCouponCode();")
                }

                val parameters = htmlView.layoutParams as LayoutParams
                // Sets a fixed width of 280dp first. On KitKat and later, WidthCallback may then
                // overwrite it with the measured modal width, converted from dp.
                parameters.width = Utility.dpToPxSystem(280)

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    val js =
                            "(function() { " +
                                    "return document.querySelector('#zc-plugincontainer .zc_modal').offsetWidth; " +
                                    "})()"
                    view.evaluateJavascript(js, WidthCallback(parameters))
                }
                htmlView.visibility = View.VISIBLE
                closeBtn.visibility = View.VISIBLE
                super.onPageFinished(view, url)
            }
        }
        htmlView.isLongClickable = true
        htmlView.setOnLongClickListener(LongClickConsumer)
        // The close button is a 36dp square.
        val closeSize = Utility.dpToPxSystem(36)
        val closeLayoutParams = RelativeLayout.LayoutParams(closeSize, closeSize)
        closeLayoutParams.addRule(RelativeLayout.RIGHT_OF, htmlView.id)
        closeLayoutParams.addRule(RelativeLayout.ALIGN_TOP, htmlView.id)
        // Negative margins of half its size pull the button left and up by 18dp, so it centers on
        // the page's top-right corner.
        closeLayoutParams.leftMargin = -closeSize / 2
        closeLayoutParams.topMargin = -closeSize / 2
        addView(closeBtn, closeLayoutParams)

        pipView.visibility = View.GONE
        val pipSize = Utility.dpToPxSystem(60)
        // The badge is 60dp square, and applyPosition places it each time the countdown starts.
        addView(pipView, LayoutParams(pipSize, pipSize))
        // A badge tap hides the badge and opens the HTML overlay.
        pipView.setOnClickListener {
            updateDisplay(false, true)
        }
    }

    @JavascriptInterface
    fun sendData(copyCode: Boolean, close: Boolean) {
        // JavaScript interface methods run off the UI thread, so all view and clipboard work is
        // posted to the main looper.
        val handler = Handler(context.mainLooper)
        handler.post {
            if (copyCode) {
                // The coupon code is read again from preferences instead of coming from the page.
                val couponCode = JSONObject(Utility.getStringPreference(context, "AIDCampaignAttribute", "")).optString("coupon_code", "")
                if (couponCode.isNotEmpty()) {
                    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    val clip = ClipData.newPlainText("aidCouponCode", couponCode)
                    clipboard.setPrimaryClip(clip)
                    Toast.makeText(context, "Coupon Copied to Clipboard", Toast.LENGTH_SHORT).show()
                } else {
                    Log.d("CampaignLayout", "No Coupon Code")
                }
            }
            if (close) {
                // This path does the same as a backdrop tap.
                advanceOfferState()
                updateDisplay(true, false)
            }
        }
    }

    private fun applyPosition() {
        pipView.setPosition(AID.campaignPlayer.getOffset())
    }

    private fun advanceOfferState() {
        // Only the first-time states move forward, so repeat calls do nothing. Leaving FIRST_OFFER
        // also starts the stored offer countdown through CampaignUtils.
        if (SessionManager.getSessionState(context) == FIRST_OFFER) {
            SessionManager.setSessionState(context, OFFER)
            CampaignUtils.startOfferCountDown(context)
        }
        if (SessionManager.getSessionState(context) == FIRST_PRESENT) {
            SessionManager.setSessionState(context, PRESENT)
        }
    }

    private fun cancelCountdown() {
        timer?.cancel()
        pipView.visibility = View.GONE
    }

    /**
     * For users in the control group, nothing is shown and the campaign is reported closed right
     * away.
     */
    private fun startCountdown() {
        val isControl: Boolean = JSONObject(Utility.getStringPreference(context, "AIDCampaignAttribute", "")).get("is_control") as Boolean
        if (isControl) {
            updateDisplay(false, false)
            return
        }
        // Places the badge from the player's offset before showing it.
        applyPosition()
        pipView.visibility = View.VISIBLE
        val state = SessionManager.getSessionState(context)

        // FIRST_OFFER always counts down, but OFFER only does when timerEnabled is set.
        if (state == FIRST_OFFER || (state == OFFER && timerEnabled)) {
            // Runs on the main dispatcher and refreshes the badge about once a second. If the end
            // time has already passed, the loop is skipped. It exits early when the state leaves
            // the offer states. Either way it ends by setting DISABLED and closing everything.
            timer = GlobalScope.launch(Dispatchers.Main) {
                val endTime = CampaignUtils.getOfferEndTime(context)
                var diff = endTime - System.currentTimeMillis()
                while (diff > 0) {
                    val currentState = SessionManager.getSessionState(context)
                    if (currentState != OFFER && currentState != FIRST_OFFER)
                        break
                    val text = formatCountdown(diff)
                    pipView.text.text = text
                    delay(1000)
                    diff = endTime - System.currentTimeMillis()
                }
                SessionManager.setSessionState(context, DISABLED)
                updateDisplay(false, false)
            }
        } else if (state == PRESENT || state == FIRST_PRESENT) {
            // Present states show static text and start no timer.
            pipView.text.text = pipView.presentText
        } else {
            // Any other state, such as DISABLED, closes the campaign.
            updateDisplay(false, false)
        }
    }

    private fun loadOfferHtml() {
        val campaignAttribute = JSONObject(Utility.getStringPreference(context, "AIDCampaignAttribute", "{}"))
        // Control users get no page. updateDisplay(false, false) hides the badge and overlay and
        // reports the close.
        val isControl: Boolean = campaignAttribute.get("is_control") as Boolean
        if (isControl) {
            updateDisplay(false, false)
            return
        }
        val html = buildHtml(campaignAttribute)
        // Dims the backdrop to black at alpha 128 of 255 and makes it clickable, so a tap
        // dismisses the overlay.
        htmlView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "")
        setBackgroundColor(Color.BLACK)
        background.alpha = 128
        isClickable = true
    }

    /**
     * element_id is used as a string key into the stored campaign JSON. That entry supplies the
     * CSS and an "offer" or "present" view picked by the session state. Without a stored campaign
     * the result is "", and other states give an empty container.
     */
    private fun buildHtml(attributes: JSONObject): String {
        val elementId = attributes.get("element_id") as Int
        val campaignData = Utility.getStringPreference(context, "AIDCampaign", null) ?: return ""
        val json = JSONObject(campaignData)
        val elementData = json.get(elementId.toString()) as JSONObject
        val builder = StringBuilder()
        builder.append("<!DOCTYPE html><html><head><title>HTML Tutorial</title>")
        builder.append("<style>${elementData.get("css")}</style>")
        builder.append("</head>")
        builder.append("<body>")
        builder.append("<div id='zc-plugincontainer'>")
        val html =
                when (SessionManager.getSessionState(context)) {
                    OFFER, FIRST_OFFER -> {
                        val views = elementData.get("views") as JSONObject
                        views.get("offer") as String
                    }
                    FIRST_PRESENT, PRESENT -> {
                        val views = elementData.get("views") as JSONObject
                        views.get("present") as String
                    }
                    else -> {
                        ""
                    }
                }
        builder.append(html).append("</div></body></html>")
        return builder.toString()
    }

    private fun hideOffer() {
        htmlView.visibility = View.GONE
        closeBtn.visibility = View.GONE
        setBackgroundColor(Color.TRANSPARENT)
        isClickable = false
    }

    /**
     * (true, false) shows only the badge, (false, true) shows only the page, and (true, true)
     * shows both. (false, false) hides everything and notifies the player.
     */
    fun updateDisplay(isVisible: Boolean, isActive: Boolean) {
        if (isVisible)
            startCountdown()
        else
            cancelCountdown()
        if (isActive)
            loadOfferHtml()
        else
            hideOffer()
        if (!isVisible && !isActive) {
            AID.campaignPlayer.onCampaignClosed()
        }
    }

    fun stopTimer() {
        // Only cancels the coroutine. The badge text, its visibility and the session state stay as
        // they are.
        timer?.cancel()
    }

    // Formats the remaining time for the badge according to the countdown language
    private fun formatCountdown(millis: Long): String {
        // For example, 3,725,000 ms gives totalSeconds 3725, seconds 5, totalMinutes 62, minutes 2
        // and hours 1.
        val totalSeconds = millis / 1000
        val seconds = totalSeconds % 60
        val totalMinutes = totalSeconds / 60
        val minutes = totalMinutes % 60
        val hours = totalMinutes / 60 % 60
        val hoursText = hours.toString().padStart(2, '0')
        val minutesText = minutes.toString().padStart(2, '0')
        val secondsText = seconds.toString().padStart(2, '0')
        // Folds hours into minutes for the minute-only formats. With the example above, this gives
        // 62.
        val allMinutes = minutes + 60 * hours
        val allMinutesText = allMinutes.toString().padStart(2, '0')
        // The example gives "01:02:05" in UNIVERSAL and "62min" in ENGLISH. For 45,000 ms it gives
        // "00:45" and "45sec".
        return when (countdownLang) {
            Language.UNIVERSAL -> if (hours > 0L) "$hoursText:$minutesText:$secondsText" else "$minutesText:$secondsText"
            Language.JAPANESE -> if (allMinutes > 0L) "\u6b98$allMinutesText\u5206" else "\u6b98$secondsText\u79d2"
            Language.ENGLISH -> if (allMinutes > 0L) "${allMinutesText}min" else "${secondsText}sec"
            else -> ""
        }
    }
}
