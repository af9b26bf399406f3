package com.zenvaria.tv.ui.screens.collections

import com.zenvaria.tv.data.model.Category

/**
 * Rows cached for one filter, with each row's has-more flag and its [ServiceHome.ViewAll] entry.
 */
internal data class ServiceHomeRails(
  val categories: List<Category> = emptyList(),
  val hasMore: Map<String, Boolean> = emptyMap(),
  val viewAllByRow: Map<String, ServiceHome.ViewAll> = emptyMap(),
)
