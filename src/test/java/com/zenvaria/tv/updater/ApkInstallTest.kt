/*
 * Exercises the update install path end to end. ApkDownloader fetches the package from a
 * MockWebServer, ApkInstallWorker runs under a WorkManager built for each test, and
 * ApkInstallReceiver turns PackageInstaller statuses into UpdateStatus values held by the app's
 * update status manager. Each test first sets the status to Installing, then checks what the
 * worker or receiver left in it, including whether a failure still points at an APK that can be
 * installed again.
 */
package com.zenvaria.tv.updater

import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageInstaller
import android.os.Looper
import androidx.hilt.work.WorkerAssistedFactory
import androidx.hilt.work.WorkerFactoryModule_ProvideFactoryFactory
import androidx.work.Configuration
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.zenvaria.tv.R
import java.io.File
import java.util.concurrent.Executors
import javax.inject.Provider
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Job: download the package and install it through ApkInstallWorker (made by the Hilt worker
 * factory from its generated glue) and ApkInstallReceiver over the platform PackageInstaller.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = UpdaterTestApp::class)
class ApkInstallTest {
    private val server = MockWebServer()
    /**
     * The test application exposes the update status manager that the worker and receiver write
     * to.
     */
    private val app get() = RuntimeEnvironment.getApplication() as UpdaterTestApp
    private val manager get() = app.updateStatusManager
    private lateinit var update: AppUpdate

    @Before
    fun start() {
        server.start()
        update = AppUpdate("v1.5.0", "Spring", "", server.url("/app-1.5.0.apk").toString())
        // The worker factory the app's WorkManager gets from Hilt, over the map the worker's
        // generated module binds into.
        val workerFactory = WorkerFactoryModule_ProvideFactoryFactory.provideFactory(
            mapOf(
                "com.zenvaria.tv.updater.ApkInstallWorker" to Provider<WorkerAssistedFactory<out ListenableWorker>> {
                    // Every ApkInstallWorker the factory makes gets the test app's status manager.
                    ApkInstallWorker_AssistedFactory_Impl(ApkInstallWorker_Factory.create { manager })
                }
            )
        )
        // One thread runs both the work and WorkManager's own tasks, so the work runs in order and
        // off the main thread.
        val executor = Executors.newSingleThreadExecutor()
        // A WorkManager of its own, whatever an earlier test left.
        WorkManagerImpl.setDelegate(
            WorkManagerImpl(
                app,
                Configuration.Builder().setWorkerFactory(workerFactory).setExecutor(executor).setTaskExecutor(executor)
                    // Robolectric leaves the application's process name unset once the manifest has
                    // meta-data, and WorkManager then takes this for a secondary process and runs nothing.
                    .setDefaultProcessName(app.packageName).build()
            )
        )
    }

    @After
    fun stop() {
        server.shutdown()
        // Clearing the delegate keeps this WorkManager from leaking into later tests.
        WorkManagerImpl.setDelegate(null)
    }

