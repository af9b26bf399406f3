/*
 * Listens for system volume-change broadcasts and, for the music stream, updates the on-screen
 * volume level and indicator. It applies the same comparison, boost reset and level formula as the
 * content observer. It therefore reacts to hardware volume keys as well as observed settings
 * changes.
 */
package com.zenvaria.tv.ui.screens.player.mobile

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State

class ArvioMobilePlayerArvioMobilePlayerReceiverClosure20x1x1(
    private val audioManager: AudioManager?,
    private val maxVolume: Int,
    private val lastKnownStreamVolume: androidx.compose.runtime.MutableIntState,
    private val currentVolumeBoostDb: State<Int>,
    private val currentOnVolumeBoostChange: State<(Int) -> Unit>,
    private val volumeLevel: androidx.compose.runtime.MutableFloatState,
    private val volumeIndicatorTrigger: androidx.compose.runtime.MutableIntState,
) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // Any other broadcast action is dropped before the audio manager is queried.
        if (intent == null || intent.action != "android.media.VOLUME_CHANGED_ACTION") return
        val streamType = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1)
        // A missing stream type extra reads as -1 and is still handled, so only broadcasts that
        // name another stream are skipped.
        if (streamType != -1 && streamType != AudioManager.STREAM_MUSIC) return
        val manager = audioManager ?: return
        val currentStreamVolume = manager.getStreamVolume(AudioManager.STREAM_MUSIC)
        // A -1 sentinel blocks all updates. Because the observer writes the same state, whichever
        // of the two runs second sees no change and skips the update.
        if (lastKnownStreamVolume.intValue != -1 && currentStreamVolume != lastKnownStreamVolume.intValue) {
            lastKnownStreamVolume.intValue = currentStreamVolume
            val currentBoostDb = currentVolumeBoostDb.value
            // Lowering the volume below maximum clears any boost, so the boost only applies on top
            // of full physical volume.
            if (currentStreamVolume < maxVolume && currentBoostDb > 0) {
                currentOnVolumeBoostChange.value.invoke(0)
            }
            val physicalFraction = (currentStreamVolume.toFloat() / maxVolume).coerceIn(0f, 1f)
            // The level runs from 0 to 1 for the physical volume and from 1 to 2 for a boost of 0
            // to 15 dB. For example, 3 dB at maximum gives 1.2.
            volumeLevel.floatValue = if (currentBoostDb > 0 && currentStreamVolume >= maxVolume) {
                1f + (currentBoostDb / 15f).coerceIn(0f, 1f)
            } else {
                physicalFraction
            }
            volumeIndicatorTrigger.intValue++
        }
    }
}
