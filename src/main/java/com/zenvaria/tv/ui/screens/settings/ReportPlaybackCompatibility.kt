/*
 * A suspend function object that returns the playback compatibility report, built from the
 * application context rather than the captured context; it ignores the scope argument.
 */
package com.zenvaria.tv.ui.screens.settings

import android.content.Context
import com.zenvaria.tv.ui.screens.player.PlaybackCompatibility
import kotlinx.coroutines.CoroutineScope

internal class PlaybackCompatibilityDialogPlaybackCompatibilityDialogReportClosure2x1x1(
    private val context: Context
) : suspend (CoroutineScope) -> String {
    override suspend fun invoke(scope: CoroutineScope): String {
        return PlaybackCompatibility.report(context.applicationContext)
    }
}
