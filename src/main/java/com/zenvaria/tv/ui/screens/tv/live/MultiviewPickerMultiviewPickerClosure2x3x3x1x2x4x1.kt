/*
 * Click action for a game row of the picker.
 */
package com.zenvaria.tv.ui.screens.tv.live

/** A picked game row hands on its tile. */
internal class MultiviewPickerMultiviewPickerClosure2x3x3x1x2x4x1(
    private val onPick: (MultiviewTile) -> Unit,
    private val row: PickerRow.Game,
) : () -> Unit {
    override fun invoke() {
        // The tile was built with the row and is passed on unchanged.
        onPick(row.tile)
    }
}
