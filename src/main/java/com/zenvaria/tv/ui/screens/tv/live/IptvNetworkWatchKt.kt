/*
 * Keeps one IptvNetworkWatch per composition and feeds it connectivity changes from a remembered
 * NetworkMonitor, each stamped with SystemClock.elapsedRealtime.
 */
@file:JvmName("IptvNetworkWatchKt")

package com.zenvaria.tv.ui.screens.tv.live

import android.os.SystemClock
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import com.zenvaria.tv.network.NetworkMonitor
import java.util.concurrent.CancellationException

@Composable
fun rememberIptvNetworkWatch(): IptvNetworkWatch {
    val context = LocalContext.current
    val monitor = remember { NetworkMonitor(context.applicationContext) }
    val watch = remember { IptvNetworkWatch(hasActiveNetwork = { monitor.hasActiveNetwork }) }
    // Keyed on watch, so collection starts once and is cancelled when this composable leaves
    // composition.
    LaunchedEffect(watch) {
        try {
            // Offline times use elapsedRealtime, so the nowMs given to classifyDrop must come from
            // the same clock for the 60-second window to hold.
            monitor.isConnectedFlow().collect { connected ->
                watch.onConnectivity(connected, SystemClock.elapsedRealtime())
            }
        } catch (e: Exception) {
            // Other failures of the connectivity flow are ignored.
            if (e is CancellationException) throw e
        }
    }
    return watch
}
