/*
 * Keeps each profile's order and on/off flags for the non-add-on stream sources in the settings
 * DataStore, under keys built from the profile id. observeConfigs and observeIntegrationEnabled
 * follow activeProfileId through transformLatest, so a profile switch drops the reading of the old
 * profile's keys and starts on the new one's. enabledProviderIds reads the current enabled state
 * once and turns it into the set of providers a lookup may ask. An empty set means none may be
 * asked, while null means all may be.
 */
package com.zenvaria.tv.data.repository

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import com.zenvaria.tv.data.model.StreamIntegrationConfig
import com.zenvaria.tv.data.model.StreamIntegrationType
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.transformLatest

/**
 * Order and on/off state of the stream sources besides add-ons (home server, IPTV VOD, plugins),
 * kept per profile in the settings DataStore.
 */
@OptIn(ExperimentalCoroutinesApi::class)
@Singleton
class StreamIntegrationRepository @Inject constructor(
    @ApplicationContext val context: Context,
    private val profileManager: ProfileManager
) {
    /** Comma-separated [StreamIntegrationType] ids in the profile's order. */
    fun orderKey(profileId: String): Preferences.Key<String> =
        stringPreferencesKey("profile_${profileId}_stream_integration_order")

    /**
     * Example: profile p and a type whose enum name is X_Y give the key
     * profile_p_stream_integration_x_y_enabled. The enum name is lower-cased into the key, so
     * renaming a constant moves the place its flag is stored.
     */
    fun enabledKey(profileId: String, type: StreamIntegrationType): Preferences.Key<Boolean> =
        booleanPreferencesKey("profile_${profileId}_stream_integration_${type.name.lowercase()}_enabled")

    /**
     * The active profile's integrations in their order, each with its enabled flag; follows
     * profile switches.
     */
    fun observeConfigs(): Flow<List<StreamIntegrationConfig>> =
        profileManager.activeProfileId.transformLatest(
            StreamIntegrationRepositoryObserveConfigsInlinedFlatMapLatestClosure(this)
        )

    /**
     * The providers of [type] a lookup may ask: none while the integration is switched off for the
     * active profile, else only [providerId] when given, else all (null).
     */
    suspend fun enabledProviderIds(type: StreamIntegrationType, providerId: String? = null): Set<String>? =
        if (!observeIntegrationEnabled(type).first()) emptySet() else providerId?.takeIf { it.isNotBlank() }?.let { setOf(it) }

    /** Whether [type] is switched on for the active profile. */
    fun observeIntegrationEnabled(type: StreamIntegrationType): Flow<Boolean> =
        profileManager.activeProfileId.transformLatest(
            StreamIntegrationRepositoryObserveIntegrationEnabledInlinedFlatMapLatestClosure(this, type)
        )
}
