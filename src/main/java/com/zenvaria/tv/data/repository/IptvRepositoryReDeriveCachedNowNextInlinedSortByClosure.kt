/*
 * Orders programmes by ascending start time using compareValues. Equal starts compare as zero, so
 * a stable sort keeps their input order.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.IptvProgram

class IptvRepositoryReDeriveCachedNowNextInlinedSortByClosure : Comparator<IptvProgram> {
    override fun compare(o1: IptvProgram, o2: IptvProgram): Int {
        val v1 = o1.startUtcMillis
        val v2 = o2.startUtcMillis
        return kotlin.comparisons.compareValues(v1, v2)
    }
}
