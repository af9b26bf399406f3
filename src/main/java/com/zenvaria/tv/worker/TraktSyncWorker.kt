/*
 * Runs a periodic background job that asks TraktSyncService for an incremental sync and maps the
 * outcome onto WorkManager's success, retry or failure. schedule registers the job once under a
 * unique name. WorkManager then builds the worker through Hilt, which supplies the service.
 */
package com.zenvaria.tv.worker

import android.content.Context
import androidx.hilt.work.HiltWorker
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.zenvaria.tv.data.repository.TraktSyncService
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import java.util.concurrent.TimeUnit

/**
 * Brings the cloud account up to date with the active profile's Trakt history in the background,
 * through an incremental sync. A failed sync is tried again later, at most [MAX_ATTEMPTS] times.
 */
@HiltWorker
class TraktSyncWorker @AssistedInject constructor(
    @Assisted context: Context,
    @Assisted params: WorkerParameters,
    private val traktSyncService: TraktSyncService
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        val result = traktSyncService.performIncrementalSync()
        return when {
            result.success -> Result.success()
            // runAttemptCount starts at 0, so with MAX_ATTEMPTS at 3 the first two failures retry
            // and the third ends in failure.
            runAttemptCount + 1 < MAX_ATTEMPTS -> Result.retry()
            else -> Result.failure()
        }
    }

    companion object {
        private const val WORK_NAME = "trakt_sync"
        private const val MAX_ATTEMPTS = 3

        /** Runs the sync every six hours while online; an existing schedule is kept. */
        fun schedule(context: Context) {
            val request = PeriodicWorkRequestBuilder<TraktSyncWorker>(6, TimeUnit.HOURS)
                .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .build()
            // KEEP leaves a schedule that is already queued as it is, so calling schedule at every
            // start neither resets the six-hour period nor adds a second job.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(WORK_NAME, ExistingPeriodicWorkPolicy.KEEP, request)
        }
    }
}
