package com.zenvaria.tv.ui.screens.details

import com.zenvaria.tv.data.model.StreamSource

/**
 * Merges the streams found by a Telegram search into the details page.
 */
internal class DetailsViewModelSearchTelegramNowFoundClosure1x1(
    private val viewModel: DetailsViewModel,
    private val request: DetailsViewModel.TelegramSearchRequest
) : suspend (List<StreamSource>) -> Unit {
    /**
     * Only hands the found releases to the view model together with the request they answer.
     */
    override suspend fun invoke(releases: List<StreamSource>) {
        viewModel.mergeTelegramStreams(request, releases)
    }
}
