/*
 * Forwards scroll changes of GridView views to Actions.recordScroll with the current time, the
 * view's height and width, and its vertical scroll offset.
 */
package com.syleza.sdk.aideal

import android.view.View
import android.widget.GridView

internal class GridViewScrollListener : View.OnScrollChangeListener {

    companion object {
        val instance = GridViewScrollListener()
    }

    override fun onScrollChange(
        view: View?,
        scrollX: Int,
        scrollY: Int,
        oldScrollX: Int,
        oldScrollY: Int
    ) {
        // The cast assumes this listener is only set on a GridView; any other view, or null, would
        // throw here.
        Actions.recordScroll(System.currentTimeMillis(), (view as GridView).height, view.width, scrollY)
    }
}
