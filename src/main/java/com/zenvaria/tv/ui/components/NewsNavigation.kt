package com.zenvaria.tv.ui.components

/** Opens the news section; a no-op until a host assigns it. */
object NewsNavigation {
    /**
     * Replaced by the host; callers before that silently do nothing.
     */
    var open: () -> Unit = {}
}
