// Stand-in for the app's cloud sync of profiles, settings, progress and lists with the signed-in
// cloud account (Supabase). The account host is not built in (Constants.SUPABASE_URL is empty)
// and its payload exchange is not rebuilt: with no signed-in account nothing is pulled or pushed.
// Only the members the app calls.
package com.zenvaria.tv.data.repository

import javax.inject.Inject
import javax.inject.Singleton

/**
 * Pulls the account's data into the app and pushes local changes to it. Without a signed-in
 * account a pull reports [RestoreResult.FAILED] and a push does nothing.
 */
@Singleton
class CloudSyncRepository @Inject constructor(
    private val authRepository: AuthRepository,
    private val profileRepository: ProfileRepository
) {
    enum class RestoreResult {
        RESTORED,
        FAILED
    }

    /** Restores the account's data; [force] also replaces data changed locally since the last pull. */
    suspend fun pullFromCloud(force: Boolean = true): RestoreResult {
        authRepository.getCurrentUserId() ?: return RestoreResult.FAILED
        // A signed-in account also gets FAILED here, since no payload is fetched and nothing is
        // restored.
        return RestoreResult.FAILED
    }

    /** Sends local changes; [force] sends even when nothing changed since the last push. */
    suspend fun pushToCloud(force: Boolean = false) {
        authRepository.getCurrentUserId() ?: return
    }

    /** True while an account is signed in. */
    fun isSignedIn(): Boolean = authRepository.getCurrentUserId() != null

    /** Marks local state as changed for the next push; without an account nothing is uploaded. */
    fun markLocalStateDirty() = Unit

    /** True when this device already holds profiles, which a fresh sign-in must not overwrite. */
    suspend fun hasMeaningfulLocalProfiles(): Boolean = profileRepository.getProfiles().isNotEmpty()
}
