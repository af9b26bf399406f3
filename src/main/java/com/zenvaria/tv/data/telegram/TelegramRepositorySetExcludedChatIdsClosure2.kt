/*
 * Writes the captured chat IDs as one comma-separated string, the format that
 * ExcludedChatIdsCollector splits back into a set.
 */
package com.zenvaria.tv.data.telegram

import androidx.datastore.preferences.core.MutablePreferences

internal class TelegramRepositorySetExcludedChatIdsClosure2(
    private val ids: Set<Long>,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[TelegramRepository.KEY_EXCLUDED_CHATS] = ids.joinToString(",")
    }
}
