/*
 * Suspend callback that forces a cloud sync of local state.
 */
package com.zenvaria.tv.ui.screens.settings

internal class SettingsViewModelPreferenceWriterClosure2x2(
    private val model: SettingsViewModel
) : suspend () -> Unit {
    override suspend fun invoke() {
        model.syncLocalStateToCloud(force = true)
    }
}
