/*
 * Checks that the per-profile bilingual subtitle settings store seeds its values from a profile's
 * older subtitle keys, writes changes back after a debounce, follows profile switches, and that
 * the JSON codec survives bad input. Each test builds the store over a real preferences DataStore
 * in a temporary directory. A MutableStateFlow holding the current profile id drives which profile
 * it loads. The store loads asynchronously, so tests poll loadedProfileId or the settings value
 * with a timeout rather than reading right after construction.
 */
package com.zenvaria.tv.ui.screens.player.subtitles.bilingual

import android.app.Application
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BilingualSubtitleSettingsStoreTest {
    /**
     * JUnit makes a new instance per test, so each test gets its own temporary directory and
     * preferences file.
     */
    private val dir = Files.createTempDirectory("bilingual").toFile()
    /**
     * SupervisorJob keeps one failed child from cancelling the DataStore and the store's own
     * coroutines. The scope is cancelled in tearDown before the directory is deleted.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val dataStore = PreferenceDataStoreFactory.create(scope = scope) { File(dir, "settings.preferences_pb") }
    /**
     * Emitting a new id here is what makes the store load another profile.
     */
    private val profile = MutableStateFlow("p1")

    @After
    fun tearDown() {
        scope.cancel()
        dir.deleteRecursively()
    }

    /**
     * Polls every 10 ms until the store reports it has loaded the given profile. withTimeout
     * throws after 5 s, so a store that never loads fails the test instead of hanging it.
     */
    private suspend fun BilingualSubtitleSettingsStore.awaitLoaded(id: String) = withTimeout(5_000) {
        while (loadedProfileId.value != id) delay(10)
    }

    @Test
    fun eachProfileKeepsItsBilingualSettingsSeededFromItsOldSubtitleLook() = runBlocking {
        // Only the old per-profile keys are written and there is no bilingual entry yet, so the
        // store must derive one from them.
        dataStore.edit {
            it[stringPreferencesKey("profile_p1_subtitle_size")] = "Large"
            it[stringPreferencesKey("profile_p1_subtitle_color")] = "yellow"
            it[stringPreferencesKey("profile_p1_subtitle_style")] = "background"
            it[intPreferencesKey("profile_p1_subtitle_vertical_pct")] = 20
            it[booleanPreferencesKey("profile_p1_subtitle_stylized")] = true
        }
        val store = BilingualSubtitleSettingsStore(dataStore, profile, scope, persistDebounceMs = 20)
        store.awaitLoaded("p1")

        val seeded = store.settings.value
        // "Large" seeds an original size of 29 sp and "yellow" becomes a hex colour on the
        // translation line. "background" turns the background on and the outline off.
        assertEquals(29, seeded.original.sizeSp)
        assertEquals("#FFFF00", seeded.translation.textColorHex)
        assertTrue(seeded.original.background)
        assertEquals(SubtitleOutline.NONE, seeded.original.outline)
        assertEquals(20, seeded.bottomPercent)
        // The seed is written back for the profile.
        withTimeout(5_000) { while (dataStore.data.first()[BilingualSubtitleSettingsStore.keyFor("p1")] == null) delay(10) }

        // A later change of the old size setting rescales the lines by the same ratio.
        dataStore.edit { it[stringPreferencesKey("profile_p1_subtitle_size")] = "Small" }
        // The old key is edited behind the store's back, so the test waits for the observed change
        // rather than reading at once.
        withTimeout(5_000) { while (store.settings.value.original.sizeSp == 29) delay(10) }
        // Going from "Large" to "Small" takes the line from 29 to 19 sp.
        assertEquals(19, store.settings.value.original.sizeSp)

        // A burst of edits is written once, with the last value.
        store.update { it.copy(smartEnabled = true) }
        // bottomPercent 400 is out of range, and the persisted value shows it clamped to 90.
        store.update { it.copy(secondaryLanguage = "zh-TW", bottomPercent = 400) }
        // flush writes the pending debounced change now instead of after persistDebounceMs.
        store.flush()
        val persisted = store.readPersisted()
        assertTrue(persisted.smartEnabled)
        // The "zh-TW" tag is persisted as the Traditional Chinese language.
        assertEquals(SubtitleLanguage.TRADITIONAL_CHINESE, persisted.secondary)
        assertEquals(90, persisted.bottomPercent)

        // Switching profile loads that profile's own settings.
        profile.value = "p2"
        store.awaitLoaded("p2")
        // p2 has nothing stored, so it gets defaults rather than p1's smartEnabled.
        assertFalse(store.settings.value.smartEnabled)
        store.resetToDefaults()
        assertEquals(BilingualSubtitleSettings.DEFAULT.original, store.settings.value.original)
    }

    @Test
    fun editsMadeBeforeTheProfileLoadsAreKept() = runBlocking {
        dataStore.edit {
            // Bilingual JSON is stored ahead of the store, so loading p1 finds existing settings
            // with TRANSLATION_ONLY.
            it[BilingualSubtitleSettingsStore.keyFor("p1")] = BilingualSettingsCodec.encode(
                BilingualSubtitleSettings.DEFAULT.copy(mode = BilingualDisplayMode.TRANSLATION_ONLY, legacyAppearance = LegacySubtitleAppearance()),
            )
        }
        profile.value = "p1"
        // The profile is already p1 when the store is built, but the first load has not finished
        // when update runs.
        val store = BilingualSubtitleSettingsStore(dataStore, profile, scope, persistDebounceMs = 20)
        // Nothing is loaded yet: the edit is queued and replayed over the stored settings.
        store.update { it.copy(order = BilingualOrder.TRANSLATION_FIRST) }
        store.flush()
        store.awaitLoaded("p1")

        val persisted = store.readPersisted()
        assertEquals(BilingualOrder.TRANSLATION_FIRST, persisted.order)
        // Both the queued order change and the stored mode survive, so the edit was applied on top
        // of what was stored, not on top of defaults.
        assertEquals(BilingualDisplayMode.TRANSLATION_ONLY, persisted.mode)
        // A load of the snapshot taken before the flush may pass first; the next one shows the edit.
        withTimeout(5_000) { while (store.settings.value.order != persisted.order) delay(10) }
    }

    @Test
    fun theCodecToleratesOldAndBrokenJson() {
        // Unparsable JSON falls back to the whole default. decodeOrNull returns null for blank
        // input.
        assertEquals(BilingualSubtitleSettings.DEFAULT, BilingualSettingsCodec.decode("{broken"))
        assertNull(BilingualSettingsCodec.decodeOrNull(" "))
        // Unknown keys are ignored and an unknown order value falls back to ORIGINAL_FIRST. sizeSp
        // 400 is clamped to MAX_SIZE_SP, the three-digit colour "f0a" expands to "#FF00AA", and an
        // empty secondaryLanguage means AUTO.
        val decoded = BilingualSettingsCodec.decode(
            """{"mode":"translation","unknownKey":1,"order":"sideways","original":{"sizeSp":400,"textColorHex":"f0a"},"secondaryLanguage":""}""",
        )
        assertEquals(BilingualDisplayMode.TRANSLATION_ONLY, decoded.mode)
        assertEquals(BilingualOrder.ORIGINAL_FIRST, decoded.order)
        assertEquals(BilingualLineStyle.MAX_SIZE_SP, decoded.original.sizeSp)
        assertEquals("#FF00AA", decoded.original.textColorHex)
        assertEquals(SubtitleLanguage.AUTO, decoded.secondaryLanguage)
        // Encoding and then decoding gives an equal value, so the normalised result is stable.
        assertEquals(decoded, BilingualSettingsCodec.decode(BilingualSettingsCodec.encode(decoded)))
    }
}
