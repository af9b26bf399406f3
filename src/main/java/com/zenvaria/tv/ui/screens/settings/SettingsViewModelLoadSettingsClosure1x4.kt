/*
 * Fetches the media repository's default catalog configs and hands them to the catalog
 * repository's ensurePreinstalledDefaults, returning the list that call yields; the scope argument
 * is unused.
 */
package com.zenvaria.tv.ui.screens.settings

import com.zenvaria.tv.data.model.CatalogConfig
import kotlinx.coroutines.CoroutineScope

internal class SettingsViewModelLoadSettingsClosure1x4(
    private val viewModel: SettingsViewModel,
) : suspend (CoroutineScope) -> List<CatalogConfig> {
    override suspend fun invoke(scope: CoroutineScope): List<CatalogConfig> {
        val catalogRepo = viewModel.catalogRepository
        val defaultConfigs = viewModel.mediaRepository.getDefaultCatalogConfigs()
        return catalogRepo.ensurePreinstalledDefaults(defaultConfigs)
    }
}
