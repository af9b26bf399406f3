package com.zenvaria.tv.data.telegram

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.zenvaria.tv.util.settingsDataStore
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The Telegram connection and its settings: which chats are left out of searches and whether a
 * search runs only when the user asks for it.
 *
 * Searching and file access go through Telegram's client library (TDLib). This build bundles
 * none, so [authState] stays [TelegramAuthState.Unavailable], searches find nothing and files
 * have no data.
 */
@Singleton
class TelegramRepository @Inject constructor(
    @ApplicationContext private val context: Context
) {
    private val mutableAuthState = MutableStateFlow<TelegramAuthState>(TelegramAuthState.Unavailable)
    val authState: StateFlow<TelegramAuthState> = mutableAuthState.asStateFlow()

    fun getExcludedChatIds(): Flow<Set<Long>> =
        TelegramRepositoryGetExcludedChatIdsInlinedMapClosure(context.settingsDataStore.data)

    suspend fun setExcludedChatIds(ids: Set<Long>) {
        context.settingsDataStore.edit { TelegramRepositorySetExcludedChatIdsClosure2(ids)(it) }
    }

    /** True (the default) when Telegram is searched only on the user's request. */
    fun getSearchOnClickOnly(): Flow<Boolean> =
        TelegramRepositorySpecialInlinedMapClosure(context.settingsDataStore.data)

    suspend fun setSearchOnClickOnly(enabled: Boolean) {
        context.settingsDataStore.edit { TelegramRepositorySetSearchOnClickOnlyClosure2(enabled)(it) }
    }

    /**
     * Searches the signed-in account's chats for video files matching [query]; [onBatch] receives
     * the messages found so far after each page. Without a TDLib client nothing is found.
     */
    suspend fun searchVideos(
        query: String,
        filter: TelegramSearchFilter,
        onBatch: suspend (List<TelegramVideoMessage>) -> Unit
    ): List<TelegramVideoMessage> {
        return emptyList()
    }

    /** Local path (when downloaded) and size of a file, or null when the file is unknown. */
    suspend fun getFileInfo(fileId: Int): Pair<String?, Long>? {
        return null
    }

    /** Up to [count] bytes of a file from [offset], or null when they can't be had. */
    suspend fun readFilePart(fileId: Int, offset: Long, count: Int): ByteArray? {
        return null
    }

    companion object {
        val KEY_EXCLUDED_CHATS = stringPreferencesKey("telegram_excluded_chats")
        val KEY_SEARCH_ON_CLICK_ONLY = booleanPreferencesKey("telegram_search_on_click_only")
    }
}
