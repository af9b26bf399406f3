/*
 * Draws one search result row for an index into items. The row whose channel id equals the first
 * entry of results gets firstResultFocus as a modifier, plus a callback that requests focus on
 * focusRequester. Other rows get neither, and the info button shows only when not compact.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester

class SearchOverlaySearchOverlayLambdaInlinedItemsClosure18x1x1x0x3(
    private val items: List<SearchResult>,
    private val firstResultFocus: FocusRequester,
    private val onPick: (EnrichedChannel) -> Unit,
    private val isCompact: Boolean,
    private val results: MutableState<List<SearchResult>>,
    private val focusRequester: FocusRequester,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        val ch = item.channel
        // The match is by channel id against results, not by index, and an empty results list
        // leaves no row marked first.
        val isFirst = results.value.isNotEmpty() && ch.id == results.value.first().channel.id
        SearchResultRow(
            channel = ch,
            matchText = item.matchText,
            onClick = onPick,
            focusRequester =
                if (isFirst) {
                    // Keyed on scope, the same lambda survives recomposition, and runCatching
                    // swallows the exception requestFocus throws when focusRequester is not
                    // attached.
                    remember(scope) {
                        {
                            runCatching { focusRequester.requestFocus() }
                            Unit
                        }
                    }
                } else {
                    null
                },
            showInfoButton = !isCompact,
            modifier =
                if (isFirst) {
                    Modifier.focusRequester(firstResultFocus)
                } else {
                    Modifier
                },
        )
    }
}
