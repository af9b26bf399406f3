package com.zenvaria.tv.ui.screens.tv.live

/** A cardinal direction for D-pad focus moves between multiview tiles. */
internal enum class MultiviewDirection { Left, Right, Up, Down }
