package com.zenvaria.tv.ui.screens.player.preview

/**
 * The input surface a seek preview target belongs to.
 */
internal enum class SeekSurface { Quick, Controls, Touch }
