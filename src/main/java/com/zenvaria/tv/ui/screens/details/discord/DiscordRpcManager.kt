/*
 * Keeps one Discord Social SDK client for the app and a signed-in flag that other code observes.
 * login creates the client lazily and writes the authorization result into the flag. logout
 * disconnects, drops the client and clears the flag, while disconnect only closes the connection
 * and keeps the client for reuse.
 */
package com.zenvaria.tv.ui.screens.details.discord

import android.content.Context
import com.discord.socialsdk.Client
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Discord Rich Presence: signs this device in to Discord through the Social SDK and ends the
 * presence when playback stops. Where the SDK is not in the build, nothing connects.
 */
object DiscordRpcManager {
    private val loggedIn = MutableStateFlow(false)

    @Volatile
    private var client: Client? = null

    /** Whether Discord presence can run in this build. */
    fun isSupported(): Boolean = Client.isAvailable()

    /** True while a Discord account is signed in. */
    fun isLoggedInFlow(): StateFlow<Boolean> = loggedIn.asStateFlow()

    /** Starts the device authorization; the signed-in state follows its result. */
    fun login(context: Context) {
        if (!isSupported()) return
        // The client is reused across logins, and the application context keeps no activity alive.
        val current = client ?: Client(context.applicationContext).also { client = it }
        current.authorize { granted -> loggedIn.value = granted }
    }

    /** Signs out and closes the connection. */
    fun logout() {
        disconnect()
        client = null
        loggedIn.value = false
    }

    /** Closes the connection, which clears the presence shown on Discord. */
    fun disconnect() {
        client?.disconnect()
    }
}
