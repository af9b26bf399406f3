/*
 * Runs an APK install as unique WorkManager work. enqueue stores the file path in the input data,
 * and doWork reads it back, copies the file into an install session through ApkInstaller.install,
 * and forwards copy progress to UpdateStatusManager. Every failure is reported to
 * UpdateStatusManager before the work ends.
 */
package com.zenvaria.tv.updater

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.workDataOf

import com.zenvaria.tv.R

import dagger.assisted.Assisted
import dagger.assisted.AssistedInject

import java.io.File

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Hands a downloaded APK to the system installer in the background. The copy into the install
 * session shows as preparation progress; what the system decides next arrives at
 * [ApkInstallReceiver].
 */
class ApkInstallWorker @AssistedInject constructor(
    @Assisted context: Context,
    @Assisted params: WorkerParameters,
    private val updateStatusManager: UpdateStatusManager,
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        val apkFile = inputData.getString(KEY_APK_PATH)?.let(::File)
        // Covers both a missing path and a file deleted since enqueue; with no file there is
        // nothing to keep.
        if (apkFile == null || !apkFile.isFile) {
            updateStatusManager.installFailed(
                applicationContext.getString(R.string.update_install_invalid),
                keepApk = false
            )
            return Result.failure()
        }
        return try {
            // The copy blocks on file and session I/O, so it runs on the IO dispatcher.
            withContext(Dispatchers.IO) {
                ApkInstaller.install(applicationContext, apkFile) { updateStatusManager.setInstallPreparing(it) }
            }
            // Success only means the session was committed; the system's verdict arrives later at
            // ApkInstallReceiver.
            Result.success()
        } catch (e: CancellationException) {
            // Rethrown so that stopped or replaced work is not reported as a failed install.
            throw e
        } catch (e: Exception) {
            // The APK itself may be fine (a full disk, an interrupted session), so it is kept for a retry.
            updateStatusManager.installFailed(
                e.message ?: applicationContext.getString(R.string.update_install_failed),
                keepApk = true
            )
            Result.failure()
        }
    }

    companion object {
        const val KEY_APK_PATH = "apk_path"
        private const val WORK_NAME = "apk_install"

        /** Queues the install of [apkFile]; a new request replaces one not yet finished. */
        fun enqueue(context: Context, apkFile: File) {
            val request = OneTimeWorkRequestBuilder<ApkInstallWorker>()
                .setInputData(workDataOf(KEY_APK_PATH to apkFile.absolutePath))
                .build()
            // REPLACE cancels a pending or running install under the same name before the new one
            // starts.
            WorkManager.getInstance(context).enqueueUniqueWork(WORK_NAME, ExistingWorkPolicy.REPLACE, request)
        }
    }
}
