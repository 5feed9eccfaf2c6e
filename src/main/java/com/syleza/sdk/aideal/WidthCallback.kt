/*
 * Converts the page's measured modal width from dp to pixels and stores it in the WebView's layout
 * params.
 */
package com.syleza.sdk.aideal

import android.webkit.ValueCallback
import android.widget.RelativeLayout
import com.syleza.sdk.Utility

internal class WidthCallback(private val params: RelativeLayout.LayoutParams) : ValueCallback<String> {

    override fun onReceiveValue(value: String?) {
        value?.let {
            val width = Utility.dpToPxSystem(it.toInt())
            params.width = width
        }
    }

}
