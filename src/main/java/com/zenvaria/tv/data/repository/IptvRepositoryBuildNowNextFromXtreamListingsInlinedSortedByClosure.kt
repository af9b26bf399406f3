package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.IptvProgram

/** Orders Xtream listing programmes by start time. */
class IptvRepositoryBuildNowNextFromXtreamListingsInlinedSortedByClosure : Comparator<IptvProgram> {
    /**
     * compareValues puts a null start time before any non-null one.
     */
    override fun compare(a: IptvProgram, b: IptvProgram) = compareValues(a.startUtcMillis, b.startUtcMillis)
}
