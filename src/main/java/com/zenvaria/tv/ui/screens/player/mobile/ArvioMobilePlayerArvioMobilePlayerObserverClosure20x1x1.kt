/*
 * Re-reads the music stream volume whenever the observed content changes and mirrors it into the
 * on-screen volume level and indicator. A physical volume below maximum cancels any active boost
 * through the callback. At maximum with a boost, the shown level goes above 1.
 */
package com.zenvaria.tv.ui.screens.player.mobile

import android.database.ContentObserver
import android.media.AudioManager
import android.os.Handler
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State

class ArvioMobilePlayerArvioMobilePlayerObserverClosure20x1x1(
    private val audioManager: AudioManager?,
    private val maxVolume: Int,
    private val lastKnownStreamVolume: androidx.compose.runtime.MutableIntState,
    private val currentVolumeBoostDb: State<Int>,
    private val currentOnVolumeBoostChange: State<(Int) -> Unit>,
    private val volumeLevel: androidx.compose.runtime.MutableFloatState,
    private val volumeIndicatorTrigger: androidx.compose.runtime.MutableIntState,
    handler: Handler,
) : ContentObserver(handler) {
    override fun onChange(selfChange: Boolean) {
        super.onChange(selfChange)
        // Without an audio manager the change is ignored.
        val manager = audioManager ?: return
        val currentStreamVolume = manager.getStreamVolume(AudioManager.STREAM_MUSIC)
        // While the last known volume is -1, every change is ignored and the value is not updated
        // here; an unchanged volume also does nothing.
        if (lastKnownStreamVolume.intValue != -1 && currentStreamVolume != lastKnownStreamVolume.intValue) {
            lastKnownStreamVolume.intValue = currentStreamVolume
            val currentBoostDb = currentVolumeBoostDb.value
            if (currentStreamVolume < maxVolume && currentBoostDb > 0) {
                currentOnVolumeBoostChange.value.invoke(0)
            }
            val physicalFraction = (currentStreamVolume.toFloat() / maxVolume).coerceIn(0f, 1f)
            // For example, a boost of 9 dB at full volume gives 1 + 0.6 = 1.6, and 15 dB or more
            // caps the level at 2. Otherwise, volume 6 of 15 gives 0.4.
            volumeLevel.floatValue = if (currentBoostDb > 0 && currentStreamVolume >= maxVolume) {
                1f + (currentBoostDb / 15f).coerceIn(0f, 1f)
            } else {
                physicalFraction
            }
            volumeIndicatorTrigger.intValue++
        }
    }
}
