/*
 * Pulls profiles from the cloud at most twice, each attempt capped at timeoutMs, and returns the
 * first result that is not FAILED, or FAILED when both attempts fail.
 */
package com.zenvaria.tv.ui.screens.profile

import com.zenvaria.tv.data.repository.CloudSyncRepository
import com.zenvaria.tv.util.AppLogger
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withTimeoutOrNull

internal class ProfileViewModelPullCloudProfilesWithRetryClosure2(
    private val timeoutMs: Long,
    private val viewModel: ProfileViewModel,
) : suspend (CoroutineScope) -> CloudSyncRepository.RestoreResult {
    // Two attempts; a failed first attempt waits briefly before the second.
    override suspend fun invoke(scope: CoroutineScope): CloudSyncRepository.RestoreResult = List(2) { it }.fold(CloudSyncRepository.RestoreResult.FAILED) { result, attempt ->
        if (result != CloudSyncRepository.RestoreResult.FAILED) return@fold result
        // Reached only while every earlier attempt failed; once a result succeeds, the fold passes
        // it through without pulling again.
        val newResult = try {
            // A timeout returns null, which maps to FAILED so it counts as a failure and allows
            // the retry.
            withTimeoutOrNull(timeoutMs) {
                viewModel.cloudSyncRepository.pullFromCloud(false)
            } ?: CloudSyncRepository.RestoreResult.FAILED
        } catch (t: CancellationException) {
            // Rethrown so cancellation still stops the caller instead of being turned into FAILED
            // by the catch below.
            throw t
        } catch (t: Exception) {
            AppLogger.e("ProfileViewModel", "Cloud restore failed", t)
            CloudSyncRepository.RestoreResult.FAILED
        }
        // The pause follows only the first attempt, e.g. timeout then success returns the second
        // result after one 1200 ms wait.
        if (newResult == CloudSyncRepository.RestoreResult.FAILED && attempt == 0) {
            kotlinx.coroutines.delay(1200)
        }
        newResult
    }
}
