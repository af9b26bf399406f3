package com.zenvaria.tv.ui.components

/** Opens the music section; a no-op until a host assigns it. */
object MusicNavigation {
    /**
     * Replaced by the host; callers before that silently do nothing.
     */
    var open: () -> Unit = {}
}
