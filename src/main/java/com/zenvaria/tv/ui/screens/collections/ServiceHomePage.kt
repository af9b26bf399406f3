package com.zenvaria.tv.ui.screens.collections

import com.zenvaria.tv.data.model.MediaItem

/**
 * One page of the category screen: its rows of [ServiceHomeRowState] and an optional billboard.
 */
data class ServiceHomePage(
  val rows: List<ServiceHomeRowState> = emptyList(),
  val billboard: MediaItem? = null,
  val isLoading: Boolean = true,
  /** True when the page's content could not be loaded. */
  val sourceLoadFailed: Boolean = false,
)
