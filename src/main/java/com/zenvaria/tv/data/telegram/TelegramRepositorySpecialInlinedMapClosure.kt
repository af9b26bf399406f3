package com.zenvaria.tv.data.telegram

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow of the search-on-click-only setting. An absent preference defaults to `true`.
 */
class TelegramRepositorySpecialInlinedMapClosure(
    private val upstream: Flow<Preferences>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // One Boolean is emitted per upstream snapshot, so repeated equal values pass through
        // unchanged.
        upstream.collect(SearchOnClickOnlyCollector(collector))
    }
}
