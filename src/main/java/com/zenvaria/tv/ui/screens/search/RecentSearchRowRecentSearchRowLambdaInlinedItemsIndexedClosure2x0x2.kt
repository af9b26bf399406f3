package com.zenvaria.tv.ui.screens.search

class RecentSearchRowRecentSearchRowLambdaInlinedItemsIndexedClosure2x0x2(private val items: List<String>) : (Int) -> Any {
  override fun invoke(index: Int): Any {
    // The lookup still throws on an out-of-range index, even though the value is unused.
    items[index]
    // Every query chip shares one content type.
    return "RecentSearchRow.queries"
  }
}
