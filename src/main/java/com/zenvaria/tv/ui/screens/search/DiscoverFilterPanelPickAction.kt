/*
 * Passes a ListValue line's option to onPickFromDropdown; any other line type fails the cast.
 */
package com.zenvaria.tv.ui.screens.search


internal class DiscoverFilterPanelPickAction(
    private val onPickFromDropdown: (PanelOption) -> Unit,
    private val line: PanelLine
) : Function0<Unit> {
    override fun invoke(): Unit {
        onPickFromDropdown((line as PanelLine.ListValue).option)
    }
}
