/*
 * Turns a receiver stored as Any? into a two-argument suspend lambda that forwards query and
 * corpus to YouTubeSearchApi.search. The cast runs on each call, so a null or wrongly typed
 * receiver fails only when invoked.
 */
package com.zenvaria.tv.ui.screens.search

import com.zenvaria.tv.data.api.YouTubeKidsCorpus
import com.zenvaria.tv.data.api.YouTubeSearchApi
import com.zenvaria.tv.data.api.YouTubeSearchVideo

/** Bound reference to [YouTubeSearchApi.search]. */
internal class SearchViewModelSearchYouTubeResultVideosClosure2x1(
    private val receiver: Any?,
) : suspend (String, YouTubeKidsCorpus) -> List<YouTubeSearchVideo> {
    override suspend fun invoke(query: String, corpus: YouTubeKidsCorpus): List<YouTubeSearchVideo> =
        (receiver as YouTubeSearchApi).search(query, corpus)
}
