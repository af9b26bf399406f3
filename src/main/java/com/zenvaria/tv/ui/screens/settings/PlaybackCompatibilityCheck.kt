/*
 * Runs the playback format check in a coroutine and puts its text into a Compose state, or the
 * supplied failure text if the check throws. The testing flag is cleared on success, on failure
 * and on cancellation.
 */
package com.zenvaria.tv.ui.screens.settings

import android.content.Context
import androidx.compose.runtime.MutableState
import com.zenvaria.tv.ui.screens.player.PlaybackFormatCheck
import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.CancellationException

internal class PlaybackCompatibilityDialogPlaybackCompatibilityDialogClosure1x1x1x1x1x1(
    private val context: Context,
    private val testFailed: String,
    private val testResults: MutableState<String>,
    private val testing: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            testResults.value = PlaybackFormatCheck.run(context)
        } catch (e: CancellationException) {
            // Cancellation must propagate; other failures show the failure text
            throw e
        } catch (e: Exception) {
            testResults.value = testFailed
        } finally {
            // This sits in finally so the testing flag drops even when the coroutine is cancelled.
            testing.value = false
        }
    }
}
