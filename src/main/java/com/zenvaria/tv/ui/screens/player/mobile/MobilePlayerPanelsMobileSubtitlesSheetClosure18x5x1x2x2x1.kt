/*
 * Click action for a subtitle row: it reports the chosen subtitle first, then closes the sheet.
 */
package com.zenvaria.tv.ui.screens.player.mobile

import com.zenvaria.tv.data.model.Subtitle

internal class MobilePlayerPanelsMobileSubtitlesSheetClosure18x5x1x2x2x1(val onSelectSubtitle: (Subtitle) -> Unit, val sub: Subtitle, val onClose: () -> Unit) : Function0<Unit> {
    override fun invoke() {
        onSelectSubtitle(sub)
        onClose()
    }
}
