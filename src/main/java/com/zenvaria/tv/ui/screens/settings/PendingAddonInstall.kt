package com.zenvaria.tv.ui.screens.settings

import com.zenvaria.tv.data.model.Addon

/**
 * An addon waiting for the user's install confirmation.
 *
 * @param existing addons already known for this install; empty by default.
 * @param fromLink true when the install was started from a link.
 */
data class PendingAddonInstall(
    val addon: Addon,
    val existing: List<Addon> = emptyList(),
    val fromLink: Boolean = false,
)
