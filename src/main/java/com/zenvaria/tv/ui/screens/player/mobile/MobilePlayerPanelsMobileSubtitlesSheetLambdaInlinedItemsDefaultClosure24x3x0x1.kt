/*
 * Stateless single-object lambda that ignores its argument and always returns null.
 */
package com.zenvaria.tv.ui.screens.player.mobile

object MobilePlayerPanelsMobileSubtitlesSheetLambdaInlinedItemsDefaultClosure24x3x0x1 : Function1<Any?, Any?> {
    override fun invoke(it: Any?): Nothing? {
        return null
    }
}
