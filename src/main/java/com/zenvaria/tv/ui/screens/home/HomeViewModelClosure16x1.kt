/*
 * Suspend function object that passes its captured logo map to replaceCardLogoState when invoked.
 */
package com.zenvaria.tv.ui.screens.home

import kotlinx.coroutines.CoroutineScope

internal class HomeViewModelClosure16x1(private val viewModel: HomeViewModel, private val cachedLogos: Map<String, String>) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.replaceCardLogoState(cachedLogos)
    }
}
