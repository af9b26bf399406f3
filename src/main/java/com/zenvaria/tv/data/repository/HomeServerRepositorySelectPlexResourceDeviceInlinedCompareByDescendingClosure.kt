/*
 * Orders devices by owned in descending order, because the arguments to compareValues are swapped,
 * so a null owned sorts last.
 */
package com.zenvaria.tv.data.repository

class HomeServerRepositorySelectPlexResourceDeviceInlinedCompareByDescendingClosure :
    java.util.Comparator<HomeServerRepository.PlexResourceDevice> {
    override fun compare(
        lhs: HomeServerRepository.PlexResourceDevice,
        rhs: HomeServerRepository.PlexResourceDevice
    ): Int = compareValues(rhs.owned, lhs.owned)
}
