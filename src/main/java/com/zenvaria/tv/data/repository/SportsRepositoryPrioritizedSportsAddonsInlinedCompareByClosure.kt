package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.Addon
import java.util.Comparator
import java.util.Locale

// Ranks addons by how sports-specific their id, name and urls look:
// "sports.fly"/"highfly" first, then any mention of "sports", then the rest.
// Lowest weight = most priority.
class SportsRepositoryPrioritizedSportsAddonsInlinedCompareByClosure : Comparator<Addon> {
    override fun compare(a: Addon, b: Addon): Int {
        // Null fields are skipped and the text is lowercased with Locale.US so matching does not
        // depend on the device locale.
        val aWeight = listOf(a.id, a.name, a.url, a.transportUrl).filterNotNull().joinToString(" ").lowercase(Locale.US).let {
            when { it.contains("sports.fly") || it.contains("highfly") -> 0; it.contains("sports") -> 1; else -> 2 }
        }
        val bWeight = listOf(b.id, b.name, b.url, b.transportUrl).filterNotNull().joinToString(" ").lowercase(Locale.US).let {
            when { it.contains("sports.fly") || it.contains("highfly") -> 0; it.contains("sports") -> 1; else -> 2 }
        }
        return compareValues(aWeight, bWeight)
    }
}
