package com.zenvaria.tv.ui.screens.news

import kotlin.jvm.internal.FunctionReferenceImpl

// Bound reference to NewsViewModel::closeArticle.
internal class NewsScreenNewsScreenClosure11x5x1x1(viewModel: Any): FunctionReferenceImpl(0, viewModel,
    NewsViewModel::class.java, "closeArticle", "closeArticle()V", 0), () -> Unit {

  /**
   * The receiver is the view model bound at construction.
   */
  override fun invoke() { (receiver as NewsViewModel).closeArticle() }
}
