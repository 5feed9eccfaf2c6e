/*
 * A 36dp square image view that shows the qg_close_button drawable. It carries FrameLayout layout
 * params, so it is meant to be added to a FrameLayout parent.
 */
package com.syleza.sdk.aideal

import android.content.Context
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import com.syleza.qg.R
import com.syleza.sdk.Utility

internal class CloseButton(context: Context) : AppCompatImageView(context) {

    init {
        val params = FrameLayout.LayoutParams(Utility.dpToPx(context, 36),
            Utility.dpToPx(context, 36))
        setImageDrawable(ContextCompat.getDrawable(context, R.drawable.qg_close_button))
        layoutParams = params
    }

}
