package com.zenvaria.tv.ui.screens.tv.live

/**
 * Keeps the last built sports rows, keyed by the ids and start times of the
 * events they were built from.
 */
internal object SportsPresentationCache {
    @Volatile
    private var key: List<String>? = null

    @Volatile
    private var rows: List<SportsGuideRow>? = null

    internal fun clear() {
        key = null
        rows = null
    }

    internal fun keyOf(events: List<SportsGuideEvent>): List<String> =
        events.map { "${it.id}@${it.programme.startUtcMillis}" }

    fun rowsFor(events: List<SportsGuideEvent>): List<SportsGuideRow>? {
        if (events.isEmpty()) return null
        val cached = rows ?: return null
        // Rows are returned only when every event id and start time matches, in the same order.
        return cached.takeIf { key == keyOf(events) }
    }

    fun store(events: List<SportsGuideEvent>, built: List<SportsGuideRow>) {
        // Empty input or output is never stored, so an empty guide cannot replace good rows.
        if (events.isEmpty() || built.isEmpty()) return
        rows = built
        // Rows are assigned before the key, so a reader can briefly pair new rows with the old
        // key.
        key = keyOf(events)
    }
}
