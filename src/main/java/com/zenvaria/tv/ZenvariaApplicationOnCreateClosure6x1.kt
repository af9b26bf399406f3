/*
 * Handles each AuthState as a suspending callback. For Authenticated it waits, requires a
 * non-blank user id, then starts the sync coordinator, schedules the Trakt worker, starts realtime
 * sync if enabled and pulls cloud data once. NotAuthenticated and Error both stop realtime sync,
 * then the coordinator. Loading does nothing.
 */
package com.zenvaria.tv

import com.zenvaria.tv.data.repository.AuthState
import com.zenvaria.tv.util.AppLogger
import com.zenvaria.tv.worker.TraktSyncWorker
import kotlinx.coroutines.delay
import java.util.concurrent.CancellationException

// Starts or stops cloud sync whenever the authentication state changes.
internal class ZenvariaApplicationOnCreateClosure6x1(
    private val application: ZenvariaApplication
) : suspend (AuthState) -> Unit {

    override suspend fun invoke(state: AuthState) {
        when (state) {
            is AuthState.Authenticated -> {
                // Short pause before starting sync for the signed-in user.
                delay(2_000)

                val userId = application.authRepository.getCurrentUserId()
                // A null or blank id returns before anything is started.
                if (userId.isNullOrBlank()) return

                application.cloudSyncCoordinator.start()
                TraktSyncWorker.schedule(application)

                // Realtime sync only runs when enabled in the build config.
                if (BuildConfig.ENABLE_REALTIME_CLOUD_SYNC) {
                    application.realtimeSyncManager.start()
                }

                try {
                    application.cloudSyncRepository.pullFromCloud()
                } catch (error: CancellationException) {
                    throw error
                } catch (error: Exception) {
                    // Other pull failures are only recorded, so the sync already started keeps
                    // running.
                    AppLogger.recordException(error)
                }
            }
            is AuthState.NotAuthenticated -> {
                // Stops happen in reverse of the start order.
                application.realtimeSyncManager.stop()
                application.cloudSyncCoordinator.stop()
            }
            is AuthState.Error -> {
                application.realtimeSyncManager.stop()
                application.cloudSyncCoordinator.stop()
            }
            is AuthState.Loading -> Unit
        }
    }
}
