/*
 * Runs DLNA discovery with a check that turns true once the calling scope is inactive, and adds
 * each found device to the DLNA target list.
 */
package com.zenvaria.tv.cast

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

internal class CastDeviceChooserCastDeviceChooserDialogClosure3x1x1(
    private val context: Context,
    private val dlnaTargets: SnapshotStateList<CastTarget.Dlna>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        DlnaDiscovery.discover(
            context,
            6_000L,
            { !scope.isActive },
        ) { device ->
            val target = CastTarget.Dlna(device)
            // Checks run one at a time on the main looper, so a device reported twice is added
            // once.
            Handler(Looper.getMainLooper()).post {
                if (dlnaTargets.none { it.key == target.key }) dlnaTargets += target
            }
        }
    }
}
