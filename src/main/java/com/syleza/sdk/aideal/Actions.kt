package com.syleza.sdk.aideal

/**
 * Scroll listeners report here; the events go to the socket batch.
 */
internal object Actions {
    fun recordScroll(time: Long, contentHeight: Int, width: Int, scrollY: Int) {
        AidealSocketClient.recordScroll(time, contentHeight, width, scrollY)
    }
}
