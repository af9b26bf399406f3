/*
 * An action that does nothing when it is invoked.
 */
package com.zenvaria.tv.ui.screens.home

internal object HomeScreenMobileHomeRowsLayerClosure11x1x1x4x2x3x1x3x2x1 : Function0<Unit> {
    override fun invoke() {
    }
}
