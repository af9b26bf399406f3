// Stand-in for the Discord Social SDK (com.discord.socialsdk), which no registry serves. The SDK's
// native library is not part of this build: the client reports the SDK unavailable, an
// authorization never succeeds and there is no connection to close. Only the members the app calls.
package com.discord.socialsdk

import android.content.Context

/** A connection to Discord for Rich Presence, opened by authorizing this device. */
class Client(private val context: Context) {
    /** Asks Discord to authorize this device; [onResult] gets whether it was granted. */
    fun authorize(onResult: (Boolean) -> Unit) {
        // Answers at once from whether the library loads; the SDK's authorization asks Discord
        // instead.
        onResult(isAvailable())
    }

    /** Closes the connection and clears the presence shown on Discord. */
    fun disconnect() = Unit

    companion object {
        /** Whether the SDK's native library can be loaded on this device. */
        fun isAvailable(): Boolean =
            runCatching { System.loadLibrary("discord_partner_sdk") }.isSuccess
    }
}
