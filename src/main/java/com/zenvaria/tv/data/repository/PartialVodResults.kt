package com.zenvaria.tv.data.repository

import java.util.concurrent.CancellationException

import kotlinx.coroutines.withTimeoutOrNull

/**
 * Runs provider calls under one soft deadline and returns whatever the callbacks
 * have published when time runs out or the calls fail.
 */
internal suspend fun <T> withPartialVodResults(
    timeoutMs: Long,
    resolve: suspend ((List<T>) -> Unit) -> List<T>
): List<T> {
    // Holds the latest snapshot pushed by the callback; stays empty if nothing is published before
    // the deadline or failure.
    var progress = emptyList<T>()
    return try {
        withTimeoutOrNull(timeoutMs) {
            resolve { progress = it.toList() }
        } ?: progress
    } catch (e: CancellationException) {
        // Rethrown so the caller's own cancellation is not swallowed as a partial result.
        throw e
    } catch (e: Exception) {
        // Any other failure falls back to the results published so far.
        progress
    }
}
