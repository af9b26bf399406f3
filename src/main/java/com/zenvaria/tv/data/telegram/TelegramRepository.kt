/*
 * Wraps a single TDLib client. start creates it, onUpdate turns its authorization updates into
 * authState, and send adapts its callback API to suspend calls. The sign-in steps return
 * Telegram's error message or null. searchVideos, getFileInfo and readFilePart first go through
 * awaitReady, which starts the client if needed and gives up unless the client reaches Ready. The
 * excluded chats and the search-on-click flag use global settings keys, not per-profile ones.
 */
package com.zenvaria.tv.data.telegram

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.zenvaria.tv.util.settingsDataStore
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.resume
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import org.drinkless.tdlib.Client
import org.drinkless.tdlib.TdApi

/**
 * The Telegram connection and its settings: which chats are left out of searches and whether a
 * search runs only when the user asks for it.
 *
 * Sign-in, searching and file access go through Telegram's client library (TDLib), started by
 * [start]; its session and downloads are kept under the app's files directory.
 */
@Singleton
class TelegramRepository @Inject constructor(
    @ApplicationContext private val context: Context
) {
    /**
     * The state starts at Connecting, so awaitReady waits until the client reports its first
     * authorization state.
     */
    private val mutableAuthState = MutableStateFlow<TelegramAuthState>(TelegramAuthState.Connecting)
    val authState: StateFlow<TelegramAuthState> = mutableAuthState.asStateFlow()

    /**
     * Volatile lets send, which reads the client without the lock, see what start and onUpdate
     * write under the lock.
     */
    @Volatile
    private var client: Client? = null

    /** Starts the client unless it runs; its updates drive [authState]. */
    fun start() {
        // The lock ensures that concurrent callers create at most one client, and the early return
        // keeps a running client.
        synchronized(this) {
            if (client != null) return
            mutableAuthState.value = TelegramAuthState.Connecting
            val created = try {
                // Catching Throwable also covers Errors, which catching Exception would miss, so
                // any failure to create the client ends in Unavailable.
                Client.create({ onUpdate(it) }, null, null)
            } catch (e: Throwable) {
                mutableAuthState.value = TelegramAuthState.Unavailable
                return
            }
            // The client is stored before its parameters are sent. From here on its updates arrive
            // through onUpdate.
            client = created
            val dir = java.io.File(context.filesDir, "tdlib")
            // The session data lives in filesDir/tdlib and downloads in filesDir/tdlib/files. An
            // error reply marks the connection Unavailable.
            created.send(TdApi.SetTdlibParameters(dir.path, java.io.File(dir, "files").path)) { result ->
                if (result is TdApi.Error) mutableAuthState.value = TelegramAuthState.Unavailable
            }
        }
    }

    private fun onUpdate(update: TdApi.Object) {
        // Only authorization updates matter here, and every other update is dropped.
        if (update !is TdApi.UpdateAuthorizationState) return
        // For Ready, the account is first fetched with GetMe, and the state stays as it was until
        // that reply arrives. Ready then carries the user's phone number, or an empty string when
        // the reply is not a user.
        when (val state = update.authorizationState) {
            is TdApi.AuthorizationStateWaitPhoneNumber -> mutableAuthState.value = TelegramAuthState.WaitPhoneNumber
            is TdApi.AuthorizationStateWaitCode ->
                mutableAuthState.value = TelegramAuthState.WaitCode(state.codeInfo.phoneNumber)
            is TdApi.AuthorizationStateWaitPassword -> mutableAuthState.value = TelegramAuthState.WaitPassword
            is TdApi.AuthorizationStateReady -> client?.send(TdApi.GetMe()) { me ->
                mutableAuthState.value = TelegramAuthState.Ready((me as? TdApi.User)?.phoneNumber.orEmpty())
            }
            // A closed client (after logging out) is done; a new one signs in afresh.
            is TdApi.AuthorizationStateClosed -> {
                // The client is cleared under the same lock as start, so the start call below
                // builds a new client instead of returning early.
                synchronized(this) { client = null }
                start()
            }
        }
    }

    /**
     * A missing client yields an Error object rather than throwing, so callers handle it like any
     * failed request.
     */
    private suspend fun send(function: TdApi.Function<*>): TdApi.Object {
        val current = client ?: return TdApi.Error(500, "CLIENT_NOT_STARTED")
        // The callback resumes only an active continuation. If the caller was cancelled, the
        // request still runs in TDLib and its reply is dropped.
        return suspendCancellableCoroutine { continuation ->
            current.send(function) { if (continuation.isActive) continuation.resume(it) }
        }
    }

    /** Null when the request went through, else Telegram's error message. */
    private suspend fun authStep(function: TdApi.Function<*>): String? = (send(function) as? TdApi.Error)?.message

    /**
     * The outcome of a sign-in step shows up as a change of authState through onUpdate. The return
     * value only reports a refused request.
     */
    suspend fun sendPhoneNumber(phoneNumber: String): String? = authStep(TdApi.SetAuthenticationPhoneNumber(phoneNumber))

    suspend fun checkCode(code: String): String? = authStep(TdApi.CheckAuthenticationCode(code))

    suspend fun checkPassword(password: String): String? = authStep(TdApi.CheckAuthenticationPassword(password))

    /** Logs the account out; its session and downloaded files go. */
    suspend fun disconnect() {
        // The reply is ignored. The later Closed update makes onUpdate clear the client and start
        // a fresh one.
        send(TdApi.LogOut())
    }

    /** Starts the client if needed and waits a while for it to be signed in. */
    private suspend fun awaitReady(): Boolean {
        start()
        // Waits at most READY_TIMEOUT_MS for the first state other than Connecting, and returns at
        // once when the state is already past Connecting. Any such state other than Ready, such as
        // WaitPhoneNumber, gives false, and so does the timeout.
        val state = withTimeoutOrNull(READY_TIMEOUT_MS) { authState.first { it != TelegramAuthState.Connecting } }
        return state is TelegramAuthState.Ready
    }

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
     * the messages found so far after each page. Signed out, nothing is found.
     */
    suspend fun searchVideos(
        query: String,
        filter: TelegramSearchFilter,
        onBatch: suspend (List<TelegramVideoMessage>) -> Unit
    ): List<TelegramVideoMessage> {
        // When the client is signed out or times out, this returns an empty list without calling
        // onBatch.
        if (!awaitReady()) return emptyList()
        val searchFilter = when (filter) {
            TelegramSearchFilter.ALL -> TdApi.SearchMessagesFilterEmpty()
            TelegramSearchFilter.VIDEO -> TdApi.SearchMessagesFilterVideo()
            TelegramSearchFilter.DOCUMENT -> TdApi.SearchMessagesFilterDocument()
        }
        // Chat titles are cached for this search only, so each chat costs one GetChat request.
        val chatTitles = HashMap<Long, String>()
        val found = ArrayList<TelegramVideoMessage>()
        // An empty offset asks for the first page. Each reply's nextOffset continues the search,
        // and an empty nextOffset means there are no more pages.
        var offset = ""
        do {
            // A reply that is not FoundMessages, an error included, stops the paging and keeps
            // what was found so far.
            val page = send(TdApi.SearchMessages(query, offset, PAGE_SIZE, searchFilter)) as? TdApi.FoundMessages ?: break
            for (message in page.messages) {
                val chatTitle = chatTitles.getOrPut(message.chatId) {
                    (send(TdApi.GetChat(message.chatId)) as? TdApi.Chat)?.title.orEmpty()
                }
                // Videos and documents become results carrying the file's id, name, size, caption
                // and mime type. Any other content is skipped by continue.
                found += when (val content = message.content) {
                    is TdApi.MessageVideo -> with(content.video) {
                        TelegramVideoMessage(message.chatId, chatTitle, message.id, video.id, fileName, video.size, content.caption.text, mimeType)
                    }
                    is TdApi.MessageDocument -> with(content.document) {
                        TelegramVideoMessage(message.chatId, chatTitle, message.id, document.id, fileName, document.size, content.caption.text, mimeType)
                    }
                    else -> continue
                }
            }
            // onBatch gets a copy of all results so far, not just this page. It runs even when a
            // page held only non-file messages.
            if (page.messages.isNotEmpty()) onBatch(found.toList())
            // The size check runs after each whole page, so a search can pass MAX_RESULTS.
            // Example: with 190 found, a page of 50 files leaves 240.
            offset = page.nextOffset
        } while (offset.isNotEmpty() && found.size < MAX_RESULTS)
        return found
    }

    /** Local path (when downloaded) and size of a file, or null when the file is unknown. */
    suspend fun getFileInfo(fileId: Int): Pair<String?, Long>? {
        if (!awaitReady()) return null
        val file = send(TdApi.GetFile(fileId)) as? TdApi.File ?: return null
        // The path is given only when the download is complete, otherwise null. The size is
        // reported either way.
        return file.local.path.takeIf { file.local.isDownloadingCompleted } to file.size
    }

    /** Up to [count] bytes of a file from [offset], or null when they can't be had. */
    suspend fun readFilePart(fileId: Int, offset: Long, count: Int): ByteArray? {
        if (!awaitReady()) return null
        // DownloadFile with synchronous set to true returns once the requested range is
        // downloaded. Any other reply gives null before the read.
        if (send(TdApi.DownloadFile(fileId, 1, offset, count.toLong(), true)) !is TdApi.File) return null
        return (send(TdApi.ReadFilePart(fileId, offset, count.toLong())) as? TdApi.FilePart)?.data
    }

    companion object {
        /**
         * These names are fixed rather than scoped to a profile, so every profile shares these two
         * settings.
         */
        val KEY_EXCLUDED_CHATS = stringPreferencesKey("telegram_excluded_chats")
        val KEY_SEARCH_ON_CLICK_ONLY = booleanPreferencesKey("telegram_search_on_click_only")
        private const val PAGE_SIZE = 50
        /**
         * Checked after each page of PAGE_SIZE.
         */
        private const val MAX_RESULTS = 200
        /**
         * Bounds how long awaitReady waits.
         */
        private const val READY_TIMEOUT_MS = 10_000L
    }
}
