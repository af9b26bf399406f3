/*
 * Covers the Telegram integration under Robolectric: the settings view model persisting its
 * choices, the repository's sign-in flow against files placed in the Client's service folder, and
 * the source resolver's matching, ordering, exclusion, caching and range parsing. Asynchronous
 * work posted to the main looper is driven by awaitMain, which idles the looper and polls until a
 * condition holds. The repository and resolver are built lazily for each test instance, and the
 * @Before step removes the two settings keys these tests write.
 */
package com.zenvaria.tv.data.telegram

import android.os.Looper
import androidx.datastore.preferences.core.edit
import com.zenvaria.tv.data.model.StreamSource
import com.zenvaria.tv.ui.screens.settings.telegram.TelegramSettingsViewModel_Factory
import com.zenvaria.tv.util.settingsDataStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Telegram settings, and the rules by which found files become ordered stream sources. */
@RunWith(RobolectricTestRunner::class)
class TelegramSourcesTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Both are lazy, so a test that never touches them builds neither.
     */
    private val repository by lazy { TelegramRepository(app) }
    private val resolver by lazy { TelegramSourceResolver(repository, TelegramStreamingProxy(repository)) }

    @Before
    fun clear() = runBlocking {
        app.settingsDataStore.edit {
            it.remove(TelegramRepository.KEY_EXCLUDED_CHATS)
            it.remove(TelegramRepository.KEY_SEARCH_ON_CLICK_ONLY)
        }
        // Unit makes runBlocking return Unit; JUnit 4 needs @Before methods to return void.
        Unit
    }

    /**
     * Polls at most 200 times, about two seconds plus the looper work. Each round idles the main
     * looper so posted coroutines run, then reads. After the last round it returns one more read
     * without checking it, so the caller's assertion reports the actual value instead of a
     * timeout.
     */
    private fun <T> awaitMain(read: suspend () -> T, until: (T) -> Boolean): T {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            val value = runBlocking { read() }
            if (until(value)) return value
            Thread.sleep(10)
        }
        return runBlocking { read() }
    }

    @Test
    fun settingsScreenSavesItsChoicesAndSearchesFindNothingSignedOut() {
        val viewModel = TelegramSettingsViewModel_Factory.newInstance(repository)
        // With the key removed in @Before, search-on-click-only defaults to true.
        assertTrue(viewModel.uiState.value.searchOnClickOnly)
        awaitMain({ viewModel.uiState.value.authState }) { it == TelegramAuthState.WaitPhoneNumber }

        viewModel.setSearchOnClickOnly(false)
        // The non-numeric "chat" is dropped and the spaced numbers are accepted, so the view model
        // must trim before storing; compare the strict parsing in storedChatIdsAreReadStrictly.
        viewModel.setExcludedChatIds("-1001, 42, chat")
        assertEquals(setOf(-1001L, 42L), awaitMain({ repository.getExcludedChatIds().first() }) { it.isNotEmpty() })
        assertFalse(awaitMain({ repository.getSearchOnClickOnly().first() }) { !it })
        val state = awaitMain({ viewModel.uiState.value }) { it.excludedChatIds.isNotEmpty() && !it.searchOnClickOnly }
        assertEquals(setOf(-1001L, 42L), state.excludedChatIds)

        // While signed out, resolution returns no sources and the flag set to true.
        val resolution = runBlocking { resolver.resolveDetailed("Arrival", 2016, imdbId = "tt2543164", isMovie = true) }
        assertEquals(TelegramResolution(emptyList(), true), resolution)
    }

    @Test
    fun twoStepAccountsNeedTheirPasswordAndLoggingOutEndsTheSession() = runBlocking<Unit> { withTimeout(20_000) {
        val service = java.io.File(app.filesDir, org.drinkless.tdlib.Client.SERVICE_FOLDER).apply { mkdirs() }
        java.io.File(service, "Films").mkdirs()
        // A 64-byte file whose byte i equals i, so any range read can be checked against its
        // offsets.
        java.io.File(service, "Films/Arrival.2016.mkv").writeBytes(ByteArray(64) { it.toByte() })
        java.io.File(service, org.drinkless.tdlib.Client.PASSWORD_FILE).writeText("hunter2")
        repository.start()
        repository.authState.first { it == TelegramAuthState.WaitPhoneNumber }
        // Errors come back as code strings; null means the step succeeded.
        assertEquals("PHONE_NUMBER_INVALID", repository.sendPhoneNumber("+12"))
        assertNull(repository.sendPhoneNumber("+44 20 7946 0000"))
        // The login code is read from the file the Client writes.
        val code = java.io.File(service, org.drinkless.tdlib.Client.CODE_FILE).readText()
        assertNull(repository.checkCode(code))
        // Because a password file exists, the account is two-step and stops at WaitPassword after
        // the code.
        assertEquals(TelegramAuthState.WaitPassword, repository.authState.value)
        assertEquals("PASSWORD_HASH_INVALID", repository.checkPassword("hunter3"))
        assertNull(repository.checkPassword("hunter2"))
        repository.authState.first { it is TelegramAuthState.Ready }
        val file = repository.searchVideos("arrival", TelegramSearchFilter.VIDEO) {}.single()
        assertNull(repository.getFileInfo(file.fileId)!!.first)
        // Asking for 10 bytes at offset 60 of a 64-byte file returns only the 4 that remain.
        assertEquals((60..63).map { it.toByte() }, repository.readFilePart(file.fileId, 60, 10)!!.toList())

        // Disconnecting returns to WaitPhoneNumber. Search then finds nothing, and the old code is
        // refused as an unexpected request.
        repository.disconnect()
        repository.authState.first { it == TelegramAuthState.WaitPhoneNumber }
        assertEquals(emptyList<TelegramVideoMessage>(), repository.searchVideos("arrival", TelegramSearchFilter.VIDEO) {})
        assertEquals("UNEXPECTED_REQUEST", repository.checkCode(code))
    } }

    @Test
    fun storedChatIdsAreReadStrictly() = runBlocking {
        app.settingsDataStore.edit { it[TelegramRepository.KEY_EXCLUDED_CHATS] = "7, 42,x,9" }
        // Stored values are parsed strictly: " 42" with its leading space and "x" are both
        // rejected, leaving 7 and 9.
        assertEquals(setOf(7L, 9L), repository.getExcludedChatIds().first())
        app.settingsDataStore.edit { it[TelegramRepository.KEY_EXCLUDED_CHATS] = "" }
        assertEquals(emptySet<Long>(), repository.getExcludedChatIds().first())
    }

    @Test
    fun sourcesOrderAndExcludedChats() {
        // The chat id is also passed as the int field, which ends up in the proxy URL below.
        fun message(chat: Long, name: String, size: Long) =
            TelegramVideoMessage(chat, "Chat $chat", 1, chat.toInt(), name, size)
        val small1080 = resolver.toStreamSource(message(1, "Arrival.2016.1080p.mkv", 1_000))
        val big1080 = resolver.toStreamSource(message(2, "Arrival.2016.1080p.mkv", 5_000))
        val uhd = resolver.toStreamSource(message(3, "Arrival 2016 2160p.mkv", 10))
        val hebrew = resolver.toStreamSource(message(4, "\u05D4\u05D2\u05E2\u05D4 Arrival 720p.mkv", 10))
        val all = listOf(small1080, hebrew, big1080, uhd)

        // For "en", 2160p ranks first, then 1080p with the larger file ahead of the smaller one,
        // and the 720p Hebrew-script name comes last.
        assertEquals(listOf(uhd, big1080, small1080, hebrew), resolver.sortSources(all, "en"))
        // For "he", a name in the user's script is moved ahead of higher resolutions.
        assertEquals(listOf(hebrew, uhd, big1080, small1080), resolver.sortSources(all, "he"))
        // Sources point at the local streaming proxy on loopback, keyed by the value passed as
        // chat.toInt(), here 3.
        assertEquals("http://127.0.0.1:${TelegramStreamingProxy.PORT}/telegram/3", uhd.url)

        // A message from an excluded chat is refused, and one from any other chat is allowed.
        assertFalse(TelegramSourceResolver.isAllowedSource(setOf(2L), message(2, "a", 1)))
        assertTrue(TelegramSourceResolver.isAllowedSource(setOf(2L), message(5, "a", 1)))
    }

    @Test
    fun fileNamesMatchTitleYearAndEpisode() {
        val matcher = resolver.matcher
        // For episodes, the SxxEyy tag must be present and must match exactly.
        assertTrue(matcher.matches("The.Office.S02E03.720p.mkv", "The Office", null, 2, 3))
        assertFalse(matcher.matches("The.Office.S02E04.720p.mkv", "The Office", null, 2, 3))
        assertFalse(matcher.matches("The Office 720p.mkv", "The Office", null, 2, 3))
        // A year one off is accepted, but 1996 against 2016 is not.
        assertTrue(matcher.matches("Arrival.2017.mkv", "Arrival", 2016, null, null))
        assertFalse(matcher.matches("Arrival.1996.mkv", "Arrival", 2016, null, null))
        // The title must match as a whole word, so "Arrivals" fails.
        assertFalse(matcher.matches("Arrivals.2016.mkv", "Arrival", 2016, null, null))
    }

    @Test
    fun cacheKeepsOnlyCompleteResultsUntilTheyExpire() {
        var now = 1_000L
        val cache = TelegramResultCache<StreamSource> { now }
        val sources = listOf(StreamSource(source = "a"))
        // Incomplete results are refused; put reports false and nothing is cached.
        assertFalse(cache.put("k", sources, complete = false, ttlMs = 500))
        assertNull(cache.get("k"))
        assertTrue(cache.put("k", sources, complete = true, ttlMs = 500))
        // Stored at 1000 with a 500 ms ttl, the entry lives while now < 1500, so 1499 hits and
        // 1500 misses.
        now = 1_499L
        assertEquals(sources, cache.get("k"))
        now = 1_500L
        assertNull(cache.get("k"))
    }

    @Test
    fun rangeHeaders() {
        val proxy = TelegramStreamingProxy(repository)
        // An open end or open start comes back as null, and a missing header or a unit other than
        // bytes gives (null, null).
        assertEquals(100L to 199L, proxy.parseRange("bytes=100-199"))
        assertEquals(100L to null, proxy.parseRange("bytes=100-"))
        assertEquals(null to 500L, proxy.parseRange("bytes=-500"))
        assertEquals(null to null, proxy.parseRange(null))
        assertEquals(null to null, proxy.parseRange("items=1-2"))
    }
}
