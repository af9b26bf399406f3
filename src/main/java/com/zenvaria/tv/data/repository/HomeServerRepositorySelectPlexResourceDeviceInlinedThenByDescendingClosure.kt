/*
 * Extends a device comparator with a tie-break: when the wrapped comparator returns zero, devices
 * with any connections sort ahead of those with none.
 */
package com.zenvaria.tv.data.repository

class HomeServerRepositorySelectPlexResourceDeviceInlinedThenByDescendingClosure(
    private val comparator: java.util.Comparator<HomeServerRepository.PlexResourceDevice>
) : java.util.Comparator<HomeServerRepository.PlexResourceDevice> {
    override fun compare(
        lhs: HomeServerRepository.PlexResourceDevice,
        rhs: HomeServerRepository.PlexResourceDevice
    ): Int {
        val result = comparator.compare(lhs, rhs)
        if (result != 0) return result
        // Swapped arguments make true (non-empty) rank first.
        return compareValues(rhs.connections.isNotEmpty(), lhs.connections.isNotEmpty())
    }
}
