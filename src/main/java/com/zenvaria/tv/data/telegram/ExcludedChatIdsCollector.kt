/*
 * Turns each preferences snapshot into the set of excluded chat IDs and emits that set to the
 * wrapped collector.
 */
package com.zenvaria.tv.data.telegram

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class ExcludedChatIdsCollector(
    private val collector: FlowCollector<Set<Long>>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val raw = value[TelegramRepository.KEY_EXCLUDED_CHATS]
        // Unparsable entries are dropped, so "5,x,5" yields {5}.
        val ids = raw?.split(",")?.mapNotNull { it.toLongOrNull() }?.toSet() ?: emptySet()
        collector.emit(ids)
    }
}