    /**
     * Idles the main looper each round and gives up after 10 seconds.
     */
    private fun installInBackground(apk: File): WorkInfo.State {
        ApkInstallWorker.enqueue(app, apk)
        val deadline = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            // Looks the work up by the tag named after the worker class. single() expects exactly
            // one such work, which the fresh WorkManager of each test ensures.
            val info = WorkManager.getInstance(app).getWorkInfosByTag(ApkInstallWorker::class.java.name).get().single()
            if (info.state.isFinished) return info.state
            check(System.currentTimeMillis() < deadline) { "install work did not finish" }
            Thread.sleep(20)
        }
    }

    /** The intent a committed session reports to, as the system would send it back. */
    private fun statusIntent(sessionId: Int, status: Int): Intent {
        // FLAG_NO_CREATE only looks up the pending intent that the committed session registered,
        // with its id as request code, and yields null when none exists.
        val pending = PendingIntent.getBroadcast(
            app, sessionId,
            Intent(app, ApkInstallReceiver::class.java).setAction(ApkInstaller.ACTION_INSTALL_STATUS),
            PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_MUTABLE
        )
        // Copies the saved intent so the status extra can be added as the system would.
        return Intent(shadowOf(pending).savedIntent).putExtra(PackageInstaller.EXTRA_STATUS, status)
    }

    @Test
    fun downloadedApkIsCommittedToThePackageInstallerAndTheReceiverReportsTheOutcome() {
        // The bytes follow a repeating pattern, so a misplaced or missing chunk would change the
        // file.
        val apkBytes = ByteArray(200_000) { it.toByte() }
        server.enqueue(MockResponse().setBody(Buffer().write(apkBytes)))
        val progress = mutableListOf<Pair<Long, Long?>>()
        val apk = runBlocking {
            ApkDownloader_Factory.newInstance(app, OkHttpClient())
                .download(update.assetUrl, File(app.cacheDir, "updates/update.apk")) { done, total -> progress += done to total }
        }.getOrThrow()
        assertArrayEquals(apkBytes, apk.readBytes())
        // The final progress call reports all 200_000 bytes against a known total.
        assertEquals(200_000L to 200_000L, progress.last())

        // What Install does: show the install as started, then hand the file to the worker.
        manager.updateStatus(UpdateStatus.Installing(update, preparing = 0f, apkPath = apk.path))
        // The work succeeds once the file is committed, whatever the session's later outcome.
        assertEquals(WorkInfo.State.SUCCEEDED, installInBackground(apk))
        // Robolectric finishes a committed session at once and sends its status receiver an intent
        // without a status: the receiver, reached through its manifest entry, takes it for a
        // failure that keeps the file for another try.
        assertEquals(
            UpdateStatus.Failure(app.getString(R.string.update_install_failed), update, apkPath = apk.path),
            manager.status.value
        )
        // The session the worker created; its id addresses its status intent.
        val sessionId = app.packageManager.packageInstaller.allSessions.single().sessionId
        // Resets the status to Installing, since the receiver's earlier failure replaced it.
        manager.updateStatus(UpdateStatus.Installing(update, preparing = 1f, apkPath = apk.path))

        val confirm = Intent(PackageInstaller.ACTION_CONFIRM_INSTALL)
        // A pending-user-action status carrying the system's confirm intent must start that
        // activity.
        ApkInstallReceiver().onReceive(
            app,
            statusIntent(sessionId, PackageInstaller.STATUS_PENDING_USER_ACTION).putExtra(Intent.EXTRA_INTENT, confirm)
        )
        assertEquals(PackageInstaller.ACTION_CONFIRM_INSTALL, shadowOf(app).nextStartedActivity.action)
        // Waiting on the system's dialog, the same file stays installable.
        assertEquals(apk.path to update, manager.status.value.installableApk())

        ApkInstallReceiver().onReceive(app, statusIntent(sessionId, PackageInstaller.STATUS_SUCCESS))
        // Success replaces the status and no longer refers to the APK.
        assertEquals(UpdateStatus.Success, manager.status.value)
    }

    @Test
    fun aMissingApkFailsTheWorkAndOffersNoRetryOfIt() {
        val gone = File(app.cacheDir, "updates/gone.apk")
        manager.updateStatus(UpdateStatus.Installing(update, preparing = 0f, apkPath = gone.path))
        // A missing file fails the work before any session is opened.
        assertEquals(WorkInfo.State.FAILED, installInBackground(gone))
        assertEquals(
            UpdateStatus.Failure(app.getString(R.string.update_install_invalid), update, apkPath = null),
            manager.status.value
        )
        // No install session was created.
        assertEquals(emptyList<PackageInstaller.SessionInfo>(), app.packageManager.packageInstaller.allSessions)
    }

    @Test
    fun failuresKeepTheApkOnlyWhenTheSameFileCanBeInstalledAgain() {
        val apk = File(app.cacheDir, "update.apk").apply { writeBytes(ByteArray(10)) }
        // Each status maps to its message and to whether the same APK is kept for a retry.
        // Cancelled, blocked, storage and generic failures keep it, while invalid, conflicting and
        // incompatible packages drop it.
        val cases = listOf(
            PackageInstaller.STATUS_FAILURE_ABORTED to (R.string.update_install_cancelled to true),
            PackageInstaller.STATUS_FAILURE_BLOCKED to (R.string.update_install_blocked to true),
            PackageInstaller.STATUS_FAILURE_STORAGE to (R.string.update_install_storage to true),
            PackageInstaller.STATUS_FAILURE to (R.string.update_install_failed to true),
            PackageInstaller.STATUS_FAILURE_INVALID to (R.string.update_install_invalid to false),
            PackageInstaller.STATUS_FAILURE_CONFLICT to (R.string.update_install_conflict to false),
            PackageInstaller.STATUS_FAILURE_INCOMPATIBLE to (R.string.update_install_incompatible to false),
        )
        for ((status, expected) in cases) {
            val (message, kept) = expected
            // Every case starts again from Installing, so each status is read against the same
            // update and file.
            manager.updateStatus(UpdateStatus.Installing(update, preparing = null, apkPath = apk.path))
            ApkInstallReceiver().onReceive(
                app,
                Intent(ApkInstaller.ACTION_INSTALL_STATUS).putExtra(PackageInstaller.EXTRA_STATUS, status)
            )
            val failure = manager.status.value as UpdateStatus.Failure
            assertEquals("status $status", app.getString(message), failure.message)
            assertEquals("status $status", if (kept) apk.path to update else null, failure.installableApk())
        }
    }

    @Test
    fun aConfirmationRequestWithoutItsDialogAsksForAManualInstall() {
        val apk = File(app.cacheDir, "update.apk").apply { writeBytes(ByteArray(10)) }
        manager.updateStatus(UpdateStatus.Installing(update, preparing = 1f, apkPath = apk.path))
        ApkInstallReceiver().onReceive(
            app,
            Intent(ApkInstaller.ACTION_INSTALL_STATUS)
                .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION)
        )
        // Without an EXTRA_INTENT nothing is started, and the failure asks for a manual install
        // while keeping the APK for another try.
        assertNull(shadowOf(app).nextStartedActivity)
        val failure = manager.status.value as UpdateStatus.Failure
        assertEquals(app.getString(R.string.update_install_manual_confirm), failure.message)
        assertEquals(apk.path to update, failure.installableApk())
    }
}
