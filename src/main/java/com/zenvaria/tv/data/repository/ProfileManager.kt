package com.zenvaria.tv.data.repository

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import com.zenvaria.tv.data.model.Profile
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map

/**
 * Manager for handling profile-specific data storage
 */
@Singleton
class ProfileManager @Inject constructor(
    @ApplicationContext private val context: Context,
    private val profileRepository: ProfileRepository
) {
    /**
     * Used both as a fallback id and as the fallback display name, so the name flow can read
     * "default" before any profile loads.
     */
    private val DEFAULT_PROFILE_ID = "default"

    // Current profile state - thread-safe StateFlow
    private val _currentProfileId = MutableStateFlow(DEFAULT_PROFILE_ID)
    /**
     * Cached so key builders can read the id without suspending; it is only as fresh as the last
     * collected flow emission or setter call.
     */
    val currentProfileId: StateFlow<String> = _currentProfileId.asStateFlow()

    private val _currentProfileName = MutableStateFlow(DEFAULT_PROFILE_ID)
    val currentProfileName: StateFlow<String> = _currentProfileName.asStateFlow()

    // Active profile flows from repository
    val activeProfileId: Flow<String> = profileRepository.activeProfileId
        .map { id ->
            val resolved = id ?: DEFAULT_PROFILE_ID
            // Update the StateFlow atomically
            _currentProfileId.value = resolved
            // The cache is updated only while someone collects this flow; it is a side effect of
            // map.
            resolved
        }

    val activeProfileName: Flow<String> = profileRepository.activeProfile
        .map { profile ->
            val name = profile?.name?.lowercase()?.takeIf { it.isNotBlank() } ?: DEFAULT_PROFILE_ID
            _currentProfileName.value = name
            name
        }

    /**
     * Initialize the cached profile id and name from the active profile
     */
    suspend fun initialize() {
        val profile = profileRepository.getActiveProfile()
        val id = profile?.id ?: DEFAULT_PROFILE_ID
        _currentProfileId.value = id
        // Unlike activeProfileName, a blank name here falls back to the id.
        _currentProfileName.value = profile?.name?.lowercase()?.takeIf { it.isNotBlank() } ?: id
    }

    /**
     * Get the active profile from the repository
     * Returns null if no profile is active
     */
    suspend fun getActiveProfile(): Profile? {
        return profileRepository.getActiveProfile()
    }

    /**
     * Generate a profile-specific key prefix
     * Format: "profile_{profileId}_"
     */
    fun getKeyPrefix(): String {
        // Built from the cached id, so keys made before initialize or getProfileId point at the
        // "default" profile.
        return "profile_${getProfileIdSync()}_"
    }

    /**
     * Suspend function to get the current profile ID from repository
     */
    suspend fun getProfileId(): String {
        val id = profileRepository.getActiveProfileId() ?: DEFAULT_PROFILE_ID
        _currentProfileId.value = id
        return id
    }

    /**
     * Get current profile ID synchronously (non-blocking)
     * Uses the cached StateFlow value
     */
    fun getProfileIdSync(): String {
        return _currentProfileId.value
    }

    fun getProfileNameSync(): String {
        return _currentProfileName.value.ifBlank { getProfileIdSync() }
    }

    /**
     * Check if current profile is the default profile
     */
    fun isDefaultProfile(): Boolean {
        return getProfileIdSync() == DEFAULT_PROFILE_ID
    }

    /**
     * Set the current profile ID directly
     */
    fun setCurrentProfileId(profileId: String) {
        _currentProfileId.value = profileId
        // The name is replaced only when blank, so switching ids can leave the previous profile's
        // name cached.
        if (_currentProfileName.value.isBlank()) {
            _currentProfileName.value = profileId
        }
    }

    fun setCurrentProfileName(profileName: String) {
        // Blank names are ignored and keep the current value.
        val normalized = profileName.lowercase().takeIf { it.isNotBlank() } ?: return
        _currentProfileName.value = normalized
    }

    /**
     * Generate profile-scoped keys
     * These ensure data isolation between different profiles
     */
    fun profileBooleanKey(name: String): Preferences.Key<Boolean> {
        // The four typed builders produce the same key string; the type is only carried by the
        // name of the method.
        return booleanPreferencesKey("profile_${getProfileIdSync()}_$name")
    }

    fun profileStringKey(name: String): Preferences.Key<String> {
        return stringPreferencesKey("profile_${getProfileIdSync()}_$name")
    }

    fun profileIntKey(name: String): Preferences.Key<Int> {
        return intPreferencesKey("profile_${getProfileIdSync()}_$name")
    }

    fun profileLongKey(name: String): Preferences.Key<Long> {
        return longPreferencesKey("profile_${getProfileIdSync()}_$name")
    }

    /**
     * Scopes to an explicit profile id, independent of the cached current one.
     */
    fun profileBooleanKeyFor(profileId: String, name: String): Preferences.Key<Boolean> {
        return booleanPreferencesKey("profile_${profileId}_$name")
    }

    fun profileStringKeyFor(profileId: String, name: String): Preferences.Key<String> {
        return stringPreferencesKey("profile_${profileId}_$name")
    }

    fun profileIntKeyFor(profileId: String, name: String): Preferences.Key<Int> {
        return intPreferencesKey("profile_${profileId}_$name")
    }

    fun profileLongKeyFor(profileId: String, name: String): Preferences.Key<Long> {
        return longPreferencesKey("profile_${profileId}_$name")
    }
}
