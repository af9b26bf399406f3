package com.zenvaria.tv.ui.screens.player

import androidx.media3.common.Player

/** A listener the player screen adds to its ExoPlayer and removes as it leaves. */
typealias PlayerListener = Player.Listener
