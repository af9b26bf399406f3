package com.zenvaria.tv

import android.view.View
import android.view.ViewTreeObserver

/**
 * Runs the block once, posted right after the first pre-draw pass of the content view.
 */
class MainActivityRunAfterFirstDrawClosure(
    private val content: View,
    private val block: () -> Unit
) : ViewTreeObserver.OnPreDrawListener {
    override fun onPreDraw(): Boolean {
        // Removed first so the block runs only once even though pre-draw fires every frame.
        content.viewTreeObserver.removeOnPreDrawListener(this)
        // Posting defers the block until after this frame draws, instead of delaying it.
        content.post { block() }
        return true
    }
}
