/*
 * Checks NetworkMonitor against a Robolectric ConnectivityManager whose active network is given
 * chosen transports and capabilities, then read back through getNetworkType and hasActiveNetwork.
 * Every check first rebuilds the shadow state through active() and then reads through a freshly
 * built monitor, so setup from one assertion cannot leak into the next.
 */
package com.zenvaria.tv.network

import android.app.Application
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities

/** Which transport the active network reports, and when it counts as connected. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NetworkMonitorTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val manager get() = app.getSystemService(ConnectivityManager::class.java)!!
    /**
     * A getter, so every access builds a new NetworkMonitor over the current application and
     * nothing is cached between assertions.
     */
    private val monitor get() = NetworkMonitor(app)

    private fun active(vararg transports: Int, internet: Boolean = true) {
        val capabilities = ShadowNetworkCapabilities.newInstance()
        transports.forEach { shadowOf(capabilities).addTransportType(it) }
        if (internet) shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        // Binds the capabilities to whatever network the manager currently reports as active, so
        // this must run before the monitor reads.
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, capabilities)
    }

    @Test
    fun wifiWinsOverEthernetWhichWinsOverCellular() {
        // All three transports are present at once, so the expected WIFI shows the order in which
        // transports are ranked.
        active(NetworkCapabilities.TRANSPORT_CELLULAR, NetworkCapabilities.TRANSPORT_ETHERNET, NetworkCapabilities.TRANSPORT_WIFI)
        assertEquals(NetworkType.WIFI, monitor.getNetworkType())
        active(NetworkCapabilities.TRANSPORT_CELLULAR, NetworkCapabilities.TRANSPORT_ETHERNET)
        assertEquals(NetworkType.ETHERNET, monitor.getNetworkType())
        active(NetworkCapabilities.TRANSPORT_CELLULAR)
        assertEquals(NetworkType.CELLULAR, monitor.getNetworkType())
        // Bluetooth is none of the three ranked transports, so it falls through to OTHER.
        active(NetworkCapabilities.TRANSPORT_BLUETOOTH)
        assertEquals(NetworkType.OTHER, monitor.getNetworkType())
    }

    @Test
    fun onlyAnActiveNetworkWithInternetCountsAsConnected() {
        active(NetworkCapabilities.TRANSPORT_WIFI)
        assertTrue(monitor.hasActiveNetwork)
        active(NetworkCapabilities.TRANSPORT_WIFI, internet = false)
        assertFalse(monitor.hasActiveNetwork)

        // Clearing the active network info leaves the monitor no active network to read, so both
        // reads fall back: not connected, and NONE.
        shadowOf(manager).setActiveNetworkInfo(null)
        assertFalse(monitor.hasActiveNetwork)
        assertEquals(NetworkType.NONE, monitor.getNetworkType())
    }
}
