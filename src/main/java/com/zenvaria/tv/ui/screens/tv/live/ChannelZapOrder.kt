package com.zenvaria.tv.ui.screens.tv.live

class ChannelZapOrder {
    private var ids: List<String> = emptyList()
    private var positions: Map<String, Int> = emptyMap()
    private var lastAvailable: List<String>? = null

    /**
     * When [complete] is true the order wraps around at both ends; otherwise
     * stepping past the first or last channel yields null.
     */
    fun next(currentId: String, displayId: String, delta: Int, complete: Boolean): String? {
        // With fewer than two channels there is nothing to zap to.
        if (ids.size < 2 || delta == 0) return null
        // Falls back to the displayed id when the current one is no longer listed.
        val position = positions[currentId] ?: positions[displayId] ?: return null
        val target = position + delta
        if (!complete && (target !in ids.indices)) return null
        // floorMod wraps negatives, e.g. position 0 with delta -1 over 5 ids gives index 4.
        return ids[Math.floorMod(target, ids.size)]
    }

    fun update(available: List<String>) {
        // A reference check lets repeated calls with the same list skip the rebuild.
        if (available === lastAvailable) return
        lastAvailable = available
        val availableIds = available.toSet()
        val stableIds = ids.filter { it in availableIds }
        val stableIdSet = stableIds.toSet()
        // Known ids keep their order; newly available ones are appended.
        ids = stableIds + available.filterNot { it in stableIdSet }.distinct()
        positions = ids.withIndex().associate { it.value to it.index }
    }
}
