/*
 * Cleanup run when the effect leaves: if a callback is held in registered, it is removed from the
 * router, skipping a null router and ignoring any Throwable from removal. With nothing registered,
 * dispose does nothing.
 */
package com.zenvaria.tv.cast

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.mediarouter.media.MediaRouter
import java.util.concurrent.atomic.AtomicReference

class CastDeviceChooserCastDeviceChooserDialogLambdaInlinedOnDisposeClosure10x0x1(
    private val registered: AtomicReference<MediaRouter.Callback?>,
    private val disposableEffectScope: DisposableEffectScope,
    private val router: MediaRouter?,
) : DisposableEffectResult {
    override fun dispose() =
        registered.get()?.let {
            try {
                router?.removeCallback(it)
            } catch (_: Throwable) {
            }
        } ?: Unit
}
