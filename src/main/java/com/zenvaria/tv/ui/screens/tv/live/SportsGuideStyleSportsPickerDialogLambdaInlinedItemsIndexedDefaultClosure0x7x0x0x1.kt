package com.zenvaria.tv.ui.screens.tv.live

/** Item-key lambda: maps an index to the key of the item at that index. */
internal class SportsGuideStyleSportsPickerDialogLambdaInlinedItemsIndexedDefaultClosure0x7x0x0x1(
  private val key: (Int, Any?) -> Any,
  private val items: List<Any?>,
) : (Int) -> Any {
  /**
   * Throws IndexOutOfBoundsException if the list shrinks while an old index is still queried.
   */
  override fun invoke(i: Int): Any = key(i, items[i])
}
