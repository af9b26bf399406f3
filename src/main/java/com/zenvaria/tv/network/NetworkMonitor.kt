/*
 * Queries ConnectivityManager afresh on every read and uses the capabilities of the active
 * network. The flow uses system callbacks only as triggers: on each one it re-reads
 * hasActiveNetwork rather than using the network or capabilities the callback carries.
 */
package com.zenvaria.tv.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * Reads the device's connectivity from [ConnectivityManager]: whether a usable network is up, its
 * transport, and a flow of connectivity changes.
 */
@Singleton
class NetworkMonitor @Inject constructor(
    @ApplicationContext private val context: Context
) {
    /**
     * A null manager makes every reader answer as if offline: false, NONE, or a flow of a single
     * false.
     */
    private val connectivityManager: ConnectivityManager?
        get() = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager

    /** True while the active network has internet capability. */
    val hasActiveNetwork: Boolean
        get() = activeCapabilities()?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true

    /** The transport of the active network; [NetworkType.NONE] when there is none. */
    fun getNetworkType(): NetworkType {
        val capabilities = activeCapabilities() ?: return NetworkType.NONE
        // The first match wins, so a network that reports both Wi-Fi and cellular reads as WIFI.
        return when {
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> NetworkType.WIFI
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> NetworkType.ETHERNET
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> NetworkType.CELLULAR
            else -> NetworkType.OTHER
        }
    }

    /**
     * Emits the current connectivity first, then again whenever a network appears, is lost or
     * changes capabilities; repeated equal values are dropped.
     */
    fun isConnectedFlow(): Flow<Boolean> = callbackFlow {
        val manager = connectivityManager
        // Closing the channel before returning ends the flow after its single false; callbackFlow
        // needs the channel closed when the block ends without awaitClose.
        if (manager == null) {
            trySend(false)
            close()
            return@callbackFlow
        }
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                trySend(hasActiveNetwork)
            }

            override fun onLost(network: Network) {
                trySend(hasActiveNetwork)
            }

            override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
                trySend(hasActiveNetwork)
            }
        }
        // The current state is sent before registering, so collectors get a value even if no
        // callback ever fires.
        trySend(hasActiveNetwork)
        // With this request, the callback fires only for networks that have internet capability.
        val request = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()
        manager.registerNetworkCallback(request, callback)
        // Unregisters when the collector stops; runCatching keeps a failure here from escaping the
        // flow's close.
        awaitClose { runCatching { manager.unregisterNetworkCallback(callback) } }
    }.distinctUntilChanged()

    private fun activeCapabilities(): NetworkCapabilities? {
        val manager = connectivityManager ?: return null
        val network = manager.activeNetwork ?: return null
        return manager.getNetworkCapabilities(network)
    }
}
