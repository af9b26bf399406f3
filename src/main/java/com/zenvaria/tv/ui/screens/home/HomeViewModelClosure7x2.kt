/*
 * Rebuilds favorite TV after a source change and ignores the profile id argument.
 */
package com.zenvaria.tv.ui.screens.home

internal class HomeViewModelClosure7x2(
    private val viewModel: HomeViewModel
) : suspend (String) -> Unit {
    override suspend fun invoke(profileId: String) {
        viewModel.rebuildFavoriteTvAfterSourceChange()
    }
}
