/*
 * Builds the catalog configurations for the home screen as a suspend function of a coroutine
 * scope. It first removes custom addons installed from a fixed list of URLs. Then it starts a
 * background job and syncs addon, home-server and default catalogs into the catalog repository.
 * Finally it reads the stored catalogs back. If anything fails, it falls back to the stored
 * catalogs, then to the media repository's defaults.
 */
package com.zenvaria.tv.ui.screens.home

import androidx.lifecycle.viewModelScope
import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.data.repository.CollectionTemplateManifest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

internal class HomeViewModelLoadHomeDataRawSavedCatalogsClosure1x1(
    private val viewModel: HomeViewModel
) : suspend (CoroutineScope) -> List<CatalogConfig> {

    override suspend fun invoke(scope: CoroutineScope): List<CatalogConfig> {
        return try {
            // Remove custom addons installed from these URLs before catalogs sync.
            val autoInstalledUrls = CollectionTemplateManifest.autoInstalledAddonUrls() +
                listOf("https://pastebin.com/raw/P4gfd98n")
            viewModel.streamRepository.removeCustomAddonsByUrl(autoInstalledUrls)

            // The launched job runs separately on viewModelScope using the IO dispatcher, and the
            // sync steps below do not wait for it.
            viewModel.viewModelScope.launch(
                Dispatchers.IO,
                block = HomeViewModelLoadHomeDataRawSavedCatalogsClosure1x1x1(viewModel)
            )
            // first() takes one emission of the installed-addon flow, so the sync uses the list as
            // it stands now and does not keep collecting.
            val installedAddons = viewModel.streamRepository.getInstalledAddons().first()
            viewModel.catalogRepository.syncAddonCatalogs(installedAddons)
            viewModel.catalogRepository.syncHomeServerCatalogs(
                viewModel.homeServerRepository.getCatalogCandidates()
            )
            viewModel.catalogRepository.ensurePreinstalledDefaults(
                viewModel.mediaRepository.getDefaultCatalogConfigs()
            )
            val cfgs = viewModel.catalogRepository.getCatalogs()
            cfgs
        } catch (e: Exception) {
            // Cancellation is rethrown so that a cancelled load stops instead of quietly returning
            // fallback catalogs.
            if (e is kotlinx.coroutines.CancellationException) throw e
            try {
                viewModel.catalogRepository.getCatalogs()
            } catch (e2: Exception) {
                if (e2 is kotlinx.coroutines.CancellationException) throw e2
                // Reached only when reading the stored catalogs also throws.
                viewModel.mediaRepository.getDefaultCatalogConfigs()
            }
        }
    }
}
