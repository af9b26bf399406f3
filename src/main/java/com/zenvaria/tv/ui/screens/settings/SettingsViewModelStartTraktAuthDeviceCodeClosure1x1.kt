/*
 * Fetches a Trakt device code from the view model's repository and returns it unchanged, ignoring
 * the scope argument.
 */
package com.zenvaria.tv.ui.screens.settings

import com.zenvaria.tv.data.api.TraktDeviceCode
import kotlinx.coroutines.CoroutineScope

internal class SettingsViewModelStartTraktAuthDeviceCodeClosure1x1(
    private val viewModel: SettingsViewModel
) : suspend (CoroutineScope) -> TraktDeviceCode {

    override suspend fun invoke(scope: CoroutineScope): TraktDeviceCode = viewModel.traktRepository.getDeviceCode()
}
