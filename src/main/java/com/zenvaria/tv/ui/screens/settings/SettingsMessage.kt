/*
 * Models a settings message as either a string resource with format arguments or literal text.
 */
package com.zenvaria.tv.ui.screens.settings

import androidx.annotation.StringRes

sealed interface SettingsMessage {
    data class Res(
        @StringRes val resourceId: Int,
        val formatArgs: List<Any> = emptyList()
    ) : SettingsMessage

    data class Raw(val text: String) : SettingsMessage
}
