/*
 * Click action for a source row: it reports the chosen stream first, then closes the drawer.
 */
package com.zenvaria.tv.ui.screens.player.mobile

import com.zenvaria.tv.data.model.StreamSource

internal class SourceSelectionAction(
    val onSelectSource: (StreamSource) -> Unit,
    val stream: StreamSource,
    val onClose: () -> Unit
) : Function0<Unit> {
    override fun invoke() {
        onSelectSource(stream)
        onClose()
    }
}
