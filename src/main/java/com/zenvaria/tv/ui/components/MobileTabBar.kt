package com.zenvaria.tv.ui.components

/** Hook that reveals the mobile tab bar; a no-op until a host assigns it. */
object MobileTabBar {
    /**
     * Replaced by the host; callers before that silently do nothing.
     */
    var reveal: () -> Unit = {}
}
