/*
 * Keeps each profile's tracking setup. The provider, read modes and write flags live in the
 * settings store, the Simkl and MDBList tokens in the credentials store, and the updated-at stamps
 * of both in the settings store. Every key is scoped to a profile through ProfileManager, and
 * every profile id parameter defaults to the profile active at call time. Setters edit one store
 * at a time, so a credential change is two separate edits: the token, then its stamp.
 * exportForProfiles reads snapshots of both stores and fills in missing stamps, and
 * importForProfiles compares those stamps part by part and writes only the newer parts.
 */
package com.zenvaria.tv.data.repository.sync

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import com.zenvaria.tv.data.repository.ProfileManager
import com.zenvaria.tv.util.SecureStorage
import com.zenvaria.tv.util.settingsDataStore
import com.zenvaria.tv.util.traktDataStore
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.atomic.AtomicReference
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first

/**
 * Per-profile choice of tracking provider, read modes and write targets (in the settings store),
 * and the Simkl and MDBList credentials (in the credentials store, beside Trakt's tokens). Every
 * change of a choice or credential stamps an updated-at time, which decides which side wins when
 * profiles are exported to and imported from the cloud account.
 */
@Singleton
class SyncProviderStore @Inject constructor(
    @ApplicationContext private val context: Context,
    private val profileManager: ProfileManager
) {
    /**
     * This is a getter rather than a stored value, so each use goes to the context's store. This
     * store holds the choices and every updated-at stamp, including the stamps that date
     * credentials.
     */
    private val settings get() = context.settingsDataStore
    /**
     * Trakt's tokens share this store with Simkl's and MDBList's. Any change here, Trakt's
     * included, makes mdbListConnection recompute, and distinctUntilChanged then drops results
     * equal to the previous one.
     */
    private val credentials get() = context.traktDataStore

    /** What the settings screen shows for one profile; a write flag never set reads as null. */
    data class TrackingPreferences(
        val provider: SyncProvider,
        val watchlistReadMode: TrackingReadMode,
        val continueWatchingReadMode: TrackingReadMode,
        val watchedReadMode: TrackingReadMode,
        val writeToTrakt: Boolean?,
        val writeToSimkl: Boolean?,
        val writeToWeTrakr: Boolean?
    )

    /**
     * One profile's tracking choices and credentials as exported to or imported from the cloud
     * account. Null fields are unknown and leave the stored value alone on import.
     */
    data class ProfileSyncSelection(
        val provider: SyncProvider = SyncProvider.NONE,
        val watchlistReadMode: TrackingReadMode? = null,
        val continueWatchingReadMode: TrackingReadMode? = null,
        val watchedReadMode: TrackingReadMode? = null,
        val writeToTrakt: Boolean? = null,
        val writeToSimkl: Boolean? = null,
        val writeToWeTrakr: Boolean? = null,
        val updatedAt: Long? = null,
        val simklAccessToken: String? = null,
        val simklCredentialUpdatedAt: Long? = null,
        val mdbListApiKey: String? = null,
        val mdbListAccessToken: String? = null,
        val mdbListRefreshToken: String? = null,
        val mdbListTokenExpiresAt: Long? = null,
        val mdbListCredentialUpdatedAt: Long? = null
    )

    /** A stored MDBList credential. */
    sealed class MdbListCredential {
        /**
         * Its fields mirror the three OAuth keys. refreshToken and expiresAt are nullable, so a
         * credential without them can still be described and compared as [expected].
         */
        data class OAuth(
            val accessToken: String,
            val refreshToken: String?,
            val expiresAt: Long?
        ) : MdbListCredential()
    }

    /** MDBList connection of the active profile. */
    val mdbListConnection: Flow<MdbListConnection> =
        combine(profileManager.activeProfileId, credentials.data, SyncProviderStoreMdbListConnectionClosure2x1(this))
            .distinctUntilChanged()

    /**
     * This is the default for every profileId parameter below. A default is evaluated when the
     * call is made, so a call started before a profile switch keeps the profile that was active
     * then.
     */
    private fun currentProfileId(): String = profileManager.getProfileIdSync()

    /**
     * ProfileManager scopes each name per profile. The strings, including their version suffixes,
     * are the stored names, so changing one leaves existing values unread. Export and import reach
     * the same entries through these functions.
     */
    fun providerKeyFor(profileId: String): Preferences.Key<String> = stringKey(profileId, "sync_provider")
    fun watchlistReadModeKeyFor(profileId: String): Preferences.Key<String> = stringKey(profileId, "tracking_watchlist_read_mode_v2")
    fun continueWatchingReadModeKeyFor(profileId: String): Preferences.Key<String> = stringKey(profileId, "tracking_continue_read_mode_v2")
    fun watchedReadModeKeyFor(profileId: String): Preferences.Key<String> = stringKey(profileId, "tracking_watched_read_mode_v2")
    fun writeToTraktKeyFor(profileId: String): Preferences.Key<Boolean> = booleanKey(profileId, "tracking_write_to_trakt")
    fun writeToSimklKeyFor(profileId: String): Preferences.Key<Boolean> = booleanKey(profileId, "tracking_write_to_simkl")
    fun writeToWeTrakrKeyFor(profileId: String): Preferences.Key<Boolean> = booleanKey(profileId, "tracking_write_to_wetrakr")
    /**
     * There is one stamp per profile for the whole set of choices (provider, read modes, write
     * flags), and importForProfiles takes or skips them together.
     */
    fun trackingUpdatedAtKeyFor(profileId: String): Preferences.Key<Long> = longKey(profileId, "tracking_preferences_updated_at_v3")
    /**
     * These credential stamps are kept in the settings store, although the credentials they date
     * are kept in the credentials store.
     */
    fun simklCredentialUpdatedAtKeyFor(profileId: String): Preferences.Key<Long> = longKey(profileId, "simkl_credential_updated_at_v3")
    fun mdbListCredentialUpdatedAtKeyFor(profileId: String): Preferences.Key<Long> = longKey(profileId, "mdblist_credential_updated_at_v3")

    fun simklAccessTokenKeyFor(profileId: String): Preferences.Key<String> = stringKey(profileId, "simkl_access_token")
    /**
     * The watermark has no stamp and is not part of ProfileSyncSelection, so it is neither
     * exported nor imported.
     */
    fun simklWatermarkKeyFor(profileId: String): Preferences.Key<String> = stringKey(profileId, "simkl_watermark")
    fun mdbListKeyFor(profileId: String): Preferences.Key<String> = stringKey(profileId, "mdblist_api_key")
    fun mdbListAccessTokenKeyFor(profileId: String): Preferences.Key<String> = stringKey(profileId, "mdblist_access_token")
    fun mdbListRefreshTokenKeyFor(profileId: String): Preferences.Key<String> = stringKey(profileId, "mdblist_refresh_token")
    fun mdbListTokenExpiresAtKeyFor(profileId: String): Preferences.Key<Long> = longKey(profileId, "mdblist_token_expires_at")
    /**
     * This Boolean flag is kept with the MDBList credentials. setMdbListApiKey,
     * setMdbListOAuthTokens and clearAllMdbListCredentials all hand its key to their edits.
     */
    fun mdbListReconnectKeyFor(profileId: String): Preferences.Key<Boolean> = booleanKey(profileId, "mdblist_reconnect_required")

    /**
     * Reads one snapshot of the settings store. Read modes pass through fromStorage and are never
     * null. Write flags are returned raw, so null means never set, which differs from false.
     */
    suspend fun getTrackingPreferences(profileId: String = currentProfileId()): TrackingPreferences {
        val prefs = settings.data.first()
        return TrackingPreferences(
            provider = SyncProvider.fromStorage(prefs[providerKeyFor(profileId)]),
            watchlistReadMode = TrackingReadMode.fromStorage(prefs[watchlistReadModeKeyFor(profileId)]),
            continueWatchingReadMode = TrackingReadMode.fromStorage(prefs[continueWatchingReadModeKeyFor(profileId)]),
            watchedReadMode = TrackingReadMode.fromStorage(prefs[watchedReadModeKeyFor(profileId)]),
            writeToTrakt = prefs[writeToTraktKeyFor(profileId)],
            writeToSimkl = prefs[writeToSimklKeyFor(profileId)],
            writeToWeTrakr = prefs[writeToWeTrakrKeyFor(profileId)]
        )
    }

    /**
     * Writes through a single settings edit. onProviderConnected and onProviderDisconnected call
     * it alongside setWriteTarget.
     */
    suspend fun setProvider(provider: SyncProvider, profileId: String = currentProfileId()) {
        settings.edit(SyncProviderStoreSetProviderClosure3(provider, this, profileId))
    }

    suspend fun setReadMode(feature: TrackingFeature, mode: TrackingReadMode, profileId: String = currentProfileId()) {
        settings.edit(SyncProviderStoreSetReadModeClosure3(feature, this, profileId, mode))
    }

    suspend fun setWriteTarget(provider: SyncProvider, enabled: Boolean, profileId: String = currentProfileId()) {
        settings.edit(SyncProviderStoreSetWriteTargetClosure3(provider, this, profileId, enabled))
    }

    /**
     * A newly connected provider is written to, and becomes the profile's provider when it had
     * none.
     */
    suspend fun onProviderConnected(provider: SyncProvider, profileId: String = currentProfileId()) {
        // The read and the write are separate edits, so this check is not atomic with setProvider.
        // Example: a profile on TRAKT that connects SIMKL keeps TRAKT and gets SIMKL's write
        // target turned on, while a profile on NONE switches to SIMKL.
        if (getTrackingPreferences(profileId).provider == SyncProvider.NONE) setProvider(provider, profileId)
        setWriteTarget(provider, true, profileId)
    }

    /** A disconnected provider is no longer written to, nor the profile's provider. */
    suspend fun onProviderDisconnected(provider: SyncProvider, profileId: String = currentProfileId()) {
        // The write target goes off whatever the provider choice is. Example: with TRAKT as
        // provider, disconnecting SIMKL leaves TRAKT in place, and disconnecting TRAKT sets NONE.
        // The write targets of other providers stay as they were.
        setWriteTarget(provider, false, profileId)
        if (getTrackingPreferences(profileId).provider == provider) setProvider(SyncProvider.NONE, profileId)
    }

    suspend fun setSimklAccessToken(token: String?, profileId: String = currentProfileId()) {
        // The token is written first and the stamp second, in two stores. If the first edit
        // throws, the stamp is left unchanged.
        credentials.edit(SyncProviderStoreSetSimklAccessTokenClosure3(token, this, profileId))
        // The stamp is written for a null token as well, so clearing the token counts as a newer
        // change at the next export and import.
        val updatedAt = System.currentTimeMillis()
        settings.edit { it[simklCredentialUpdatedAtKeyFor(profileId)] = updatedAt }
    }

    suspend fun setSimklWatermark(watermark: String?, profileId: String = currentProfileId()) {
        // No stamp is written here, so watermark changes never affect the comparison in export or
        // import.
        credentials.edit(SyncProviderStoreSetSimklWatermarkClosure2(watermark, this, profileId))
    }

    /** Stores a personal API key, dropping any OAuth tokens; a blank key disconnects. */
    suspend fun setMdbListApiKey(apiKey: String?, profileId: String = currentProfileId()) {
        // All five keys are computed here for this profile and handed to the single credentials
        // edit.
        credentials.edit(
            SyncProviderStoreSetMdbListApiKeyClosure2(
                mdbListReconnectKeyFor(profileId),
                apiKey,
                mdbListKeyFor(profileId),
                mdbListAccessTokenKeyFor(profileId),
                mdbListRefreshTokenKeyFor(profileId),
                mdbListTokenExpiresAtKeyFor(profileId)
            )
        )
        // The stamp is written whatever the key, blank or null included. A disconnect therefore
        // wins over an older imported credential. Example: local stamp 2000 after a disconnect
        // against an imported 1500 means the import is skipped.
        settings.edit(SyncProviderStoreSetMdbListApiKeyClosure3(mdbListCredentialUpdatedAtKeyFor(profileId), System.currentTimeMillis()))
    }

    /**
     * Stores OAuth tokens. With [expected] set, they are only written while the stored tokens are
     * still that credential; returns whether they were written.
     */
    suspend fun setMdbListOAuthTokens(
        accessToken: String?,
        refreshToken: String?,
        expiresAt: Long?,
        expected: MdbListCredential.OAuth? = null,
        profileId: String = currentProfileId()
    ): Boolean {
        // The edit block sets this value because the block cannot return one to the caller. Null,
        // which is left when the block never sets it, counts as not applied.
        val applied = AtomicReference<Boolean?>(null)
        credentials.edit(
            SyncProviderStoreSetMdbListOAuthTokensClosure2(
                expected,
                mdbListAccessTokenKeyFor(profileId),
                mdbListRefreshTokenKeyFor(profileId),
                mdbListTokenExpiresAtKeyFor(profileId),
                applied,
                mdbListReconnectKeyFor(profileId),
                accessToken,
                refreshToken,
                expiresAt,
                mdbListKeyFor(profileId)
            )
        )
        // Anything but true returns false without stamping, so a skipped write leaves the stored
        // stamp and the export result as they were.
        if (applied.get() != true) return false
        settings.edit(SyncProviderStoreSetMdbListOAuthTokensClosure3(mdbListCredentialUpdatedAtKeyFor(profileId), System.currentTimeMillis()))
        return true
    }

    /** Removes every MDBList credential of each of [profileIds]. */
    suspend fun clearAllMdbListCredentials(profileIds: Collection<String>) {
        // One stamp is shared by every profile in the call. An empty collection writes nothing.
        val updatedAt = System.currentTimeMillis()
        // Each profile gets its own pair of edits, credentials then stamp. A failure part way
        // through leaves earlier profiles cleared and later ones untouched.
        profileIds.forEach { profileId ->
            credentials.edit(
                SyncProviderStoreClearAllMdbListCredentialsClosure2(
                    mdbListKeyFor(profileId),
                    mdbListAccessTokenKeyFor(profileId),
                    mdbListRefreshTokenKeyFor(profileId),
                    mdbListTokenExpiresAtKeyFor(profileId),
                    mdbListReconnectKeyFor(profileId)
                )
            )
            settings.edit(SyncProviderStoreClearAllMdbListCredentialsClosure3(mdbListCredentialUpdatedAtKeyFor(profileId), updatedAt))
        }
    }

    /**
     * The stored selection of each of [profileIds]. Choices or credentials stored before
     * updated-at times were kept get one shared stamp now, so an import can compare them.
     */
    suspend fun exportForProfiles(profileIds: Collection<String>): Map<String, ProfileSyncSelection> {
        // Both stores are read once, so changes made while the export runs are not seen.
        val prefs = settings.data.first()
        val creds = credentials.data.first()
        // This single time is used for every stamp the export fills in, so all migrated parts
        // carry the same value.
        val migrationUpdatedAt = System.currentTimeMillis()
        val migratedTracking = mutableListOf<String>()
        val migratedSimkl = mutableListOf<String>()
        val migratedMdbList = mutableListOf<String>()
        val selections = profileIds.associateWith { profileId ->
            val hasTracking = listOf(
                providerKeyFor(profileId), watchlistReadModeKeyFor(profileId),
                continueWatchingReadModeKeyFor(profileId), watchedReadModeKeyFor(profileId)
            ).any { prefs[it] != null } || listOf(
                writeToTraktKeyFor(profileId), writeToSimklKeyFor(profileId), writeToWeTrakrKeyFor(profileId)
            ).any { prefs[it] != null }
            // This is the stored token, used here only to test whether one exists. The exported
            // value is passed through SecureStorage.decrypt below.
            val simklToken = creds[simklAccessTokenKeyFor(profileId)]
            // Either an API key or an OAuth access token counts as an MDBList credential.
            val hasMdbList = creds[mdbListKeyFor(profileId)] != null || creds[mdbListAccessTokenKeyFor(profileId)] != null
            // A stamp comes from the store, or else from migrationUpdatedAt when that part has
            // data, or else stays null. Example: a profile storing only writeToTrakt = true with
            // no stamp exports updatedAt = migrationUpdatedAt and is listed in migratedTracking. A
            // profile with nothing stored exports all stamps as null.
            val trackingUpdatedAt = prefs[trackingUpdatedAtKeyFor(profileId)]
                ?: migrationUpdatedAt.takeIf { hasTracking }?.also { migratedTracking += profileId }
            val simklUpdatedAt = prefs[simklCredentialUpdatedAtKeyFor(profileId)]
                ?: migrationUpdatedAt.takeIf { simklToken != null }?.also { migratedSimkl += profileId }
            val mdbListUpdatedAt = prefs[mdbListCredentialUpdatedAtKeyFor(profileId)]
                ?: migrationUpdatedAt.takeIf { hasMdbList }?.also { migratedMdbList += profileId }
            // Read modes export as AUTO even when their keys are absent, while write flags stay
            // nullable. MDBList values are exported as stored, and the Simkl token after
            // SecureStorage.decrypt.
            ProfileSyncSelection(
                provider = SyncProvider.fromStorage(prefs[providerKeyFor(profileId)]),
                watchlistReadMode = TrackingReadMode.fromStorage(prefs[watchlistReadModeKeyFor(profileId)]),
                continueWatchingReadMode = TrackingReadMode.fromStorage(prefs[continueWatchingReadModeKeyFor(profileId)]),
                watchedReadMode = TrackingReadMode.fromStorage(prefs[watchedReadModeKeyFor(profileId)]),
                writeToTrakt = prefs[writeToTraktKeyFor(profileId)],
                writeToSimkl = prefs[writeToSimklKeyFor(profileId)],
                writeToWeTrakr = prefs[writeToWeTrakrKeyFor(profileId)],
                updatedAt = trackingUpdatedAt,
                simklAccessToken = SecureStorage.decrypt(simklToken, "arvio_simkl_access_token"),
                simklCredentialUpdatedAt = simklUpdatedAt,
                mdbListApiKey = creds[mdbListKeyFor(profileId)],
                mdbListAccessToken = creds[mdbListAccessTokenKeyFor(profileId)],
                mdbListRefreshToken = creds[mdbListRefreshTokenKeyFor(profileId)],
                mdbListTokenExpiresAt = creds[mdbListTokenExpiresAtKeyFor(profileId)],
                mdbListCredentialUpdatedAt = mdbListUpdatedAt
            )
        }
        // Filled-in stamps are written back, so later exports return those same stamps instead of
        // a new time. When no stamp was filled in, the store is left alone.
        if (migratedTracking.isNotEmpty() || migratedSimkl.isNotEmpty() || migratedMdbList.isNotEmpty()) {
            settings.edit(
                SyncProviderStoreExportForProfilesClosure3(migratedTracking, migratedSimkl, migratedMdbList, this, migrationUpdatedAt)
            )
        }
        return selections
    }

    /**
     * Applies imported selections. Each part (choices, Simkl credential, MDBList credential) is
     * taken only when it was changed later than the one stored here.
     */
    suspend fun importForProfiles(selections: Map<String, ProfileSyncSelection>) {
        // A single snapshot serves all three comparisons.
        val prefs = settings.data.first()
        // An incoming stamp wins only when it is set, positive and strictly later than the local
        // one, with an absent local stamp counting as 0. Example: incoming 1500 against a local
        // 2000 or 1500 is skipped, incoming 1500 against none is taken, and incoming 0 is never
        // taken.
        fun newer(stamp: Long?, key: Preferences.Key<Long>): Boolean =
            stamp != null && stamp > 0L && stamp > (prefs[key] ?: 0L)
        // The three filters are independent, so one profile can take its Simkl credential while
        // keeping its local choices.
        val preferenceValues = selections.filter { (profileId, selection) -> newer(selection.updatedAt, trackingUpdatedAtKeyFor(profileId)) }
        val simklValues = selections.filter { (profileId, selection) ->
            newer(selection.simklCredentialUpdatedAt, simklCredentialUpdatedAtKeyFor(profileId))
        }
        val mdbListValues = selections.filter { (profileId, selection) ->
            newer(selection.mdbListCredentialUpdatedAt, mdbListCredentialUpdatedAtKeyFor(profileId))
        }
        // When nothing is newer, no edit is made.
        if (preferenceValues.isEmpty() && simklValues.isEmpty() && mdbListValues.isEmpty()) return
        // The credentials edit runs before the settings edit. Each edit receives only the filtered
        // maps, not the full selections.
        credentials.edit(SyncProviderStoreImportForProfilesClosure3(mdbListValues, simklValues, this))
        settings.edit(SyncProviderStoreImportForProfilesClosure2(preferenceValues, simklValues, mdbListValues, this))
    }

    /**
     * All keys go through ProfileManager, so the same name yields a different key for each
     * profile.
     */
    private fun stringKey(profileId: String, name: String) = profileManager.profileStringKeyFor(profileId, name)
    private fun booleanKey(profileId: String, name: String) = profileManager.profileBooleanKeyFor(profileId, name)
    private fun longKey(profileId: String, name: String) = profileManager.profileLongKeyFor(profileId, name)
}
