/*
 * Stores the captured flag under the search-on-click-only key when invoked on mutable preferences,
 * replacing any earlier value.
 */
package com.zenvaria.tv.data.telegram

import androidx.datastore.preferences.core.MutablePreferences

internal class TelegramRepositorySetSearchOnClickOnlyClosure2(
    private val enabled: Boolean,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[TelegramRepository.KEY_SEARCH_ON_CLICK_ONLY] = enabled
    }
}
