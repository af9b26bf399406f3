/*
 * Checks how StreamIntegrationRepository reads each profile's integration order and on/off
 * switches from the settings data store. setUp clears both the settings and profile stores, so
 * every test starts on the default profile with nothing saved. store writes raw values under the
 * repository's own keys, so these tests cover how saved text is read and cleaned, not any write
 * method of the repository.
 */
package com.zenvaria.tv.data.repository

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import org.robolectric.RuntimeEnvironment
import com.zenvaria.tv.data.model.StreamIntegrationConfig
import com.zenvaria.tv.data.model.StreamIntegrationType
import com.zenvaria.tv.data.model.StreamIntegrationType.HOME_SERVER
import com.zenvaria.tv.data.model.StreamIntegrationType.IPTV_VOD
import com.zenvaria.tv.data.model.StreamIntegrationType.PLUGINS
import com.zenvaria.tv.util.profilesDataStore
import com.zenvaria.tv.util.settingsDataStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StreamIntegrationRepositoryTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var repository: StreamIntegrationRepository

    @Before
    fun setUp() = runBlocking {
        context.settingsDataStore.edit { it.clear() }
        context.profilesDataStore.edit { it.clear() }
        repository = StreamIntegrationRepository(context, ProfileManager(context, ProfileRepository(context)))
    }

    /**
     * A null order leaves the order key unset. A type given as disabled is stored as false under
     * that profile's switch key.
     */
    private suspend fun store(profileId: String, order: String?, disabled: StreamIntegrationType? = null) {
        context.settingsDataStore.edit { prefs ->
            order?.let { prefs[repository.orderKey(profileId)] = it }
            disabled?.let { prefs[repository.enabledKey(profileId, it)] = false }
        }
    }

    @Test
    fun `the saved order comes first, then the types it leaves out, each with its switch`() = runBlocking {
        // The saved order names two types, so HOME_SERVER, left out of it, is appended after them.
        // Switches default to on.
        store("default", "plugins,iptv_vod", disabled = IPTV_VOD)

        assertEquals(
            listOf(
                StreamIntegrationConfig(PLUGINS, enabled = true, position = 0),
                StreamIntegrationConfig(IPTV_VOD, enabled = false, position = 1),
                StreamIntegrationConfig(HOME_SERVER, enabled = true, position = 2)
            ),
            repository.observeConfigs().first()
        )
        // The switch lookup reads the same stored false that the config list shows.
        assertFalse(repository.observeIntegrationEnabled(IPTV_VOD).first())
        assertTrue(repository.observeIntegrationEnabled(PLUGINS).first())
    }

    @Test
    fun `unknown, blank and repeated ids in the saved order are dropped`() = runBlocking {
        // bogus is unknown and the empty entry is blank, so both are dropped. Plugins matches
        // PLUGINS regardless of case, and the second plugins is a repeat. home_server is kept, and
        // IPTV_VOD is appended at the end.
        store("default", "bogus,,Plugins,plugins,home_server")

        assertEquals(
            listOf(PLUGINS, HOME_SERVER, IPTV_VOD),
            repository.observeConfigs().first().map { it.type }
        )
        // Positions are renumbered from zero after the dropped ids, with no gaps.
        assertEquals(listOf(0, 1, 2), repository.observeConfigs().first().map { it.position })
    }

    @Test
    fun `each profile reads its own order and switches`() = runBlocking {
        store("default", "plugins", disabled = PLUGINS)
        // With kid active, the default profile's saved order and switch no longer apply, so the
        // defaults come back.
        context.profilesDataStore.edit { it[stringPreferencesKey("active_profile_id")] = "kid" }

        val configs = repository.observeConfigs().first()

        assertEquals(StreamIntegrationType.DEFAULT_ORDER, configs.map { it.type })
        assertTrue(configs.all { it.enabled })
    }
}
