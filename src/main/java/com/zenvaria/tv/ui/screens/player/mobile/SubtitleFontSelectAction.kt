/*
 * Click action for a font row: it applies the option's preference value, then removes the last
 * view-stack entry. The stack must not be empty, because removeAt(-1) throws.
 */
package com.zenvaria.tv.ui.screens.player.mobile

import androidx.compose.runtime.snapshots.SnapshotStateList

import com.zenvaria.tv.ui.screens.player.SubtitleFontOption

internal class SubtitleFontSelectAction(val onUpdateSubtitleFont: (String) -> Unit, val fontOption: SubtitleFontOption, val viewStack: SnapshotStateList<String>) : Function0<Unit> {
    override fun invoke() {
        onUpdateSubtitleFont(fontOption.preferenceValue)
        // Go back to the previous view
        viewStack.removeAt(viewStack.lastIndex)
    }
}
