package com.zenvaria.tv.ui.screens.music

/** Which panel of the player is shown. */
enum class PlayerPanel { COVER, LYRICS }
