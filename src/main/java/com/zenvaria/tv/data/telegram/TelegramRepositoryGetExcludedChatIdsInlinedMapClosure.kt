package com.zenvaria.tv.data.telegram

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow of the chat IDs to exclude from search, decoded from the stored comma-separated string.
 * An absent value decodes to an empty set, and any non-numeric entry is dropped.
 */
class TelegramRepositoryGetExcludedChatIdsInlinedMapClosure(
    private val upstream: Flow<Preferences>,
) : Flow<Set<Long>> {
    override suspend fun collect(collector: FlowCollector<Set<Long>>) {
        // Each upstream Preferences snapshot is decoded and re-emitted one to one; nothing is
        // filtered or de-duplicated here.
        upstream.collect(ExcludedChatIdsCollector(collector))
    }
}
