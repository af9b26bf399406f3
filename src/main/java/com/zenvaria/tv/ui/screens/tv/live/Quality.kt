package com.zenvaria.tv.ui.screens.tv.live

/** Picture quality of a channel or of the stream on screen, lowest to highest. */
enum class Quality { UNKNOWN, SD, HD, FHD, K4 }
