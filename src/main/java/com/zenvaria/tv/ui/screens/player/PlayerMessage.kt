/*
 * Messages carry a resource id and arguments rather than text, so the screen resolves them when
 * shown. IPTV_ACCOUNT_BUSY_MESSAGE is a prebuilt instance with no arguments.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.annotation.StringRes
import com.zenvaria.tv.R

/**
 * A message the player shows (an error, a phase of loading): a string resource with its format
 * arguments, read by the screen in the current language.
 */
sealed class PlayerMessage {
    data class Res(@StringRes val id: Int, val args: List<Any> = emptyList()) : PlayerMessage()
}

/** Shown when the IPTV account already uses every stream it may open. */
internal val IPTV_ACCOUNT_BUSY_MESSAGE: PlayerMessage = PlayerMessage.Res(R.string.iptv_account_busy_vod)
