/*
 * Exercises the app's DataStore extensions on the Robolectric application. Values edited into
 * settingsDataStore read back through its data flow. resolveAppLanguage prefers a per-profile
 * language key over the general one. The settings, profiles and Trakt stores hold separate values
 * under the same key name. Each read takes the first emission of a store's flow after the edit has
 * completed.
 */
package com.zenvaria.tv.util

import android.app.Application
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The settings store reads back what it wrote, per profile, apart from the other stores. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SettingsDataStoreTest {
    /**
     * A getter, so every use reads the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun settingsWrittenAreReadBackAndDecideTheProfilesLanguage() = runBlocking {
        // One edit writes all four keys, and edit returns once the change is applied, so the read
        // after it sees them.
        app.settingsDataStore.edit {
            it[ACCENT_COLOR_KEY] = "#FF3366"
            it[OLED_BLACK_BACKGROUND_KEY] = true
            it[stringPreferencesKey("content_language")] = "de-DE"
            it[stringPreferencesKey("profile_kid_content_language")] = "fr-FR"
        }
        val prefs = app.settingsDataStore.data.first()
        assertEquals("#FF3366", prefs[ACCENT_COLOR_KEY])
        assertEquals(true, prefs[OLED_BLACK_BACKGROUND_KEY])
        // The kid profile has its own profile_kid_content_language and gets fr-FR; adult has none
        // and falls back to content_language, de-DE.
        assertEquals("fr-FR", resolveAppLanguage(prefs, "kid"))
        assertEquals("de-DE", resolveAppLanguage(prefs, "adult"))

        // Removing the key leaves no value, so the next read gives null rather than the old
        // colour.
        app.settingsDataStore.edit { it.remove(ACCENT_COLOR_KEY) }
        assertNull(app.settingsDataStore.data.first()[ACCENT_COLOR_KEY])
    }

    @Test
    fun theSettingsProfilesAndTraktStoresKeepTheirValuesApart() = runBlocking {
        // One key name, written with a different value to each store.
        val key = stringPreferencesKey("shared_name")
        app.settingsDataStore.edit { it[key] = "settings" }
        app.profilesDataStore.edit { it[key] = "profiles" }
        app.traktDataStore.edit { it[key] = "trakt" }
        // Each store reads back only its own write, so a write to one never reaches the others.
        assertEquals("settings", app.settingsDataStore.data.first()[key])
        assertEquals("profiles", app.profilesDataStore.data.first()[key])
        assertEquals("trakt", app.traktDataStore.data.first()[key])
    }
}
