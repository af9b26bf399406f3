/*
 * A no-op click handler: invoking it does nothing and returns Unit.
 */
package com.zenvaria.tv.ui.screens.player

internal object PlayerScreenSubtitleMenuClosure8x2x2x1x3x1x3x5x1 : kotlin.Function0<Unit> {
    override fun invoke() = Unit
}
