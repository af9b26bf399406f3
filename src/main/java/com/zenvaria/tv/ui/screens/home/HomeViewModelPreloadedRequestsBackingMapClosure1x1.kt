package com.zenvaria.tv.ui.screens.home

/** Access-ordered map that evicts its eldest entry once it holds more than 1200 requests. */
class HomeViewModelPreloadedRequestsBackingMapClosure1x1 : LinkedHashMap<String, Boolean>(1200, 0.75f, true) {
    override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, Boolean>?): Boolean {
        // Runs after each insert, so the map settles at 1200 entries; with access order, the least
        // recently read or written key is dropped first.
        return size > 1200
    }
}
