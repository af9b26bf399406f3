/*
 * Loads the discover screen's five rows for the selected media type and genres, then publishes
 * them to the UI state. The date bounds are computed once as yyyy-MM-dd strings and handed to each
 * row block. The row blocks run together on the IO dispatcher, and their results are kept in row
 * order. Every item is cached in the media repository before the UI is updated with watched marks
 * applied. A follow-up block is then launched on the caller's scope with the same row list.
 */
package com.zenvaria.tv.ui.screens.search

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Builds the discover request behind a single discover row. */
internal fun row(
    type: DiscoverType,
    genreIds: String,
    today: String,
    sort: String,
    voteCountMin: Int,
    page: Int = 1,
    minPrimaryDate: String? = null
): SearchViewModel.DiscoverRequest = SearchViewModel.DiscoverRequest(
    type,
    genreIds,
    sort,
    voteCountMin,
    page,
    dateFrom = minPrimaryDate,
    dateTo = today
)

internal class SearchViewModelLoadDiscoverRowsClosure(
    private val state: SearchUiState,
    private val model: SearchViewModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val type = state.selectedType
            val genres = genresParam(state.selectedGenres, state.matchAllGenres)
            // Locale.US keeps the digits ASCII on any device locale, and this string is the dateTo
            // upper bound of every request.
            val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
            val threeMonthsAgo = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(
                Calendar.getInstance().apply {
                    // This is a fixed 90-day window, so it is not three calendar months.
                    add(Calendar.DAY_OF_YEAR, -90)
                }.time
            )
            val oneYearAgo = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(
                Calendar.getInstance().apply {
                    time = Date()
                    // Calendar shortens the day when the target month is shorter, so the bound
                    // stays a valid date.
                    add(Calendar.YEAR, -1)
                }.time
            )
            // All five rows are fetched in parallel, then collected in row order.
            val categories = withContext(Dispatchers.IO) {
                coroutineScope {
                    val row1 = async(block = SearchViewModelLoadDiscoverRowsCategoriesRow1Closure1x1x1x1(model, type, genres, today))
                    val row2 = async(block = SearchViewModelLoadDiscoverRowsCategoriesRow2Closure1x1x1x1(model, oneYearAgo, type, genres, today))
                    val row3 = async(block = SearchViewModelLoadDiscoverRowsCategoriesRow3Closure1x1x1x1(model, type, genres, today))
                    val row4 = async(block = SearchViewModelLoadDiscoverRowsCategoriesRow4Closure1x1x1x1(model, threeMonthsAgo, type, genres, today))
                    val row5 = async(block = SearchViewModelLoadDiscoverRowsCategoriesRow5Closure1x1x1x1(model, type, genres, today))
                    // Awaiting in a fixed order keeps rows 1 to 5 in place; if any row throws,
                    // coroutineScope cancels the others and the exception reaches the catch below.
                    listOf(
                        row1.await(),
                        row2.await(),
                        row3.await(),
                        row4.await(),
                        row5.await()
                    )
                }
            }
            categories.forEach { category ->
                category.items.forEach { item -> model.mediaRepository.cacheItem(item) }
            }
            // The matcher is built once and shared by all rows.
            val markWatched = model.watchedMatcher()
            model._uiState.update {
                it.copy(
                    discoverCategories = model.markWatchedRows(categories, markWatched),
                    isDiscoverLoading = false
                )
            }
            // The launched block is not awaited, so the loading flag is already cleared when it
            // runs.
            scope.launch(Dispatchers.IO, block = SearchViewModelLoadDiscoverRowsClosure1x3(categories, model))
        } catch (e: CancellationException) {
            // Cancellation is rethrown so a cancelled load stops instead of being treated as a
            // failed fetch.
            throw e
        } catch (e: Exception) {
            // Failure only clears the spinner, and any previously shown categories stay as they
            // are.
            model._uiState.update { it.copy(isDiscoverLoading = false) }
        }
    }
}
