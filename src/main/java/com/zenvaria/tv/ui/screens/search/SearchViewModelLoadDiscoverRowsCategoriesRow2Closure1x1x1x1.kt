/*
 * Produces the "Popular This Year" category: a popularity-sorted discover request for titles with
 * at least 20 votes and a primary date from oneYearAgo on, passed to the view model's buildRow
 * under that title.
 */
package com.zenvaria.tv.ui.screens.search

import com.zenvaria.tv.data.model.Category
import kotlinx.coroutines.CoroutineScope

internal class SearchViewModelLoadDiscoverRowsCategoriesRow2Closure1x1x1x1(
    private val model: SearchViewModel,
    private val oneYearAgo: String,
    private val type: DiscoverType,
    private val genres: String,
    private val today: String,
) : suspend (CoroutineScope) -> Category {
    override suspend fun invoke(scope: CoroutineScope): Category {
        // Both date bounds arrive as ready-made strings, so this class does no date arithmetic
        // itself.
        val request = row(
            type = type,
            genreIds = genres,
            today = today,
            sort = "popularity.desc",
            voteCountMin = 20,
            minPrimaryDate = oneYearAgo,
        )
        return model.buildRow("Popular This Year", request)
    }
}
