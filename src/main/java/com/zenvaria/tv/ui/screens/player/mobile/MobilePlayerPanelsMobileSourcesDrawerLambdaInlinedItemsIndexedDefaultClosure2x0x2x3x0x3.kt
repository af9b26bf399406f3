/*
 * Draws one row of the lazy source list. The stream at the given index goes to SourceRow with a
 * selected flag and a remembered click action that picks the stream and then closes the drawer.
 */
package com.zenvaria.tv.ui.screens.player.mobile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.zenvaria.tv.data.model.StreamSource

class MobilePlayerPanelsMobileSourcesDrawerLambdaInlinedItemsIndexedDefaultClosure2x0x2x3x0x3(
    val items: List<StreamSource>,
    val selectedStream: StreamSource?,
    val onSelectSource: (StreamSource) -> Unit,
    val onClose: () -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(lazyItemScope: LazyItemScope, index: Int) {
        val stream = items.get(index)
        // Selection is matched by url alone, so two sources sharing one url both show as selected.
        val streamIsSelected = selectedStream?.url == stream.url
        val onClick = remember(onSelectSource, stream, onClose) {
            SourceSelectionAction(onSelectSource, stream, onClose)
        }
        SourceRow(stream, streamIsSelected, onClick)
    }
}
