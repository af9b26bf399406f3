package com.zenvaria.tv.data.telegram

/** Where the Telegram connection stands. */
sealed class TelegramAuthState {
    /** Telegram's client library (TDLib) is not available in this build. */
    data object Unavailable : TelegramAuthState()

    /** Signed in; searches and streaming can run. */
    data class Ready(val accountName: String) : TelegramAuthState()
}
