/*
 * Forwards WebView scroll changes to Actions.recordScroll with the time, the content height in
 * pixels, the view width and the vertical scroll offset.
 */
package com.syleza.sdk.aideal

import android.view.View
import android.webkit.WebView

internal class WebViewScrollListener : View.OnScrollChangeListener {

    companion object {
        val instance = WebViewScrollListener()
    }

    override fun onScrollChange(
        view: View?,
        scrollX: Int,
        scrollY: Int,
        oldScrollX: Int,
        oldScrollY: Int
    ) {
        // contentHeight is not in screen pixels, so it is scaled by density. Example: 2000 at
        // density 2.75 gives 5500 pixels.
        Actions.recordScroll(System.currentTimeMillis(), ((view as WebView).contentHeight * view.resources.displayMetrics.density).toInt(), view.width, scrollY)
    }
}
