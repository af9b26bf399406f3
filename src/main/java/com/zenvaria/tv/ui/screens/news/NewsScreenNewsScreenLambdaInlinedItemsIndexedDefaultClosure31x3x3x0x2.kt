package com.zenvaria.tv.ui.screens.news

// Default content type: every item has none.
class NewsScreenNewsScreenLambdaInlinedItemsIndexedDefaultClosure31x3x3x0x2(
    private val items: List<Any?>): (Int) -> Any? {

  /**
   * Content type is always null for every item.
   */
  override fun invoke(index: Int): Any? {
    // Indexing still throws on an out-of-range index.
    items[index]
    return null
  }
}
