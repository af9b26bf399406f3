/*
 * Runs inside a preferences edit and, for each profile in the cloud token map, asks
 * shouldApplyCloudCredential whether the cloud token should replace the local one, passing both
 * update timestamps and whether each side holds a non-blank access token. When it should, the
 * reconnect flag and session health are cleared, the token keys are rewritten or removed, and the
 * shared changed flag is set to true; nothing here resets it to false.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.repository.sync.shouldApplyCloudCredential
import java.util.concurrent.atomic.AtomicReference
import androidx.datastore.preferences.core.MutablePreferences

// Applies cloud Trakt tokens to each profile's stored credentials when the cloud copy should win.
internal class TraktRepositoryImportTokensForProfilesClosure2(
    private val tokens: Map<String, TraktRepository.CloudTraktToken>,
    private val repository: TraktRepository,
    private val changed: AtomicReference<Boolean?>
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        tokens.forEach { (profileId, token) ->
            val accessKey = repository.profileManager.profileStringKeyFor(profileId, "trakt_access_token")
            val refreshKey = repository.profileManager.profileStringKeyFor(profileId, "trakt_refresh_token")
            val expiresKey = repository.profileManager.profileLongKeyFor(profileId, "trakt_expires_at")
            val updatedKey = repository.profileManager.profileLongKeyFor(profileId, "trakt_token_updated_at_v3")
            val cloudUpdatedAt = token.updatedAt
            val localUpdatedAt = preferences[updatedKey]
            val cloudHasToken = !token.accessToken.isNullOrBlank()
            val localHasToken = !preferences[accessKey].isNullOrBlank()
            if (shouldApplyCloudCredential(cloudUpdatedAt, localUpdatedAt, cloudHasToken, localHasToken)) {
                changed.set(true)
                // Trimming first means a whitespace-only cloud token counts as empty, which
                // removes all three token keys for that profile.
                val cloudAccessToken = token.accessToken?.trim().orEmpty()
                preferences.remove(repository.profileManager.profileBooleanKeyFor(profileId, "trakt_reconnect_required"))
                repository.traktSession.clearHealth(preferences, profileId)
                if (cloudAccessToken.isEmpty()) {
                    preferences.remove(accessKey)
                    preferences.remove(refreshKey)
                    preferences.remove(expiresKey)
                } else {
                    preferences[accessKey] = cloudAccessToken
                    // A missing cloud refresh token or expiry removes the stored value, so stale
                    // values never stay beside the new access token.
                    token.refreshToken?.let { preferences[refreshKey] = it } ?: preferences.remove(refreshKey)
                    token.expiresAt?.let { preferences[expiresKey] = traktExpirySeconds(it) } ?: preferences.remove(expiresKey)
                }
                // Only a positive cloud timestamp is written; a null or zero value leaves the
                // local timestamp as it was.
                token.updatedAt
                    ?.takeIf { it > 0L }
                    ?.let { preferences[updatedKey] = it }
            }
        }
    }
}
