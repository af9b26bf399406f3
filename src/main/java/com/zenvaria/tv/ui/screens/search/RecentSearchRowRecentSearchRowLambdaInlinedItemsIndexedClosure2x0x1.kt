/*
 * Adapts a key function taking an index and an item to take only an index, looking the item up in
 * the list.
 */
package com.zenvaria.tv.ui.screens.search

class RecentSearchRowRecentSearchRowLambdaInlinedItemsIndexedClosure2x0x1(
  private val key: (Int, String) -> Any,
  private val items: List<String>,
) : (Int) -> Any {
  override fun invoke(index: Int): Any {
    return key(index, items[index])
  }
}
