/*
 * Passes every touch event to a gesture detector and a scale detector that share one
 * GestureListener. trackScrollable gives that listener the current view. It also attaches a scroll
 * listener chosen by the view's type, so scroll positions reach Actions.recordScroll.
 */
package com.syleza.sdk.aideal

import android.content.Context
import android.os.Build
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.webkit.WebView
import android.widget.AbsListView
import android.widget.GridView
import android.widget.ListView

import androidx.recyclerview.widget.RecyclerView

import com.syleza.sdk.LogLevel
import com.syleza.sdk.Utility

internal class ScrollGestureTracker(context: Context) {

    private val listener = GestureListener()
    private val scaleDetector = ScaleGestureDetector(context, listener)
    private val gestureDetector = GestureDetector(context, listener)

    /**
     * Both detectors see each event, so scroll or fling gestures and pinch gestures are detected
     * from the same stream.
     */
    fun handleTouch(ev: MotionEvent) {
        gestureDetector.onTouchEvent(ev)
        scaleDetector.onTouchEvent(ev)
    }

    /**
     * The view is handed to the listener before the type check, so even untracked or null views
     * replace the listener's view.
     */
    fun trackScrollable(view: View?) {
        listener.setView(view)
        when {
            // Branch order matters. ListView and GridView are subclasses of AbsListView, so they
            // must be checked before the AbsListView branch. That branch is left with other
            // AbsListView types.
            view is RecyclerView -> {
                // addOnScrollListener adds to a list, so calling this again for the same
                // RecyclerView attaches another listener. The other branches use
                // setOnScrollChangeListener, which replaces any earlier listener.
                view.addOnScrollListener(RecyclerScrollListener())
            }
            // setOnScrollChangeListener on View exists from API 23 (M). On older versions these
            // views fall through to the debug log.
            view is WebView && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> {
                view.setOnScrollChangeListener(WebViewScrollListener.instance)
            }
            view is ListView && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> {
                view.setOnScrollChangeListener(ListViewScrollListener.instance)
            }
            view is GridView && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> {
                view.setOnScrollChangeListener(GridViewScrollListener.instance)
            }
            view is AbsListView && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> {
                view.setOnScrollChangeListener(AbsListViewScrollListener.instance)
            }
            else -> {
                Utility.logInfo(LogLevel.DEBUG, "AIDGestureDetector", "This scrollable is not tracked")
            }
        }
    }
}
