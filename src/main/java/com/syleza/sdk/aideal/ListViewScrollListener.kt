/*
 * Forwards scroll changes of ListView views to Actions.recordScroll with the current time, the
 * view's height and width, and its vertical scroll offset.
 */
package com.syleza.sdk.aideal

import android.view.View
import android.widget.ListView

internal class ListViewScrollListener : View.OnScrollChangeListener {

    companion object {
        val instance = ListViewScrollListener()
    }

    override fun onScrollChange(
        view: View?,
        scrollX: Int,
        scrollY: Int,
        oldScrollX: Int,
        oldScrollY: Int
    ) {
        // The cast assumes this listener is only set on a ListView; any other view, or null, would
        // throw here.
        Actions.recordScroll(System.currentTimeMillis(), (view as ListView).height, view.width, scrollY)
    }
}
