/*
 * Handles a click on one cast target: when casting is not allowed it reports the local source,
 * otherwise it selects the Google route or connects the DLNA device, and then calls onDismiss.
 */
package com.zenvaria.tv.cast

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.mediarouter.media.MediaRouter

internal class CastClickAction(
    private val canCast: () -> Boolean,
    private val castManager: CastManager,
    private val onDismiss: () -> Unit,
    private val target: CastTarget,
    private val thisItems: LazyItemScope,
    private val context: Context,
) : Function0<Unit> {
    override fun invoke() {
        // canCast is evaluated on each click, not when this is built.
        if (!canCast()) {
            castManager.reportLocalSource()
            onDismiss()
            return
        }
        when (target) {
            is CastTarget.Google -> try {
                MediaRouter.getInstance(context)
                target.route.select()
            } catch (_: Throwable) {
            }
            is CastTarget.Dlna -> {
                castManager.connectDlna(target.device)
            }
        }
        onDismiss()
    }
}
