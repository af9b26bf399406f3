/*
 * Puts a continue-watching category into the mobile home rows under the "continue_watching" key,
 * but only while its load request is still current.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.Category
import kotlinx.coroutines.CoroutineScope

internal class HomeViewModelLoadMobileHomeDataProgressiveClosure2x1(
    private val requestId: Long,
    private val viewModel: HomeViewModel,
    private val cwCat: Category
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Any mismatch with the view model's current request ID makes this call do nothing.
        if (requestId != viewModel.loadHomeRequestId) return
        viewModel.updateMobileCategoryRow("continue_watching", cwCat)
    }
}
