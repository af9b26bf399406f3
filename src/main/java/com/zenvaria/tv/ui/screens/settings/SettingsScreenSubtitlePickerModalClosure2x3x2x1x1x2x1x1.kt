/*
 * A click handler that passes its captured option string to onSelect. invoke only delegates to
 * selectOption.
 */
package com.zenvaria.tv.ui.screens.settings

internal class SettingsScreenSubtitlePickerModalClosure2x3x2x1x1x2x1x1(
    private val onSelect: (String) -> Unit,
    private val option: String
) : () -> Unit {

    fun selectOption() {
        onSelect(option)
    }

    override fun invoke() {
        selectOption()
    }

}
