/*
 * Broadcasts local-change notices: any caller may mark a change, and cloud sync collects them.
 */
package com.zenvaria.tv.data.repository

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/** What part of a user's data changed locally and must go to the cloud. */
enum class CloudSyncScope {
    ACCOUNT,
    PROFILE_SETTINGS
}

/** One local change: its scope, the profile (null for app-wide data) and why. */
data class CloudSyncInvalidation(
    val scope: CloudSyncScope,
    val profileId: String?,
    val reason: String
)

/**
 * Announces local changes that cloud sync has to upload. Marking never blocks: a change is
 * dropped only when a slow listener has 64 unread ones.
 */
@Singleton
class CloudSyncInvalidationBus @Inject constructor() {
    /**
     * There is no replay, so a collector sees only changes marked after it subscribed, and a
     * change marked with no collector is lost.
     */
    private val _invalidations = MutableSharedFlow<CloudSyncInvalidation>(extraBufferCapacity = 64)
    val invalidations: SharedFlow<CloudSyncInvalidation> = _invalidations.asSharedFlow()

    fun markUserDirty(scope: CloudSyncScope, profileId: String?, reason: String) {
        // The Boolean from tryEmit is ignored, and marking returns at once either way.
        _invalidations.tryEmit(CloudSyncInvalidation(scope, profileId, reason))
    }
}
