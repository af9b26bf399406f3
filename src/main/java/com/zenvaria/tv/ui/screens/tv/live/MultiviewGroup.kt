package com.zenvaria.tv.ui.screens.tv.live

/** A channel group with its channel count, for the multiview picker's group grid. */
internal data class MultiviewGroup(
  val name: String,
  val count: Int,
)
