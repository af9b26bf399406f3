/*
 * Compares with the given comparator first and breaks ties by source name, ignoring case under US
 * locale rules. Elements must be StreamSource, or the cast fails.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.StreamSource
import java.util.Comparator
import java.util.Locale

class IptvRepositorySortVodSourcesInlinedThenByClosure<T>(
    private val thenBy: Comparator<T>
) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        thenBy.compare(a, b).takeIf { it != 0 }?.let { return it }
        return (a as StreamSource).source.lowercase(Locale.US)
            .compareTo((b as StreamSource).source.lowercase(Locale.US))
    }
}
