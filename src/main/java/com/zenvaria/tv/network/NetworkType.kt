/*
 * Transport categories, with NONE when there is no active network.
 */
package com.zenvaria.tv.network

/** The transport of the device's active network, as [NetworkMonitor.getNetworkType] reports it. */
enum class NetworkType {
    WIFI,
    ETHERNET,
    CELLULAR,
    OTHER,
    NONE
}
