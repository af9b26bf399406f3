/*
 * Runs TraktSyncWorker through a WorkManager built over the application's Hilt worker factory.
 * With no account signed in, its first attempt must end in a retry: the work is back in ENQUEUED
 * with one run attempt. One single-thread executor serves as both of WorkManager's executors. The
 * test thread pumps the main looper and polls the work's state. The delegate is cleared after each
 * test, so no other test gets this instance.
 */
package com.zenvaria.tv.worker

import android.os.Looper
import androidx.work.Configuration
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.zenvaria.tv.ZenvariaApplication
import java.util.concurrent.Executors
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The background Trakt sync, made by the app's Hilt worker factory as WorkManager runs it. */
@RunWith(RobolectricTestRunner::class)
class TraktSyncWorkerTest {
    /**
     * ZenvariaApplication supplies workerFactory, the factory that can build TraktSyncWorker with
     * its dependencies.
     */
    private val app get() = RuntimeEnvironment.getApplication() as ZenvariaApplication

    /**
     * Clears the delegate so later tests get WorkManager's default instance again.
     */
    @After
    fun stop() = WorkManagerImpl.setDelegate(null)

    @Test
    fun theAppsWorkerFactoryRunsTheSyncAndRetriesWhileItCannot() {
        // One thread runs both the work and WorkManager's internal tasks, so they happen in order,
        // off the test thread.
        val executor = Executors.newSingleThreadExecutor()
        // A WorkManager of its own over the app's Hilt worker factory, whatever an earlier test left.
        WorkManagerImpl.setDelegate(
            WorkManagerImpl(
                app,
                Configuration.Builder().setWorkerFactory(app.workerFactory).setExecutor(executor).setTaskExecutor(executor)
                    // Robolectric leaves the process name unset once the manifest has meta-data (ApkInstallTest).
                    .setDefaultProcessName(app.packageName).build()
            )
        )
        val request = OneTimeWorkRequestBuilder<TraktSyncWorker>().build()
        WorkManager.getInstance(app).enqueue(request)

        // Ten seconds to reach a settled state; after that, check throws with "sync work did not
        // run".
        val deadline = System.currentTimeMillis() + 10_000
        var info: WorkInfo
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            // get blocks until the query answers; the !! relies on the request having been
            // enqueued.
            info = WorkManager.getInstance(app).getWorkInfoById(request.id).get()!!
            // Stops once an attempt has run and the work is no longer RUNNING, which covers a
            // retry back to ENQUEUED. It also stops once the work ended as SUCCEEDED, FAILED or
            // CANCELLED, so those outcomes show as a failed assertion.
            if ((info.runAttemptCount > 0 && info.state != WorkInfo.State.RUNNING) || info.state.isFinished) break
            check(System.currentTimeMillis() < deadline) { "sync work did not run" }
            Thread.sleep(20)
        }
        // No cloud account is signed in here, so the sync cannot run and is asked for again later.
        assertEquals(WorkInfo.State.ENQUEUED, info.state)
        // Exactly one attempt, because the retry's backoff delay keeps a second run from starting
        // before the check.
        assertEquals(1, info.runAttemptCount)
    }
}
