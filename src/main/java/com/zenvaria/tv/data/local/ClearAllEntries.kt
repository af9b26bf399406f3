package com.zenvaria.tv.data.local

import unnamed.Collector

/**
 * Drop every entry of the editable preferences.
 */
internal fun Collector.clearAllEntries() {
    // emitEmpty runs before the map is cleared, so it is called while the old entries are still
    // present.
    emitEmpty()
    entryMap.clear()
}
