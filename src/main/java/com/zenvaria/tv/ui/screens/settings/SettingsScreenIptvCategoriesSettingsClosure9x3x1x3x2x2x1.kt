/*
 * Calls onToggleHidden with the group fixed at construction, taking no arguments itself.
 */
package com.zenvaria.tv.ui.screens.settings

internal class SettingsScreenIptvCategoriesSettingsClosure9x3x1x3x2x2x1(
    private val onToggleHidden: (String) -> Unit,
    private val group: String
) : () -> Unit {
    override fun invoke() { onToggleHidden(group) }
}
