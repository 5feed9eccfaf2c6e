/*
 * Swallows every long click by returning true, which blocks default long-press handling.
 */
package com.syleza.sdk.aideal

import android.view.View

internal object LongClickConsumer: View.OnLongClickListener {

    override fun onLongClick(v: View?): Boolean {
        return true
    }

}
