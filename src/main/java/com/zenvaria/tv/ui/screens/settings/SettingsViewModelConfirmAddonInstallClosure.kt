/*
 * Installs the pending addon and passes along the ids of its existing entries when replacement was
 * chosen.
 */
package com.zenvaria.tv.ui.screens.settings

import kotlinx.coroutines.CoroutineScope

internal class SettingsViewModelConfirmAddonInstallClosure(
    private val replaceExisting: Boolean,
    private val pending: PendingAddonInstall,
    private val model: SettingsViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // An empty set is passed when replacement is declined, and duplicate ids collapse into one
        // entry.
        val replaceIds = if (replaceExisting) pending.existing.map { it.id }.toSet() else emptySet()
        model.installAddon(pending.addon, replaceIds)
    }
}
