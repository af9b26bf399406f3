package com.zenvaria.tv.data.telegram

/** Where the Telegram connection stands. */
sealed class TelegramAuthState {
    /** Telegram's client library (TDLib) could not be started. */
    data object Unavailable : TelegramAuthState()

    /** The client is starting and has not said yet whether a session is kept. */
    data object Connecting : TelegramAuthState()

    /** Signed out: sign-in starts with the account's phone number. */
    data object WaitPhoneNumber : TelegramAuthState()

    /** A login code was sent to [phoneNumber]'s Telegram. */
    data class WaitCode(val phoneNumber: String) : TelegramAuthState()

    /** The account has two-step verification: its password is wanted. */
    data object WaitPassword : TelegramAuthState()

    /** Signed in; searches and streaming can run. */
    data class Ready(val accountName: String) : TelegramAuthState()
}
