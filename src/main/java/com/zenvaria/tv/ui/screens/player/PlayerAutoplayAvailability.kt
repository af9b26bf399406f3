/*
 * Declares five autoplay availability states for the player, without behavior.
 */
package com.zenvaria.tv.ui.screens.player

internal enum class PlayerAutoplayAvailability {
    SEARCHING,
    READY,
    NO_MATCH,
    NO_SOURCES,
    SELECTED
}
