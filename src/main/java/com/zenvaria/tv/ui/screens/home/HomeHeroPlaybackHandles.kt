package com.zenvaria.tv.ui.screens.home

import androidx.media3.exoplayer.ExoPlayer

/** The player the home hero plays its trailer or channel preview in, released when home goes. */
class HomeHeroPlaybackHandles(val player: ExoPlayer)
