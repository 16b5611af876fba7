package com.sybelor.rehabcoach.helpers.extensions

import android.view.View
import android.view.WindowInsets

data class InitialPadding(val left: Int, val top: Int, val right: Int, val bottom: Int)

/**
 * Calls the block on each inset dispatch with the padding the view had when this was called.
 */
fun View.doOnApplyWindowInsets(block: (View, WindowInsets, InitialPadding) -> Unit) {
    val initialPadding = InitialPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
    setOnApplyWindowInsetsListener { v, insets ->
        block(v, insets, initialPadding)
        insets
    }
    if (isAttachedToWindow) requestApplyInsets()
}
