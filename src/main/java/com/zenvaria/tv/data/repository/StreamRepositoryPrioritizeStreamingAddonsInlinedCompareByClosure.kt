package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.Addon

class StreamRepositoryPrioritizeStreamingAddonsInlinedCompareByClosure(
    private val userOrderedIds: List<String>
) : Comparator<Addon> {
    override fun compare(left: Addon, right: Addon): Int {
        return compareValues(rank(left), rank(right))
    }

    // Addons missing from the user's order sort after all ordered ones.
    private fun rank(addon: Addon): Int {
        val index = userOrderedIds.indexOf(addon.id)
        // Missing ids rank Int.MAX_VALUE, so they tie with each other and keep their relative
        // order in a stable sort.
        return if (index >= 0) index else Int.MAX_VALUE
    }
}
