/*
 * Forwards RecyclerView scrolls to Actions.recordScroll. It passes the total scroll range, the
 * view width and the current vertical offset.
 */
package com.syleza.sdk.aideal

import androidx.recyclerview.widget.RecyclerView

internal class RecyclerScrollListener : RecyclerView.OnScrollListener() {

    /**
     * The first onScrolled call on each instance is skipped. Each RecyclerView gets its own
     * instance, so each view skips once.
     */
    private var ignoreFirst = true

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        if (ignoreFirst) {
            ignoreFirst = false
            return
        }
        Actions.recordScroll(System.currentTimeMillis(), recyclerView.computeVerticalScrollRange(), recyclerView.width, recyclerView.computeVerticalScrollOffset())
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
    }
}
