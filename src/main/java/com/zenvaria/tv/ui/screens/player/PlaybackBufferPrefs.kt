/*
 * Stores two buffer lengths in seconds, one for on-demand titles and one for live channels, in the
 * settings DataStore. Each cycle call launches its edit on a background IO scope and returns
 * before the value is written.
 */
package com.zenvaria.tv.ui.screens.player

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import com.zenvaria.tv.util.settingsDataStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * How many seconds the player buffers ahead for on-demand titles and for live channels, stored in
 * the settings; each cycle moves to the next of [CHOICES_S].
 */
object PlaybackBufferPrefs {
    val CHOICES_S = listOf(30, 60, 120)
    val VOD_KEY = intPreferencesKey("playback_buffer_vod_s")
    val LIVE_KEY = intPreferencesKey("playback_buffer_live_s")
    /**
     * The SupervisorJob keeps one failed edit from cancelling the scope, so later cycles still
     * run.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun cycleVod(context: Context) = cycle(context, VOD_KEY)

    fun cycleLive(context: Context) = cycle(context, LIVE_KEY)

    private fun cycle(context: Context, key: androidx.datastore.preferences.core.Preferences.Key<Int>) {
        // Using the application context means the launched edit keeps no reference to the caller's
        // Activity.
        val store = context.applicationContext.settingsDataStore
        // An unset key counts as the first choice, so the first cycle stores 60, the next 120, and
        // then it wraps to 30. A stored value that is not in CHOICES_S gives indexOf -1, so it
        // becomes 30.
        scope.launch { store.edit { it[key] = CHOICES_S[(CHOICES_S.indexOf(it[key] ?: CHOICES_S.first()) + 1) % CHOICES_S.size] } }
    }
}
