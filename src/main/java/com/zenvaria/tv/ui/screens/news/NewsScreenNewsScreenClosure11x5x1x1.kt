/*
 * Casts the untyped receiver on every call, so a receiver that isn't a NewsViewModel throws
 * ClassCastException.
 */
package com.zenvaria.tv.ui.screens.news

// Bound reference to NewsViewModel::closeArticle.
internal class NewsScreenNewsScreenClosure11x5x1x1(private val receiver: Any) : () -> Unit {

  override fun invoke() { (receiver as NewsViewModel).closeArticle() }
}
