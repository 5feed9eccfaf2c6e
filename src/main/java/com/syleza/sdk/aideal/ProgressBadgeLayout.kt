/*
 * A floating badge for a campaign. It shows a rounded colored square, an icon downloaded in the
 * background and a bold white text line that starts as "60:00". The user can drag it inside its
 * parent, and a margin is kept from each edge. While a drag is in progress, each new position is
 * passed to AID.campaignPlayer.setOffset. A touch that never moves past the touch slop counts as a
 * tap and calls performClick. setPosition places the badge directly, for example at a stored
 * offset.
 */
package com.syleza.sdk.aideal

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.syleza.sdk.ImageDownloader
import com.syleza.sdk.Utility

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class ProgressBadgeLayout(
    context: Context,
    baseColor: String?,
    notice: String?,
    iconUrl: String
) : RelativeLayout(context) {

    private val backgroundView = View(context)
    public val icon = ImageView(context)
    val text = TextView(context)
    /**
     * Set to notice in init, or to "NOTICE" when notice is null.
     */
    public var presentText = "NOTICE"

    /**
     * Gap in pixels that dragging keeps between the badge and every edge of its parent.
     */
    private val edgeMargin = Utility.dpToPxSystem(10)

    /**
     * Becomes true once the finger has moved past the touch slop in the current gesture. It stays
     * true until ACTION_UP or ACTION_CANCEL.
     */
    private var dragging = false

    /**
     * Screen coordinates of the finger at ACTION_DOWN. Raw coordinates are used because the view
     * moves while it is dragged, which would shift coordinates relative to the view.
     */
    private var touchDownX = 0f; private var touchDownY = 0f
    /**
     * The badge's x and y at ACTION_DOWN. Each move sets the new position from these values plus
     * the finger's total travel.
     */
    private var originX = 0f;    private var originY = 0f

    init {
        presentText = notice ?: ("NOTICE")
        setBackgroundColor(Color.parseColor("#00000000"))

        /* -------- backgroundView -------- */
        val color = try {
            // Any failure to parse baseColor, such as a null or malformed string, is logged and
            // falls back to red.
            Color.parseColor(baseColor)
        } catch (e: Exception) {
            Log.e("CampaignLayout", "updateBadge -> baseColor", e)
            Color.RED
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            val drawable = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                // Eight values, an x and y radius for each of the four corners, so every corner is
                // rounded by 20 pixels.
                cornerRadii =
                    floatArrayOf(20F, 20F, 20F, 20F, 20F, 20F, 20F, 20F)
                setColor(color)
            }
            backgroundView.background = drawable
        } else {
            @Suppress("DEPRECATION")
            backgroundView.setBackgroundColor(color)
        }

        // The 60dp square is aligned to the bottom. The 14dp timer row below is also aligned to
        // the bottom with a 5dp margin, so the text sits inside the lower part of the square.
        val bgParams = LayoutParams(
            Utility.dpToPxSystem(60),
            Utility.dpToPxSystem(60)
        ).apply { addRule(ALIGN_PARENT_BOTTOM) }
        addView(backgroundView, bgParams)

        /* -------- icon -------- */
        val iconParams = LayoutParams(
            Utility.dpToPxSystem(50),
            LayoutParams.WRAP_CONTENT
        ).apply {
            topMargin = Utility.dpToPxSystem(5)
            addRule(CENTER_HORIZONTAL)
        }
        addView(icon, iconParams)
        // Runs on the main thread so that setImageBitmap touches the view on the UI thread.
        // loadIcon moves the download itself onto the IO dispatcher. A null result leaves the icon
        // empty.
        GlobalScope.launch(Dispatchers.Main) { icon.setImageBitmap(loadIcon(iconUrl)) }

        /* -------- timer -------- */
        val timerParams = LayoutParams(
            Utility.dpToPxSystem(60),
            Utility.dpToPxSystem(14)
        ).apply {
            addRule(ALIGN_PARENT_BOTTOM)
            bottomMargin = Utility.dpToPxSystem(5)
        }
        text.text = "60:00"
        text.setTextColor(Color.parseColor("#FFFFFFFF"))
        text.textSize = 12F
        text.typeface = Typeface.DEFAULT_BOLD
        text.gravity = Gravity.CENTER
        addView(text, timerParams)
    }

    /**
     * Suspends while ImageDownloader fetches the bitmap on an IO thread, then resumes the caller
     * with the bitmap or null.
     */
    suspend fun loadIcon(url: String): Bitmap? = withContext(Dispatchers.IO) {
        ImageDownloader.downloadBitmap(context, url)
    }

    @Suppress("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {

        when (event.action) {

            MotionEvent.ACTION_DOWN -> {
                originX = x
                originY = y
                touchDownX = event.rawX
                touchDownY = event.rawY
            }

            MotionEvent.ACTION_MOVE -> {
                val dx = event.rawX - touchDownX
                val dy = event.rawY - touchDownY

                // Example: originX 100, touchDownX 300 and rawX 340 give dx 40, so newX is 140
                // before it is limited.
                var newX = (originX + dx)
                var newY = (originY + dy)

                // left & top limits
                if (newX < edgeMargin) newX = edgeMargin.toFloat()
                if (newY < edgeMargin) newY = edgeMargin.toFloat()

                // right & bottom limits
                val parentView = parent as View
                // The right and bottom limits are applied after the left and top limits. If the
                // parent is too small to fit the badge plus both margins, these limits decide the
                // final position. Example: parent width 1080, badge width 180 and margin 30 allow
                // newX up to 870.
                if (newX > parentView.width - width - edgeMargin)
                    newX = (parentView.width - width - edgeMargin).toFloat()
                if (newY > parentView.height - height - edgeMargin)
                    newY = (parentView.height - height - edgeMargin).toFloat()

                // The view moves on every move event, even within the touch slop. Only the offset
                // report below waits for the slop to be passed.
                x = newX
                y = newY

                // mark as drag only when finger moved beyond touch-slop
                if (Math.hypot(dx.toDouble(), dy.toDouble()) >
                            ViewConfiguration.get(context).scaledTouchSlop
                ) {
                    dragging = true
                }

                // Reports the limited position, so the campaign player's offset matches where the
                // badge is drawn.
                if (dragging) AID.campaignPlayer.setOffset(newX, newY)
            }

            MotionEvent.ACTION_UP -> {
                // A gesture that never passed the slop is treated as a tap. The flag is then reset
                // so the next gesture starts fresh.
                if (!dragging) performClick()   // single-tap
                dragging = false
            }

            MotionEvent.ACTION_CANCEL -> {
                dragging = false
            }
        }

        // Consuming every event makes this view receive the rest of the gesture, including moves
        // and ACTION_UP.
        return true
    }

    /**
     * Sets x and y as given, without the edge limits that dragging applies.
     */
    fun setPosition(position: Pair<Float, Float>) {
        x = position.first
        y = position.second
    }
}
