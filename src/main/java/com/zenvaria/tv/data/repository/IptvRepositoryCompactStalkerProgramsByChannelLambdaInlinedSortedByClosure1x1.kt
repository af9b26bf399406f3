package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.IptvProgram

/** Orders Stalker programmes of a channel by start time. */
class IptvRepositoryCompactStalkerProgramsByChannelLambdaInlinedSortedByClosure1x1 : Comparator<IptvProgram> {
    /**
     * compareValues puts a null start time before any non-null one, keeping equal starts stable.
     */
    override fun compare(a: IptvProgram, b: IptvProgram) = compareValues(a.startUtcMillis, b.startUtcMillis)
}
