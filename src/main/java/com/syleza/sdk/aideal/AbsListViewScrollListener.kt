/*
 * Forwards scroll changes of AbsListView views to Actions.recordScroll with the current time, the
 * view's height and width, and its vertical scroll offset.
 */
package com.syleza.sdk.aideal

import android.view.View
import android.widget.AbsListView

internal class AbsListViewScrollListener : View.OnScrollChangeListener {

    companion object {
        val instance = AbsListViewScrollListener()
    }

    override fun onScrollChange(
        view: View?,
        scrollX: Int,
        scrollY: Int,
        oldScrollX: Int,
        oldScrollY: Int
    ) {
        // The cast assumes this listener is only set on an AbsListView; any other view, or null,
        // would throw here.
        Actions.recordScroll(System.currentTimeMillis(), (view as AbsListView).height, view.width, scrollY)
    }
}
