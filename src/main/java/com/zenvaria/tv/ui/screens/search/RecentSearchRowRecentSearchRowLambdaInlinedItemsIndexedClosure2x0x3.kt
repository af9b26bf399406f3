/*
 * Renders the recent-search chip at one index, with its query text, selection state and a tap
 * action that searches that query.
 */
package com.zenvaria.tv.ui.screens.search

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

class RecentSearchRowRecentSearchRowLambdaInlinedItemsIndexedClosure2x0x3(
  private val items: List<String>,
  private val isTouchDevice: Boolean,
  private val onSearch: (String) -> Unit,
  private val isRowFocused: Boolean,
  private val focusedIndex: Int,
) : @Composable (LazyItemScope, Int) -> Unit {
  @Composable
  override fun invoke(
    scope: LazyItemScope,
    index: Int,
  ) {
    val query = items[index]

    // Selection depends on the touch flag, the row's focus and how focusedIndex relates to this
    // index.
    val selected = painted(isTouchDevice, isRowFocused, focusedIndex, index)
    val disablePressScale = isTouchDevice

    // The click lambda captures this chip's query, so a tap calls onSearch with exactly that text.
    ChipBox(
      selected,
      disablePressScale,
      { onSearch(query) },
      Modifier.testTag("search-recent-" + query),
      { ChipText(query) },
    )
  }
}
