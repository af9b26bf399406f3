/*
 * Acts as the cleanup result of a Compose disposable effect, detaching the stored observer from
 * the owner's lifecycle when the effect is disposed.
 */
package com.zenvaria.tv.ui.screens.home

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner

class CategoryViewAllScreenCategoryViewAllContentLambdaInlinedOnDisposeClosure9x0x1(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleObserver
) : DisposableEffectResult {
    override fun dispose() {
        // Uses the owner captured at construction, so the observer leaves that same lifecycle.
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
