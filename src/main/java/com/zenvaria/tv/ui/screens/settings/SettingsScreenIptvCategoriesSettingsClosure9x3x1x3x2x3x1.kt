/*
 * Calls onToggleHold with the group fixed at construction, taking no arguments itself.
 */
package com.zenvaria.tv.ui.screens.settings

internal class SettingsScreenIptvCategoriesSettingsClosure9x3x1x3x2x3x1(
    private val onToggleHold: (String) -> Unit,
    private val group: String
) : () -> Unit {
    override fun invoke() { onToggleHold(group) }
}
