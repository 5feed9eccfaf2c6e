/*
 * Receives callbacks from a GestureDetector and a ScaleGestureDetector and writes a debug log
 * entry for single taps, double taps, four-direction flings and large pinches, each with the
 * scroll position of the view given to setView. The two detectors share suppressedFlingCount: a
 * scale gesture raises it so that the fling which follows a pinch is not also logged as a swipe.
 * getScrollOffsets reads the position in a different way for each scrollable view type and falls
 * back to (0, 0).
 */
package com.syleza.sdk.aideal

import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.widget.AbsListView
import android.widget.HorizontalScrollView
import android.widget.ListView
import android.widget.ScrollView

import androidx.recyclerview.widget.RecyclerView

import kotlin.Pair
import kotlin.math.abs

//logs taps, swipes and pinches together with the scroll offset of the tracked view.
class GestureListener : GestureDetector.SimpleOnGestureListener(), ScaleGestureDetector.OnScaleGestureListener {

    /**
     * Stays null until setView is called, and while it is null every logged offset is (0, 0).
     */
    private var view: View? = null

    fun setView(view: View?) {
        this.view = view
    }

    /**
     * Returning true lets the scale detector go on reporting this gesture; returning false would
     * end it here.
     */
    override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
        return true
    }

    /**
     * The number of upcoming onFling calls to swallow without logging.
     */
    private var suppressedFlingCount = 0;

    override fun onScale(scaleDetector: ScaleGestureDetector): Boolean {
        // Suppress the following fling calls if a scale event occurred
        suppressedFlingCount = 2
        // Returning false marks the step as unhandled, so the detector keeps accumulating the
        // span. In onScaleEnd, scaleFactor then reflects the whole pinch rather than only its last
        // step.
        return false
    }

    override fun onScaleEnd(detector: ScaleGestureDetector) {
        // Each scale step sets the counter to 2, and this drops it to 1, so exactly one fling
        // after a real pinch is skipped.
        if (suppressedFlingCount > 0) {
            suppressedFlingCount--
        }
        val scaleFactor = detector.scaleFactor
        when {
            // Example: a pinch ending at 2.0 logs PinchOut and 0.5 logs PinchIn. A value of 0.8
            // logs nothing and clears the counter, so the next fling is treated as a swipe.
            scaleFactor > 1.5 -> {
                val scrollOffset: Pair<Int, Int> = getScrollOffsets()
                Log.d(TAG, "onScaleEnd: PinchOut: " + scrollOffset.first + ", " + scrollOffset.second)
            }

            scaleFactor < 0.67 -> {
                val scrollOffset: Pair<Int, Int> = getScrollOffsets()
                Log.d(TAG, "onScaleEnd: PinchIn: " + scrollOffset.first + ", " + scrollOffset.second)
            }

            else -> {
                // Reset the suppress counter on minor scaling
                suppressedFlingCount = 0
            }
        }
    }

    override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        return true
    }

    override fun onLongPress(e: MotionEvent) {
        // not handled
    }

    /**
     * Fires only once the detector has ruled out a double tap, so a double tap logs onDoubleTap
     * alone and never two single taps.
     */
    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
        val scrollOffset: Pair<Int, Int> = getScrollOffsets()
        Log.d(TAG, "onSingleTapConfirmed; scrollOffset: " + scrollOffset.first + ", " + scrollOffset.second)
        return true
    }

    override fun onDoubleTap(e: MotionEvent): Boolean {
        val scrollOffset: Pair<Int, Int> = getScrollOffsets()
        Log.d(TAG, "onDoubleTap: " + scrollOffset.first + ", " + scrollOffset.second)
        return true
    }

    override fun onDoubleTapEvent(e: MotionEvent): Boolean {
        return true
    }

    override fun onDown(e: MotionEvent): Boolean {
        return true
    }

    override fun onShowPress(e: MotionEvent) {
        //not handled
    }

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        return true
    }

    override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        if (suppressedFlingCount > 0) {
            suppressedFlingCount--
            return true
        }
        // Without a start event there is no displacement to measure, so nothing is logged.
        if (e1 == null) return true
        val diffX = e2.x - e1.x
        val diffY = e2.y - e1.y
        // The swipe needs more than 100 px of displacement and the velocity needs more than 100
        // px/s, both in the same direction.
        val swipeOffset = 100
        val velocityOffset = 100

        // The dominant axis decides, and a tie counts as vertical. Example: diffX 150, diffY 40,
        // velocityX 800 logs SwipeRight, while diffX 80 logs nothing.
        if (abs(diffX) > abs(diffY)) {
            // swipe right
            if (diffX > swipeOffset && velocityX > velocityOffset) {
                val scrollOffset: Pair<Int, Int> = getScrollOffsets()
                Log.d(TAG, "SwipeRight: " + scrollOffset.first + ", " + scrollOffset.second)
                return true
            }
            // swipe left
            if (diffX < -swipeOffset && velocityX < -velocityOffset) {
                val scrollOffset: Pair<Int, Int> = getScrollOffsets()
                Log.d(TAG, "SwipeLeft: " + scrollOffset.first + ", " + scrollOffset.second)
                return true
            }
        } else {
            // swipe down
            if (diffY > swipeOffset && velocityY > velocityOffset) {
                val scrollOffset: Pair<Int, Int> = getScrollOffsets()
                Log.d(TAG, "SwipeDown: " + scrollOffset.first + ", " + scrollOffset.second)
                return true
            }
            // swipe up
            if (diffY < -swipeOffset && velocityY < -velocityOffset) {
                val scrollOffset: Pair<Int, Int> = getScrollOffsets()
                Log.d(TAG, "SwipeUp: " + scrollOffset.first + ", " + scrollOffset.second)
                return true
            }
        }
        // Every fling is reported as consumed, whether or not it matched a swipe.
        return true
    }

    private fun getScrollOffsets(): Pair<Int, Int> {
        view?.let {
            when (it) {
                is RecyclerView -> {
                    // RecyclerView computes its own offsets from its layout, which works even when
                    // its children are recycled.
                    return Pair(it.computeHorizontalScrollOffset(), it.computeVerticalScrollOffset())
                }
                is ScrollView, is HorizontalScrollView -> {
                    // Both types report their position directly through scrollX and scrollY.
                    return Pair(it.scrollX, it.scrollY)
                }
                is ListView -> {
                    val child = it.getChildAt(0) ?: return Pair(0, 0)
                    // This estimates the offset by assuming every row has the height of the first
                    // visible child. Example: firstVisiblePosition 3, height 200 and top -50 give
                    // 50 + 600 = 650.
                    val top = -child.top
                    return Pair(0, top + it.firstVisiblePosition * child.height)
                }
                is AbsListView -> {
                    // ListView is matched first, so this branch serves other AbsListView
                    // subclasses with the same estimate.
                    val child = it.getChildAt(0) ?: return Pair(0, 0)
                    val top = -child.top
                    return Pair(0, top + it.firstVisiblePosition * child.height)
                }
                else -> {}
            }
        }
        return Pair(0, 0)
    }

    companion object {
        private const val TAG = "AIDGestureListener"
    }
}
