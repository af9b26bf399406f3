/*
 * Picks threads and delay lengths for sports guide work based on whether sports is on screen. Off
 * screen, guide scans and broadcaster indexing each run on their own single daemon thread at
 * below-background priority, after a settle delay. On screen, scans move to the shared default
 * dispatcher with no delay.
 */
package com.zenvaria.tv.ui.screens.tv.live

import android.os.Process
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import java.util.concurrent.Executors

object LiveSportsWorkPolicy {
    const val BACKGROUND_SETTLE_MS = 3_000L
    const val BACKGROUND_REFRESH_SETTLE_MS = 15_000L

    private fun runWithBackgroundPriority(command: Runnable) {
        // If setting the priority throws, the failure is ignored and the command still runs.
        runCatching {
            Process.setThreadPriority(
                Process.THREAD_PRIORITY_BACKGROUND + Process.THREAD_PRIORITY_LESS_FAVORABLE,
            )
        }
        command.run()
    }

    private fun createDaemonThread(
        name: String,
        command: Runnable,
    ): Thread = Thread({ runWithBackgroundPriority(command) }, name).apply { isDaemon = true }

    /**
     * Runs the tasks it receives one at a time on the IO pool.
     */
    val dispatcher: CoroutineDispatcher = Dispatchers.IO.limitedParallelism(1)
    /**
     * Each executor holds one thread, so tasks on it run in order and never overlap.
     */
    val guideScanDispatcher: CoroutineDispatcher = backgroundThread("SportsGuideScan")
    val broadcasterIndexDispatcher: CoroutineDispatcher = backgroundThread("SportsBroadcasterIndex")

    /** While sports is on screen the scan runs on the default dispatcher, otherwise on its own background thread. */
    fun guideScanDispatcher(sportsOnScreen: Boolean): CoroutineDispatcher =
        if (sportsOnScreen) Dispatchers.Default else guideScanDispatcher

    /** No settle while sports is on screen; a longer one when a schedule already exists. */
    fun rescanSettleMs(
        sportsOnScreen: Boolean,
        hasSchedule: Boolean,
    ): Long =
        when {
            // This branch comes first, so being on screen wins over hasSchedule; off screen with a
            // schedule gives 15000 ms.
            sportsOnScreen -> 0L
            hasSchedule -> BACKGROUND_REFRESH_SETTLE_MS
            else -> BACKGROUND_SETTLE_MS
        }

    fun settleMs(sportsOnScreen: Boolean): Long = if (sportsOnScreen) 0L else BACKGROUND_SETTLE_MS

    private fun backgroundThread(name: String): CoroutineDispatcher =
        Executors
            .newSingleThreadExecutor { command -> createDaemonThread(name, command) }
            .asCoroutineDispatcher()
}
