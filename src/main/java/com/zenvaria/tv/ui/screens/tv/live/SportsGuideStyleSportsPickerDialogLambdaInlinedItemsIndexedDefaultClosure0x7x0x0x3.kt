/*
 * Lazy-list row builder that casts each item to SportsPickerOption, marks it selected by key, and
 * attaches the initial focus requester to one row only.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester

internal class SportsGuideStyleSportsPickerDialogLambdaInlinedItemsIndexedDefaultClosure0x7x0x0x3(
  private val items: List<Any?>,
  private val selectedKey: String,
  private val touch: Boolean,
  private val selectedIndex: Int,
  private val initial: FocusRequester,
  private val onPick: (String) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
  @Composable
  override fun invoke(scope: LazyItemScope, i: Int) {
    val option = items[i] as SportsPickerOption
    // Selection is matched by key, while focus uses selectedIndex, so the two can point at
    // different rows.
    val isSelected = option.key == selectedKey
    // Only the row at selectedIndex gets the requester, so requesting initial focus lands there;
    // an out-of-range index leaves no row holding it.
    val m = if (i == selectedIndex) Modifier.focusRequester(initial) else Modifier
    SportsPickerRow(
      item = option,
      selected = isSelected,
      touch = touch,
      modifier = m,
      action = { onPick(option.key) },
    )
  }
}
