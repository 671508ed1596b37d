/*
 * Holds one view helper that empties one ViewGroup into another, always taking index 0 since each
 * removal shifts the rest down.
 */
package com.almevia.pubmaticadapter

import android.view.ViewGroup

object Utils {
    /**
     * Moves every child of [from], in order and with its layout params, to the end of [to].
     */
    fun moveChildren(from: ViewGroup, to: ViewGroup) {
        while (from.childCount > 0) {
            val child = from.getChildAt(0)
            val params = child.layoutParams
            from.removeViewAt(0)
            to.addView(child, params)
        }
    }
}
