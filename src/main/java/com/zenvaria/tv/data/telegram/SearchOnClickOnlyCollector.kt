/*
 * Reads the search-on-click-only flag from each preferences snapshot and emits it, treating a
 * missing key as true.
 */
package com.zenvaria.tv.data.telegram

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class SearchOnClickOnlyCollector(
    private val collector: FlowCollector<Boolean>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[TelegramRepository.KEY_SEARCH_ON_CLICK_ONLY] ?: true)
    }
}
