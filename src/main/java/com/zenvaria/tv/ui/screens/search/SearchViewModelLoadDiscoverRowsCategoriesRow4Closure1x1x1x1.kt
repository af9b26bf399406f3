/*
 * Produces the "New Releases" category: a popularity-sorted discover request with a primary date
 * from threeMonthsAgo on, passed to the view model's buildRow under that title.
 */
package com.zenvaria.tv.ui.screens.search

import com.zenvaria.tv.data.model.Category
import kotlinx.coroutines.CoroutineScope

internal class SearchViewModelLoadDiscoverRowsCategoriesRow4Closure1x1x1x1(
    private val model: SearchViewModel,
    private val threeMonthsAgo: String,
    private val type: DiscoverType,
    private val genres: String,
    private val today: String,
) : suspend (CoroutineScope) -> Category {
    override suspend fun invoke(scope: CoroutineScope): Category {
        // Of the five rows, this one has both the lowest vote floor, 10, and the narrowest date
        // window.
        val request = row(
            type = type,
            genreIds = genres,
            today = today,
            sort = "popularity.desc",
            voteCountMin = 10,
            minPrimaryDate = threeMonthsAgo,
        )
        return model.buildRow("New Releases", request)
    }
}
