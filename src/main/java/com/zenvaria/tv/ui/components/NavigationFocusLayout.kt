package com.zenvaria.tv.ui.components

/** Mutable so the focus-remap pass can update it in place from a SideEffect. */
internal class NavigationFocusLayout(var items: List<SidebarItem>, var hasProfile: Boolean)
