/*
 * Takes the place of an Activity window's Window.Callback. It keeps the callback the window had at
 * construction and forwards every call to it unchanged, except that each touch event is first
 * handed to a ScrollGestureTracker. The tracker is created from the activity and told in init
 * which view to track. Because the previous callback is read in the constructor, the wrapper must
 * be built before it is installed on the window. Built afterwards, it would capture itself and
 * forward every call back to itself.
 */
package com.syleza.sdk.aideal

import android.app.Activity
import android.view.ActionMode
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.SearchEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent

class WindowCallbackWrapper(activity: Activity, private val view: View?) : Window.Callback {

    /**
     * Each wrapper owns its own tracker instance, built from the activity passed in.
     */
    private val touchTracker: ScrollGestureTracker = ScrollGestureTracker(activity)
    /**
     * Read once at construction. An Activity's window normally has the activity itself as its
     * callback, so forwarded calls keep reaching the activity.
     */
    private val originalCallback = activity.window.callback

    init {
        // The constructor's view, which may be null, is handed to the tracker as is.
        touchTracker.trackScrollable(view)
    }

    /**
     * Feeds every touch event to the tracker before passing it on to the original callback.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // The tracker sees every touch event first, whether or not the original callback consumes
        // it. Its result is ignored, and only the original callback's return value is reported.
        touchTracker.handleTouch(event)
        return originalCallback.dispatchTouchEvent(event)
    }

    /**
     * This and the remaining overrides forward unchanged, so the activity behaves as if unwrapped;
     * leaving one out would drop that event or hook for the activity.
     */
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        return originalCallback.dispatchKeyEvent(event)
    }

    override fun dispatchKeyShortcutEvent(event: KeyEvent?): Boolean {
        return originalCallback.dispatchKeyShortcutEvent(event)
    }

    override fun dispatchTrackballEvent(event: MotionEvent?): Boolean {
        return originalCallback.dispatchTrackballEvent(event)
    }

    override fun dispatchGenericMotionEvent(event: MotionEvent?): Boolean {
        return originalCallback.dispatchGenericMotionEvent(event)
    }

    override fun dispatchPopulateAccessibilityEvent(event: AccessibilityEvent?): Boolean {
        return originalCallback.dispatchPopulateAccessibilityEvent(event)
    }

    override fun onActionModeFinished(mode: ActionMode?) {
        originalCallback.onActionModeFinished(mode)
    }

    override fun onActionModeStarted(mode: ActionMode?) {
        originalCallback.onActionModeStarted(mode)
    }

    /**
     * Attach and detach are forwarded so the activity's own window lifecycle hooks still run.
     */
    override fun onAttachedToWindow() {
        originalCallback.onAttachedToWindow()
    }

    override fun onWindowStartingActionMode(callback: ActionMode.Callback?): ActionMode? {
        return originalCallback.onWindowStartingActionMode(callback)
    }

    /**
     * Both onWindowStartingActionMode overloads are forwarded separately, because the window may
     * call either of them.
     */
    override fun onWindowStartingActionMode(callback: ActionMode.Callback?, type: Int): ActionMode? {
        return originalCallback.onWindowStartingActionMode(callback, type)
    }

    override fun onCreatePanelMenu(featureId: Int, menu: Menu): Boolean {
        return originalCallback.onCreatePanelMenu(featureId, menu)
    }

    override fun onCreatePanelView(featureId: Int): View? {
        return originalCallback.onCreatePanelView(featureId)
    }

    override fun onDetachedFromWindow() {
        originalCallback.onDetachedFromWindow()
    }

    override fun onContentChanged() {
        originalCallback.onContentChanged()
    }

    override fun onMenuOpened(featureId: Int, menu: Menu): Boolean {
        return originalCallback.onMenuOpened(featureId, menu)
    }

    override fun onMenuItemSelected(featureId: Int, item: MenuItem): Boolean {
        return originalCallback.onMenuItemSelected(featureId, item)
    }

    override fun onPanelClosed(featureId: Int, menu: Menu) {
        originalCallback.onPanelClosed(featureId, menu)
    }

    /**
     * Here the view parameter shadows the tracked view property, so the panel's own view is what
     * gets forwarded.
     */
    override fun onPreparePanel(featureId: Int, view: View?, menu: Menu): Boolean {
        return originalCallback.onPreparePanel(featureId, view, menu)
    }

    override fun onSearchRequested(): Boolean {
        return originalCallback.onSearchRequested()
    }

    override fun onSearchRequested(searchEvent: SearchEvent?): Boolean {
        return originalCallback.onSearchRequested(searchEvent)
    }

    override fun onWindowAttributesChanged(attrs: WindowManager.LayoutParams?) {
        originalCallback.onWindowAttributesChanged(attrs)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        originalCallback.onWindowFocusChanged(hasFocus)
    }
}
