/*
 * Maps every video index to the same fixed string. items[index] is read but never changes the
 * result, and an out-of-range index throws.
 */
package com.zenvaria.tv.ui.screens.settings

import com.zenvaria.tv.data.repository.YouTubeCollection

class SettingsScreenYouTubeCollectionModalLambdaInlinedItemsIndexedClosure14x0x1x0x0x2(
    private val items: List<YouTubeCollection.Video>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        val item = items[index]
        return "SettingsScreen.videos"
    }
}
