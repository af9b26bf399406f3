/*
 * Supplies the precomputed eventKeys entry at each index as the item key, so the key depends only
 * on the index.
 */
package com.zenvaria.tv.ui.screens.tv.live

internal class SportsGuidePaneSportsGuidePaneClosure15x2x1x5x5x15x1x1x4x2x1x1x1(private val eventKeys: List<String>) : (Int, SportsGuideEvent) -> Any {
    override fun invoke(index: Int, event: SportsGuideEvent): Any = eventKeys[index]
}
