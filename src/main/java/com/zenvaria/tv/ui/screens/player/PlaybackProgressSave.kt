/*
 * Starts a progress save and returns its job. Completing or closing saves run under a fresh
 * SupervisorJob, are capped at thirty seconds and can be cut short by stopWhen; other saves run
 * directly in the caller's scope.
 */
package com.zenvaria.tv.ui.screens.player

import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Launches a progress save. When [completing] or [closing], the save runs under its own
 * supervisor job with a 30 second timeout and is cancelled early once [stopWhen] returns.
 */
internal fun CoroutineScope.launchPlaybackProgressSave(
    completing: Boolean,
    dispatcher: CoroutineDispatcher = Dispatchers.IO,
    stopWhen: (suspend () -> Unit)? = null,
    closing: Boolean = false,
    save: suspend () -> Unit
): Job {
    val terminal = completing || closing
    // Using a new SupervisorJob as parent detaches terminal saves, so cancelling the caller's
    // scope leaves them running.
    val parent = if (terminal) SupervisorJob() else null
    val worker = launch(dispatcher + (parent ?: EmptyCoroutineContext)) {
        if (terminal) {
            withTimeoutOrNull(30_000L) {
                if (stopWhen == null) {
                    save()
                } else {
                    coroutineScope {
                        val writer = launch { save() }
                        val stopWatcher = launch {
                            stopWhen()
                            // Cancelling only the writer lets join return normally, so the save
                            // ends quietly.
                            writer.cancel()
                        }
                        try {
                            writer.join()
                        } finally {
                            // Without this, coroutineScope would keep waiting for stopWhen after
                            // the writer finishes.
                            stopWatcher.cancel()
                        }
                    }
                }
            }
        } else {
            save()
        }
    }
    // Completes the temporary supervisor once the save ends.
    worker.invokeOnCompletion { cause ->
        parent?.complete()
    }
    return worker
}
