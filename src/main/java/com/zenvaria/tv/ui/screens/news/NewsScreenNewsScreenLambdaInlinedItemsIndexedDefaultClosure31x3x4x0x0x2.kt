package com.zenvaria.tv.ui.screens.news

// Default content type: every item has none.
class NewsScreenNewsScreenLambdaInlinedItemsIndexedDefaultClosure31x3x4x0x0x2(
    private val articles: List<Any?>): (Int) -> Any? {

  /**
   * Returns null for every article, so all share one content type.
   */
  override fun invoke(index: Int): Any? {
    articles[index]
    return null
  }
}
