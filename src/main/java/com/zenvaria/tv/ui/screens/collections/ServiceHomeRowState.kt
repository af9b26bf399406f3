package com.zenvaria.tv.ui.screens.collections

import com.zenvaria.tv.data.model.MediaItem

/**
 * One row on the category screen: the source [row] it was built from, its [items], and whether
 * loading those items failed.
 */
data class ServiceHomeRowState(
  val row: ServiceHome.Row,
  val items: List<MediaItem>,
  val sourceLoadFailed: Boolean = false,
  /** Defaults to the source row's title. */
  val title: String? = row.title,
)
