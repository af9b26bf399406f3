package com.zenvaria.tv.updater

import java.util.concurrent.atomic.AtomicBoolean

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

@Singleton
class UpdateStatusManager @Inject constructor() {
    private val _status = MutableStateFlow<UpdateStatus>(UpdateStatus.Idle)
    val status: StateFlow<UpdateStatus> = _status.asStateFlow()

    private var lastUpdate: AppUpdate? = null

    /** In-memory tag of a release ignored for this session. */
    var sessionIgnoredTag: String? = null

    /** Set while waiting for the install permission; consumed once by takeInstallAfterPermission. */
    private val installAfterPermission = AtomicBoolean(false)

    fun awaitInstallPermission() { installAfterPermission.set(true) }
    /**
     * getAndSet makes this true at most once per awaitInstallPermission call, so a permission
     * return triggers one install.
     */
    fun takeInstallAfterPermission(): Boolean = installAfterPermission.getAndSet(false)

    fun updateStatus(newStatus: UpdateStatus) {
        val statusToSet = when (newStatus) {
            is UpdateStatus.UpdateAvailable -> {
                lastUpdate = newStatus.update
                newStatus
            }
            is UpdateStatus.Downloading -> {
                lastUpdate = newStatus.update
                newStatus
            }
            is UpdateStatus.ReadyToInstall -> {
                lastUpdate = newStatus.update
                newStatus
            }
            is UpdateStatus.Installing -> {
                // An Installing without an update keeps the previous lastUpdate rather than
                // clearing it.
                if (newStatus.update != null) lastUpdate = newStatus.update
                newStatus
            }
            is UpdateStatus.Failure -> {
                val f = newStatus
                // Fill in the last known update when the failure carries none.
                val resolvedUpdate = f.update ?: lastUpdate
                if (resolvedUpdate != null) f.copy(update = resolvedUpdate) else f
            }
            else -> newStatus
        }
        _status.value = statusToSet
    }

    /**
     * Switches to the Installing state with no preparation progress, keeping the current
     * install details if already installing.
     */
    fun waitForConfirmation() {
        val current = _status.value
        _status.value = when (current) {
            is UpdateStatus.Installing -> current.copy(preparing = null)
            else -> UpdateStatus.Installing(lastUpdate)
        }
    }

    fun setInstallPreparing(progress: Float?) {
        val current = _status.value
        // Progress outside an Installing state is ignored so a late callback cannot overwrite a
        // newer status.
        if (current is UpdateStatus.Installing) {
            _status.value = current.copy(preparing = progress)
        }
    }

    /**
     * Reports an install failure. If [keepApk] is true AND the current status is Installing
     * with a [UpdateStatus.Installing.apkPath], the apk path is preserved so the user can
     * retry the install without re-downloading. Otherwise the apk path is cleared.
     */
    fun installFailed(message: String, keepApk: Boolean) {
        // The APK path survives only when the failure interrupts an Installing state that holds
        // one; from any other state it is dropped.
        val currentApk = if (keepApk) (_status.value as? UpdateStatus.Installing)?.apkPath else null
        updateStatus(UpdateStatus.Failure(message, apkPath = currentApk))
    }

    fun reset() {
        // Clearing lastUpdate stops a later Failure from inheriting a stale release.
        lastUpdate = null
        _status.value = UpdateStatus.Idle
    }
}
