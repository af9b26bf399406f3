/*
 * Compares programmes by start time, so sorting lists the earliest first.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.IptvProgram

/** Orders parsed programmes by start time. */
class IptvRepositoryBuildParsedNowNextResultLambdaInlinedSortedByClosure0x1 : Comparator<IptvProgram> {
    /**
     * Equal start times compare as equal, so a stable sort keeps their input order.
     */
    override fun compare(a: IptvProgram, b: IptvProgram) = compareValues(a.startUtcMillis, b.startUtcMillis)
}
