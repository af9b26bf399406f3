/*
 * Writes imported MdbList and Simkl credentials for each profile into a preferences edit. For
 * MdbList, a non-blank access token takes priority over an API key. The token path stores the
 * access, refresh and expiry entries and drops the API key. The API-key path drops all token
 * entries. When neither is present, every MdbList credential key is removed. Simkl access tokens
 * are encrypted with SecureStorage before they are written.
 */
package com.zenvaria.tv.data.repository.sync

import androidx.datastore.preferences.core.MutablePreferences
import com.zenvaria.tv.util.SecureStorage

internal class SyncProviderStoreImportForProfilesClosure3(
    private val mdbListValuesToApply: Map<String, SyncProviderStore.ProfileSyncSelection>,
    private val simklValuesToApply: Map<String, SyncProviderStore.ProfileSyncSelection>,
    private val store: SyncProviderStore
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        mdbListValuesToApply.forEach { (profileId, selection) ->
            val apiKey = selection.mdbListApiKey?.trim().orEmpty()
            val accessToken = selection.mdbListAccessToken?.trim().orEmpty()
            val refreshToken = selection.mdbListRefreshToken?.trim().orEmpty()
            val expiresAt = selection.mdbListTokenExpiresAt
            // The reconnect flag is cleared for every imported MdbList profile, whichever branch
            // follows.
            preferences.remove(store.mdbListReconnectKeyFor(profileId))
            when {
                accessToken.isNotEmpty() -> {
                    preferences.set(
                        store.mdbListAccessTokenKeyFor(profileId),
                        accessToken
                    )
                    // A missing refresh token removes the stored one, so an old refresh token is
                    // not kept next to the new access token.
                    if (refreshToken.isNotEmpty()) {
                        preferences.set(
                            store.mdbListRefreshTokenKeyFor(profileId),
                            refreshToken
                        )
                    } else {
                        preferences.remove(store.mdbListRefreshTokenKeyFor(profileId))
                    }
                    // An expiry that is null, zero or negative counts as unknown and is removed.
                    if (expiresAt != null && expiresAt > 0L) {
                        preferences.set(
                            store.mdbListTokenExpiresAtKeyFor(profileId),
                            expiresAt
                        )
                    } else {
                        preferences.remove(store.mdbListTokenExpiresAtKeyFor(profileId))
                    }
                    // The token and the API key are exclusive. For example, importing both keeps
                    // only the token.
                    preferences.remove(store.mdbListKeyFor(profileId))
                }
                apiKey.isNotEmpty() -> {
                    preferences.set(store.mdbListKeyFor(profileId), apiKey)
                    preferences.remove(store.mdbListAccessTokenKeyFor(profileId))
                    preferences.remove(store.mdbListRefreshTokenKeyFor(profileId))
                    preferences.remove(store.mdbListTokenExpiresAtKeyFor(profileId))
                }
                else -> {
                    preferences.remove(store.mdbListKeyFor(profileId))
                    preferences.remove(store.mdbListAccessTokenKeyFor(profileId))
                    preferences.remove(store.mdbListRefreshTokenKeyFor(profileId))
                    preferences.remove(store.mdbListTokenExpiresAtKeyFor(profileId))
                }
            }
        }
        simklValuesToApply.forEach { (profileId, selection) ->
            val accessToken = selection.simklAccessToken?.trim().orEmpty()
            if (accessToken.isEmpty()) {
                preferences.remove(store.simklAccessTokenKeyFor(profileId))
            } else {
                // Preferences receive the encrypted result, not the plain token. The second
                // argument to encrypt is one fixed string shared by every profile.
                preferences.set(
                    store.simklAccessTokenKeyFor(profileId),
                    SecureStorage.encrypt(
                        accessToken,
                        "arvio_simkl_access_token"
                    )
                )
            }
        }
    }
}
